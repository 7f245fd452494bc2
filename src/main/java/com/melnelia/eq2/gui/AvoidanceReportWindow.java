/*
 * Shows, for one encounter, a list of combatants filtered by two ally/enemy checkboxes, and for
 * the chosen combatant a table and a pie chart of how its incoming attacks were avoided. The
 * constructor builds the components, installs the empty three-column table and fills the list with
 * allies and enemies, which reports on the first combatant. Clicking a list entry or toggling
 * either checkbox reruns generateAvoidanceReport. That method counts incoming attacks by avoid
 * reason, lists the table rows by count with the total last, and draws the chart into jLabel1 at
 * the label's current size. The chart is kept in a field so a window resize can redraw it at the
 * new size.
 */
package com.melnelia.eq2.gui;

import com.melnelia.eq2.data.Attack;
import com.melnelia.eq2.data.Combatant;
import com.melnelia.eq2.data.Encounter;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.util.Rotation;

public class AvoidanceReportWindow extends javax.swing.JFrame {
    
    
    /**
     * Passed back to populateList by both checkbox handlers whenever the filter changes.
     */
    private Encounter enc; //The selected encounter
    /**
     * Last chart built by generateAvoidanceReport; formComponentResized redraws it at the new
     * label size, and it stays null until a combatant has been reported.
     */
    private JFreeChart chart;
    
    /** Creates new form AvoidanceReportWindow */
    public AvoidanceReportWindow(Encounter enc) {
        setIconImage(Toolkit.getDefaultToolkit().getImage("eq2.png"));
        this.enc = enc;
        // initComponents must come first because it creates jTable1 and jList1, which
        // populateTable and populateList use. Both list flags are true to match the two
        // checkboxes, which initComponents leaves selected.
        initComponents();
        populateTable();
        populateList(enc, true, true);
    }

    /**
     * Rebuilds the list from enc.getCombatants() in that order: an ally is added only when
     * listAllies is true and a non-ally only when listEnemies is true, so both false leaves the
     * list empty. The report is then redrawn for the first entry, or cleared when the list is
     * empty.
     */
    public void populateList(Encounter enc, boolean listAllies, boolean listEnemies)
    {
        DefaultListModel model = (DefaultListModel)jList1.getModel();
        model.clear();
        //Get combatants in the selected encounter and add them to the list
        ArrayList<Combatant> combatants = enc.getCombatants();
        for(Combatant combatant : combatants)
        {
            if(listAllies)
            {
                if(enc.isAlly(combatant.getName()))
                    model.add(model.getSize(), combatant);
                else
                    if(listEnemies)
                        model.add(model.getSize(), combatant);
            }
            else
                if(listEnemies)
                {
                    if(!(enc.isAlly(combatant.getName())))
                        model.add(model.getSize(), combatant);
                    else
                        if(listAllies)
                            model.add(model.getSize(), combatant);
                }
        }
        
        //Take the first combatant in the list and find the data
        Combatant c = model.getSize() > 0 ? (Combatant)model.getElementAt(0) : null;
        // No list row is selected here, so the report shows the first combatant while the list
        // shows no highlight; a null c empties the table and chart.
        generateAvoidanceReport(c);
    }
    
