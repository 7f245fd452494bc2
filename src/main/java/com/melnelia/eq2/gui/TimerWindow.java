/*
 * Shows up to four spell countdowns as pie charts in a two-by-two grid of labels, plus a text
 * label that lists Traumatic Swipe notices. startTimer looks a spell up in the supplied map,
 * claims a chart slot and builds a SpellTimerWatcher for it, passing this window and the slot's
 * 1-based position. createTimerGraph draws a chart into the label for a given position from the
 * remaining and total time. currentSpells and timerThreads are kept index-aligned, so slot x's
 * name and watcher share index x. Closing the window stops every stored watcher.
 */
package com.melnelia.eq2.gui;

import com.melnelia.eq2.watchers.SpellTimerWatcher;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.util.Rotation;

public class TimerWindow extends JFrame {
    /**
     * One SpellTimerWatcher per used slot, at the same index as its name in currentSpells; the
     * list grows only when startTimer takes a new slot.
     */
    private ArrayList timerThreads = null;
    /**
     * Swipe notice lines in the order they were added; duplicates are kept.
     */
    private ArrayList swipes = null;
    /**
     * Maps a spell name to a String array read by startTimer: element 0 is the name given to the
     * watcher, element 1 is delay text parsed as a double, and element 2 is a flag that must parse
     * as true for the spell to be timed.
     */
    private HashMap spellList = null;
    /**
     * Four slots, one per chart label. spellCount is the next slot never used.
     */
    private String[] currentSpells = new String[4];
    private int spellCount = 0;
    
    
    /** Creates new form TimerWindow */
    public TimerWindow(HashMap list) {
        
        // Toolkit.getImage resolves the eq2.png path against the working directory.
        setIconImage(Toolkit.getDefaultToolkit().getImage("eq2.png"));
        swipes = new ArrayList();
        spellList = new HashMap();
        timerThreads = new ArrayList();
        initComponents();
        setTitle("Spell Timers");
        // The passed map replaces the empty one created above and is used as is by startTimer.
        spellList = list;
        
    }
    
    /**
     * The spell map stays empty, so setSpellList must be called before startTimer, because a name
     * missing from the map gives a null array there.
     */
    public TimerWindow() {
        
        setIconImage(Toolkit.getDefaultToolkit().getImage("eq2.png"));
        swipes = new ArrayList();
        spellList = new HashMap();
        timerThreads = new ArrayList();
        initComponents();
        setTitle("Spell Timers");
        
    }
    
    public void setSpellList(HashMap map){
        spellList = map;
    }
    
    public void startTimer(String spellName, double mult){
        // The spell name must be a key of spellList; the layout of the array is described at the
        // field.
        String[] tmp = (String[])spellList.get(spellName);
        
        // Boolean.parseBoolean ignores case, so only the text true in any case starts a timer, and
        // any other value does nothing.
        if(Boolean.parseBoolean(tmp[2])){
            // With all four slots taken, the first one whose timer has run out is used again. With
            // none run out, the spell is not shown.
            int slot = spellCount;
            // Example: with all four slots full and watchers 0 and 2 finished, x=0 sets slot to 0,
            // and the loop condition then ends the scan.
            for(int x=0;slot==currentSpells.length && x<currentSpells.length;x++){
                if(!((SpellTimerWatcher)timerThreads.get(x)).isAlive())
                    slot = x;
            }
            if(slot==currentSpells.length)
                return;
            currentSpells[slot] = spellName;
            // The position is 1-based and matches cases 1 to 4 in createTimerGraph.
            SpellTimerWatcher watcher = new SpellTimerWatcher(Double.parseDouble(tmp[1]),tmp[0], this, slot + 1, mult);
            // A fresh slot equals spellCount and is appended, which keeps timerThreads aligned
            // with currentSpells; a reused slot overwrites the finished watcher in place.
            if(slot==spellCount){
                spellCount++;
                timerThreads.add(watcher);
            } else
                timerThreads.set(slot, watcher);
        }
        
    }
    
    /**
     * Rebuilds the whole label from the list on each call. Every line names the target of its own
     * swipe.
     */
    public void addToTraumaticSwipes(String swiper, String target){
        // Uses the same wording that removeFromTraumaticSwipes matches, so the two texts must stay
        // identical; adding the same pair twice shows the line twice.
        swipes.add(swiper + " has applied Traumatic Swipe to " + target + ".\n");
        StringBuffer buf = new StringBuffer();
        
        for(int x=0;x<swipes.size();x++){
            buf.append(swipes.get(x));
        }
        
        jLabel5.setText(buf.toString());
    }
    
    public void removeFromTraumaticSwipes(String swiper, String target){
        String swipe = swiper + " has applied Traumatic Swipe to " + target + ".\n";
        // List removal drops only the first equal entry, while the label replace below removes
        // every copy of the text.
        swipes.remove(swipe);
        String label = jLabel5.getText();
        
        // Removes that swiper's line for that target.
        jLabel5.setText(label.replace(swipe, ""));
    }
    