    /**
     * Each call replaces the table model, dropping all rows, so generateAvoidanceReport calls it
     * to reset the table before adding a combatant's rows.
     */
    public void populateTable()
    {
        jTable1.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Avoid Type", "Number Avoided", "% Avoided"
            }
        ) {
            // isCellEditable looks up this array by column index, and every entry is false, so no
            // cell of the report can be edited.
            boolean[] canEdit = new boolean [] {
                false, false, false, false
            };
            
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
    }
    
    /**
     * Counts the combatant's incoming attacks by avoid reason, fills the table with one row per
     * reason that occurred plus a total row, and renders a pie chart of the reason shares into
     * jLabel1. Every percentage is taken over all incoming attacks, avoided or not.
     */
    private void generateAvoidanceReport(Combatant c)
    {
        // Resetting first means a null combatant leaves only the headers and no chart, and a new
        // combatant never inherits rows or an image from the one shown before.
        populateTable();
        // the chart of an earlier combatant goes too
        jLabel1.setIcon(null);
        
        DefaultTableModel tableModel = (DefaultTableModel)jTable1.getModel();
        
        if(c != null)
        {
            // Counts are doubles so the later divisions by totalSwings give fractional shares
            // without a cast.
            double counters = 0;
            double meleeReflects = 0;
            double deflects = 0;
            double ripostes = 0;
            double dodges = 0;
            double parries = 0;
            double blocks = 0;
            double misses = 0;
            double nonMeleeResists = 0;
            double nonMeleeReflects = 0;
            
            // totalSwings counts every incoming attack and totalAvoids every avoided one,
            // including those with no category below.
            double totalSwings = 0;
            double totalAvoids = 0;
            
            //Go through all the attacks of the combatant
            ArrayList<Attack> attacks = c.getAttacks();
            ArrayList<Attack> incomingAttacks;
            incomingAttacks = new ArrayList<Attack>();
            // Holds {label, percent} pairs for the chart only; unlike rows it never receives the
            // total entry.
            ArrayList types = new ArrayList();
            
            //Parse out all incoming attacks
            for(Attack attack: attacks)
            {
                // Only attacks this combatant received are kept; all other directions fall through
                // the switch and are ignored.
                switch(attack.getAttackDirectionIntRelativeToCombatant(c))
                {
                    case Attack.ATTACK_TYPE_INCOMING:
                        incomingAttacks.add(attack);
                        break;
                }
            }
            
            for(Attack attack: incomingAttacks)
            {
                totalSwings++;
                if(attack.isAvoided())
                {
                    totalAvoids++;
                    // An avoided attack whose reason is AVOID_TYPE_NO_DAMAGE, or is not matched by
                    // any case, raises totalAvoids but no category, so the category rows can sum
                    // to less than the total row.
                    if(attack.getReasonAvoided() != Attack.AVOID_TYPE_NO_DAMAGE)
                        switch(attack.getReasonAvoided())
                        {
                            case Attack.AVOID_TYPE_COUNTER:
                                counters++;
                                break;
                            case Attack.AVOID_TYPE_MELEE_REFLECT:
                                meleeReflects++;
                                break;
                            case Attack.AVOID_TYPE_MELEE_DEFLECT:
                                deflects++;
                                break;
                            case Attack.AVOID_TYPE_MELEE_RIPOSTE:
                                ripostes++;
                                break;
                            case Attack.AVOID_TYPE_MELEE_DODGE:
                                dodges++;
                                break;
                            case Attack.AVOID_TYPE_MELEE_PARRY:
                                parries++;
                                break;
                            case Attack.AVOID_TYPE_MELEE_BLOCK:
                                blocks++;
                                break;
                            case Attack.AVOID_TYPE_MELEE_MISS:
                                misses++;
                                break;
                            case Attack.AVOID_TYPE_NON_MELEE_RESIST:
                                nonMeleeResists++;
                                break;
                            case Attack.AVOID_TYPE_NON_MELEE_REFLECT:
                                nonMeleeReflects++;
                                break;
                        }
                }
                
            }
            
            //Parse output for display
            ArrayList rows = new ArrayList();
            
            // Table pattern: thousands grouping and at most two decimals, trailing zeros dropped.
            DecimalFormat df = new DecimalFormat("#,###,###.##");

            // A category gets a row and a slice only when it occurred; for 200 incoming attacks
            // with 30 blocks, blockPercent is 0.15 and the row reads Block, 30, 15.
            if(blocks > 0)
            {
                double blockPercent = blocks/totalSwings;
                // Concatenating with "" turns the doubles into strings such as "30.0" and "15.0";
                // they are parsed back and formatted when the rows are added to the table.
                String[] data = { "Block", blocks + "", (blockPercent*100) + ""};
                rows.add(data);
                
                String[] str = { "Block", (blockPercent*100) + ""};
                types.add(str);
            }
            
            if(parries > 0)
            {
                double parryPercent = parries/totalSwings;
                String[] data = { "Parry", parries + "", (parryPercent*100) + ""};
                rows.add(data);
                
                String[] str = { "Parry", (parryPercent*100) + ""};
                types.add(str);
            }
            
            if(dodges > 0)
            {
                double dodgePercent = dodges/totalSwings;
                String[] data = { "Dodge", dodges + "", (dodgePercent*100) + ""};
                rows.add(data);
                
                String[] str = { "Dodge", (dodgePercent*100) + ""};
                types.add(str);
            }
            
            if(misses > 0)
            {
                double missPercent = misses/totalSwings;
                String[] data = { "Miss", misses + "", (missPercent*100) + ""};
                rows.add(data);
                
                String[] str = { "Miss", (missPercent*100) + ""};
                types.add(str);
            }
            
            if(ripostes > 0)
            {
                double ripostePercent = ripostes/totalSwings;
                String[] data = { "Riposte", ripostes + "", (ripostePercent*100) + ""};
                rows.add(data);
                
                String[] str = { "Riposte", (ripostePercent*100) + ""};
                types.add(str);
            }
                    
            if(deflects > 0)
            {
                double deflectPercent = deflects/totalSwings;
                String[] data = { "Deflect", deflects + "", (deflectPercent*100) + ""};
                rows.add(data);
                
                String[] str = { "Deflect", (deflectPercent*100) + ""};
                types.add(str);
            }
          
            if(counters > 0)
            {
                double counterPercent = counters/totalSwings;
                String[] data = { "Counter", counters + "", (counterPercent*100) + ""};
                rows.add(data);
                
                String[] str = { "Counter", (counterPercent*100) + ""};
                types.add(str);
            }
            
            if(meleeReflects > 0)
            {
                double meleeReflectPercent = meleeReflects/totalSwings;
                String[] data = { "Reflect (Melee)", meleeReflects + "", (meleeReflectPercent*100) + ""};
                rows.add(data);
                
                String[] str = { "Reflect (Melee)", (meleeReflectPercent*100) + ""};
                types.add(str);
            }
            
            if(nonMeleeResists > 0)
            {
                double nonMeleeResistPercent = nonMeleeResists/totalSwings;
                String[] data = { "Spell Resist", nonMeleeResists + "", (nonMeleeResistPercent*100) + ""};
                rows.add(data);
                
                String[] str = { "Spell Resist", (nonMeleeResistPercent*100) + ""};
                types.add(str);
            }
            if(nonMeleeReflects > 0)
            {
                double nonMeleeReflectPercent = nonMeleeReflects/totalSwings;
                String[] data = { "Reflect (Spell)", nonMeleeReflects + "", (nonMeleeReflectPercent*100) + ""};
                rows.add(data);
                
                String[] str = { "Reflect (Spell)", (nonMeleeReflectPercent*100) + ""};
                types.add(str);
            }
            
            // With 30 blocks and 10 parries out of 200 incoming attacks and nothing else avoided,
            // this row reads 40 and 20 percent.
            if(totalAvoids > 0)
            {
                double totalAvoidPercent = totalAvoids/totalSwings;
                String[] data = { "Total Attacks Avoided", totalAvoids + "", (totalAvoidPercent*100) + ""};
                rows.add(data);
            }    
            
            //Sort
            Collections.sort(rows, new TableCompare());
            
            //Add values 
            for(int x = 0; x < rows.size(); x++)
            {
                // Each row goes in as a Vector for DefaultTableModel.addRow; the count and percent
                // strings are parsed and formatted again, so "30.0" shows as "30" and 33.3333 as
                // "33.33".
                Vector v = new Vector();
                String[] tmp = (String[])rows.get(x);
                v.add(tmp[0]);
                v.add(df.format(Double.parseDouble(tmp[1])));
                v.add(df.format(Double.parseDouble(tmp[2])));
                tableModel.addRow(v);
            }   
            
            //Create the chart
            DefaultPieDataset dataset = new DefaultPieDataset();
            // Chart keys use a shorter pattern, giving labels like "15% - Block" with the
            // percentage as the slice value; types is sorted largest share first so the legend
            // opens with the biggest slice.
            df = new DecimalFormat ("###.##");
            Collections.sort(types, new LegendCompare());
            for(int x = 0; x < types.size(); x++)
            {
                String[] tmp = (String[])types.get(x);
                dataset.setValue(df.format(Double.parseDouble(tmp[1])) + "% - " + tmp[0], Double.parseDouble(tmp[1]));
            }
            
            // Arguments after the dataset turn on the legend and tooltips and leave URLs off.
            chart = ChartFactory.createPieChart("Avoid Types", dataset, true, true, false);
            PiePlot plot = (PiePlot)chart.getPlot();
            plot.setDirection(Rotation.ANTICLOCKWISE);
            // Ten colors, one for each of the ten avoid categories that can reach the chart; they
            // go to LiteGui.PieRenderer, whose setColor is then applied to this plot and dataset.
            Color[] colors = {Color.blue, Color.yellow, Color.green, Color.orange, Color.red, 
                              Color.black, Color.pink, Color.gray, Color.magenta, Color.cyan};
            LiteGui.PieRenderer renderer = new LiteGui.PieRenderer(colors, false);
            renderer.setColor(plot, dataset);
            // Rendered at the label's current size: 240 by 170 before any resize, afterwards the
            // size formComponentResized gives it.
            BufferedImage image = chart.createBufferedImage(jLabel1.getSize().width, jLabel1.getSize().height);
            jLabel1.setIcon(new ImageIcon(image));
        }
    }    
    
    //Used to sort the legend value in descending order
    private static class LegendCompare implements Comparator
    {
        public LegendCompare()
        {

        }
        /**
         * Compares the percent at index 1 of two {label, percent} pairs so that the larger one
         * sorts first; a 15 percent entry precedes a 5 percent one.
         */
        public int compare(Object o1, Object o2)
        {
            String s1[] = (String[])o1;
            String s2[] = (String[])o2;
            
            int rval = 0;
            double percent1 = Double.parseDouble(s1[1]);
            double percent2 = Double.parseDouble(s2[1]);
            
            if(percent1 > percent2)
                rval = -1;
            else
                if(percent1 < percent2)
                    rval = 1;
                else
                    rval = -1;

            return rval;
        }
    }
    
    //Used to sort the table rows by count in descending order, keeping the total row last
    private static class TableCompare implements Comparator
    {
        public TableCompare()
        {

        }
        /**
         * A row labelled "Total Attacks Avoided" (case ignored) always compares greater and sorts
         * last; other rows compare index 1, which holds the count, largest first. Rows Block 30,
         * Parry 10 and the total 40 come out in that order.
         */
        public int compare(Object o1, Object o2)
        {
            String s1[] = (String[])o1;
            String s2[] = (String[])o2;
            
            int rval = 0;
            double percent1 = Double.parseDouble(s1[1]);
            double percent2 = Double.parseDouble(s2[1]);
            
            if(s1[0].equalsIgnoreCase("Total Attacks Avoided"))
                rval = 1;
            else if(!s2[0].equalsIgnoreCase("Total Attacks Avoided"))
            {
                if(percent1 > percent2)
                    rval = -1;
                else
                    if(percent1 < percent2)
                        rval = 1;
                    else
                        rval = 0;
            }
            else
                rval = -1;
            
            return rval;
        }
    } 

   
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {

        jLayeredPane1 = new javax.swing.JLayeredPane();
        jLabel1 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable1 = new javax.swing.JTable();
        jScrollPane2 = new javax.swing.JScrollPane();
        // The list gets a DefaultListModel because populateList, both checkbox handlers and
        // jList1MouseClicked cast getModel() to that class.
        jList1 = new javax.swing.JList(new DefaultListModel());
        jCheckBox1 = new javax.swing.JCheckBox();
        jCheckBox2 = new javax.swing.JCheckBox();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Avoidance Report");
        // Redraws the chart at the new size whenever the window is resized.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                formComponentResized(evt);
            }
        });

        jLayeredPane1.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        jLabel1.setText("jLabel1");
        // JLayeredPane has no layout manager, so the label needs explicit bounds;
        // formComponentResized later stretches it to fill the pane.
        jLabel1.setBounds(4, 4, 240, 170);
        jLayeredPane1.add(jLabel1, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // Placeholder model; the constructor replaces it through populateTable right after
        // initComponents returns.
        jTable1.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jScrollPane1.setViewportView(jTable1);

        jList1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jList1MouseClicked(evt);
            }
        });
        jList1.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                jList1ValueChanged(evt);
            }
        });

        jScrollPane2.setViewportView(jList1);

        // Both boxes start selected so they agree with the constructor's populateList(enc, true,
        // true).
        jCheckBox1.setSelected(true);
        jCheckBox1.setText("Display Allies");
        jCheckBox1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBox1ActionPerformed(evt);
            }
        });

        jCheckBox2.setSelected(true);
        jCheckBox2.setText("Display Enemies");
        jCheckBox2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBox2ActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jCheckBox2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jCheckBox1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 368, Short.MAX_VALUE)
                    .addComponent(jLayeredPane1, GroupLayout.DEFAULT_SIZE, 368, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jCheckBox1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBox2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 467, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 157, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLayeredPane1, GroupLayout.DEFAULT_SIZE, 347, Short.MAX_VALUE)))
                .addContainerGap())
        );
        pack();
    }

    /**
     * Turns the two checkbox states into populateList flags: allies only, enemies only or both.
     * When both are cleared, the list is emptied and the report is reset with null.
     */
    private void jCheckBox1ActionPerformed(java.awt.event.ActionEvent evt) {
        DefaultListModel model = (DefaultListModel)jList1.getModel();
        if(jCheckBox1.isSelected() && !jCheckBox2.isSelected())
            populateList(enc, true, false);
        else
            if(!jCheckBox1.isSelected() && jCheckBox2.isSelected())
                populateList(enc, false, true);
            else
                if(jCheckBox1.isSelected() && jCheckBox2.isSelected())
                    populateList(enc, true, true);
                else
                    if(!jCheckBox1.isSelected() && !jCheckBox2.isSelected()) {
                            // Clearing here and passing null leaves an empty list, an empty table
                            // and no chart image.
                            model.clear();
                            generateAvoidanceReport(null);
                    }
    }

    /**
     * Same mapping as jCheckBox1ActionPerformed, since a change to either box calls for the same
     * rebuild from both states.
     */
    private void jCheckBox2ActionPerformed(java.awt.event.ActionEvent evt) {
        DefaultListModel model = (DefaultListModel)jList1.getModel();
        if(jCheckBox1.isSelected() && !jCheckBox2.isSelected())
            populateList(enc, true, false);
        else
            if(!jCheckBox1.isSelected() && jCheckBox2.isSelected())
                populateList(enc, false, true);
            else
                if(jCheckBox1.isSelected() && jCheckBox2.isSelected())
                    populateList(enc, true, true);
                else
                    if(!jCheckBox1.isSelected() && !jCheckBox2.isSelected()) {
                            model.clear();
                            generateAvoidanceReport(null);
                    }
    }

    private void jList1ValueChanged(javax.swing.event.ListSelectionEvent evt) {
        
    }

    private void jList1MouseClicked(java.awt.event.MouseEvent evt) {
        DefaultListModel model = (DefaultListModel)jList1.getModel();
        try
        {
            // getSelectedIndex gives -1 when nothing is selected, so a click on empty list space
            // draws no report.
            if(jList1.getSelectedIndex() >= 0)
                generateAvoidanceReport((Combatant)model.get(jList1.getSelectedIndex()));
        }
        catch(NullPointerException ex)
        {
            // The exception is only printed, and the window keeps its previous report.
            ex.printStackTrace();
        }
    }

    private void formComponentResized(java.awt.event.ComponentEvent evt) {
        // The layered pane lays nothing out, so the label is sized by hand to fill it before the
        // chart is drawn again.
        jLabel1.setSize(jLayeredPane1.getWidth(), jLayeredPane1.getHeight());
        // No chart exists before the first report for a combatant, so a resize then only resizes
        // the label.
        if(chart != null)
        {
            BufferedImage image = chart.createBufferedImage(jLabel1.getSize().width, jLabel1.getSize().height);
            jLabel1.setIcon(new ImageIcon(image));
        }
    }

    // Variables declaration - do not modify
    private javax.swing.JCheckBox jCheckBox1;
    private javax.swing.JCheckBox jCheckBox2;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLayeredPane jLayeredPane1;
    private javax.swing.JList jList1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTable jTable1;
    // End of variables declaration

}