    public void resetTimer(String spellName, double mult){
        boolean found = false;
        // Every slot whose name matches, ignoring case, is reset, not just the first; empty slots
        // hold null, which equalsIgnoreCase treats as no match.
        for(int x=0;x<currentSpells.length;x++){
            if(spellName.equalsIgnoreCase(currentSpells[x])){
                found = true;
                SpellTimerWatcher thread = (SpellTimerWatcher)timerThreads.get(x);
                // The replacement keeps the old delay, name, window and slot position, and takes
                // only the new multiplier.
                SpellTimerWatcher newWatcher = new SpellTimerWatcher(thread.getDelay(), thread.getSpellName(), thread.getParent(), thread.getSpellCountPosition(), mult);
                thread.stopRunning();
                // Removing and then inserting at x keeps the list index-aligned with
                // currentSpells.
                timerThreads.remove(x);
                timerThreads.add(x, newWatcher);
            }
        }
        
        // A spell that is not tracked is started instead, under the same flag and slot rules as
        // startTimer.
        if(!found){
            startTimer(spellName, mult);
        }
    }
    
    public void createTimerGraph(String timer, double remainingSeconds, double maxDelay, int spellCountPosition, boolean swiped){
        
        DefaultPieDataset dataset = new DefaultPieDataset();
        
        // Fraction of time left: 30 remaining of 120 gives 0.25, so the slice is 25 percent and
        // the blank remainder is 75 percent.
        double offset = (remainingSeconds/maxDelay);
        
        double percent = offset*100;
        double remainder = 100-percent;
        // The pattern ### prints whole numbers, so 29.6 seconds shows as 30s.
        DecimalFormat df = new DecimalFormat("###");
        // Under one second, the labelled slice switches to DUE ANY TIME.
        if(remainingSeconds<1){
            dataset.setValue("DUE ANY TIME", percent);
        } else {
            dataset.setValue(df.format(remainingSeconds) + "s", percent);
        }
        dataset.setValue("", remainder);
        
        // The chart title is the timer name, with no legend, tooltips or URLs.
        JFreeChart chart = ChartFactory.createPieChart(timer, dataset, false,false,false);
        PiePlot plot = (PiePlot)chart.getPlot();
        
        Color[] colors = new Color[2];
        colors[0] = Color.blue;
        // Above 10 seconds the second colour is yellow; at 10 or less it is red, and the swiped
        // flag is cleared before both go to the renderer.
        if(remainingSeconds>10){
            colors[1] = Color.yellow;
        } else {
            swiped = false;
            colors[1] = Color.red;
        }
        LiteGui.PieRenderer renderer = new LiteGui.PieRenderer(colors, swiped);
        renderer.setColor(plot, dataset);
        
        plot.setDirection(Rotation.ANTICLOCKWISE);
        BufferedImage image = null;
        // Positions 1 to 4 match the labels placed top-left, bottom-left, top-right and
        // bottom-right in initComponents, and any other value draws nothing; each image takes its
        // label's current size.
        switch(spellCountPosition){
            case 1:
                image = chart.createBufferedImage(jLabel1.getSize().width, jLabel1.getSize().height);
                jLabel1.setIcon(new ImageIcon(image));
                break;
            case 2:
                image = chart.createBufferedImage(jLabel2.getSize().width, jLabel2.getSize().height);
                jLabel2.setIcon(new ImageIcon(image));
                break;
            case 3:
                image = chart.createBufferedImage(jLabel3.getSize().width, jLabel3.getSize().height);
                jLabel3.setIcon(new ImageIcon(image));
                break;
            case 4:
                image = chart.createBufferedImage(jLabel4.getSize().width, jLabel4.getSize().height);
                jLabel4.setIcon(new ImageIcon(image));
                break;
        }
        
    }
    
    
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();

        // Only this window is disposed, and the listener below stops the watchers before that
        // happens.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jLabel1.setBackground(new Color(255, 255, 255));

        // Labels 1 and 2 form the left column and labels 3 and 4 the right, with label 5 below the
        // charts at the left column's width.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jLabel5, GroupLayout.DEFAULT_SIZE, 232, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, layout.createParallelGroup(GroupLayout.TRAILING, false)
                        .add(layout.createSequentialGroup()
                            .add(10, 10, 10)
                            .add(jLabel1, GroupLayout.DEFAULT_SIZE, 222, Short.MAX_VALUE))
                        .add(jLabel2, GroupLayout.DEFAULT_SIZE, 232, Short.MAX_VALUE)))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                    .add(jLabel3, GroupLayout.PREFERRED_SIZE, 238, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel4, GroupLayout.PREFERRED_SIZE, 238, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(jLabel3, GroupLayout.DEFAULT_SIZE, 210, Short.MAX_VALUE)
                    .add(jLabel1, GroupLayout.DEFAULT_SIZE, 210, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jLabel4, GroupLayout.PREFERRED_SIZE, 212, GroupLayout.PREFERRED_SIZE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jLabel2, GroupLayout.PREFERRED_SIZE, 212, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel5, GroupLayout.DEFAULT_SIZE, 24, Short.MAX_VALUE))
        );

        pack();
    }

    private void formWindowClosing(WindowEvent evt) {
        // Calls stopRunning on every stored watcher, whether finished or not.
        for(int x=0;x<timerThreads.size();x++){
            SpellTimerWatcher watcherThread = (SpellTimerWatcher)timerThreads.get(x);
            watcherThread.stopRunning();
        }
    }
    // Variables declaration - do not modify
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    /**
     * Holds the Traumatic Swipe text.
     */
    private JLabel jLabel5;
    // End of variables declaration
    
}
