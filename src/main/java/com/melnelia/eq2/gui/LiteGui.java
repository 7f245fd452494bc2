/*
 * Runs the main window of a game combat log parser. It loads lct.properties, builds a tree of
 * today's date node, zone nodes and encounter nodes beside a Respawn Timers node, and connects the
 * menus to live tailing, parsing an archived log, spell timers, respawn timers, version checks and
 * group sharing. Worker threads call its public methods, which pass their Swing changes through
 * onEdt so the tree, labels and list change on the event thread. An encounter first shows as a
 * placeholder (addPlaceHolder), then replaces it as a sorted encounter node (addEncounter).
 * finishEncounter then adds its combatant subtree, folds it into the zone's Zonewide encounter and
 * stores the text parses; a zone change (setCurrentLocation) drops the placeholders and starts a
 * fresh Zonewide.
 */
package com.melnelia.eq2.gui;

import com.melnelia.eq2.data.Attack;
import com.melnelia.eq2.data.AttackHashMap;
import com.melnelia.eq2.data.AverageNode;
import com.melnelia.eq2.data.Combatant;
import com.melnelia.eq2.data.CombatantNode;
import com.melnelia.eq2.data.DataHandler;
import com.melnelia.eq2.data.DateNode;
import com.melnelia.eq2.data.Duration;
import com.melnelia.eq2.data.Encounter;
import com.melnelia.eq2.data.HealSort;
import com.melnelia.eq2.data.Line;
import com.melnelia.eq2.data.ParseContainer;
import com.melnelia.eq2.data.RespawnTimer;
import com.melnelia.eq2.data.TreeRefresh;
import com.melnelia.eq2.data.ZoneLocator;
import com.melnelia.eq2.data.ZoneNode;
import com.melnelia.eq2.rmi.LCTClient;
import com.melnelia.eq2.socket.CommSocketThread;
import com.melnelia.eq2.tail.Tail;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

/**
 * The main window and the program's start. It creates and joins the tail, the data handlers, the
 * timer window, the respawn timers, the version check and the group connection.
 */
public class LiteGui extends JFrame {

    /** The version of this program, compared with the one the server offers. */
    public static final String VERSION = "1.0";

    /**
     * The running total of the current zone's finished encounters. The first finishEncounter after
     * a zone change creates it, and setCurrentLocation sets it back to null.
     */
    public Encounter zonewideEncounter = null;
    /**
     * Created by the Connect item. The group items that use it are enabled only while connected is
     * true (see showConnected).
     */
    public CommSocketThread commThread = null;
    public JTree jTree1;

    /** The name of the combat log file last set by a tail. */
    private static String fileName = "";

    /**
     * Loaded from the working directory by the constructor; holds combatLogPath, currentFile and
     * sendData, and is written back only by dispose on a restart.
     */
    private Properties props = new Properties();
    private TimerWindow timerWindow;
    /**
     * Null whenever no live parse runs. Readers copy it into a local before the null check, so a
     * stopParse from another thread cannot clear it between the check and the call.
     */
    private Tail tail = null;
    private String combatFileLocation, archiveFilePath;
    /**
     * These stay "Unknown" until checkForServer or setCurrentLocation sets them.
     */
    private String currentZone = "Unknown", server = "Unknown", mainCharacter = "Unknown";
    /**
     * -1 until setError is called.
     */
    private int error = -1;
    /**
     * parsing and connected feed the status line built by refreshStatus; restart is read only by
     * dispose.
     */
    private boolean parsing = false, connected = false, restart = false;

    /**
     * The hidden root holds dateNode and respawnNode; zone nodes go under dateNode and encounter
     * nodes under their zone node.
     */
    private DefaultTreeModel treeModel;
    private DefaultMutableTreeNode root, dateNode, zoneNode, respawnNode;
    /** Placeholder nodes of running encounters, oldest first. */
    private ArrayList placeHolders = new ArrayList();
    /**
     * Collects the DPS and heal parses and also serves as the comparator that orders DPS lines in
     * dpsParse.
     */
    private ParseContainer parses = new ParseContainer();
    /**
     * Only the preview opened last; updateEncounterGraph refreshes its text while it is visible.
     */
    private ParsePreviewWindow previewWindow = null;

    /** Official respawn timers from the server, by name; null when it could not be reached. */
    private HashMap officialTimers = null;
    /** Respawn timers added here, by name. */
    private HashMap respawnTimers = new HashMap();
    /** Tree nodes of the running respawn timers, by name. */
    private HashMap runningTimers = new HashMap();

    /**
     * While a previous log is parsed, its DataHandler registers each encounter when it starts, so
     * the encounter is finished (subtree, Zonewide, parses) only once the next one starts, the
     * zone changes or the file ends.
     */
    private boolean parsingPrevious = false;
    /**
     * The encounter node waiting for finishEncounter while parsingPrevious is set; at most one is
     * held at a time.
     */
    private DefaultMutableTreeNode pendingNode = null;

    /**
     * The window is built on the event thread; TreeRefresh and VersionChecker are then started
     * with a reference to it.
     */
    public static void main(String[] args) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                LiteGui gui = new LiteGui();
                gui.setVisible(true);
                new TreeRefresh(gui).start();
                new VersionChecker(gui).start();
            }
        });
    }

    /**
     * The order matters: props must be loaded before checkForServer reads combatLogPath, and the
     * tree nodes and model must exist before initComponents builds jTree1 on treeModel.
     */
    public LiteGui() {
        setIconImage(Toolkit.getDefaultToolkit().getImage("eq2.png"));
        try {
            // A missing or unreadable file leaves props empty, so server and character stay
            // "Unknown" and combatLogPath falls back to its defaults.
            FileInputStream in = new FileInputStream("lct.properties");
            props.load(in);
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        checkForServer();

        root = new DefaultMutableTreeNode("root");
        // The single date node is stamped with the program's start time, so every zone visited in
        // this run goes under it.
        dateNode = new DefaultMutableTreeNode(new DateNode(System.currentTimeMillis()));
        respawnNode = new DefaultMutableTreeNode("Respawn Timers");
        root.add(dateNode);
        root.add(respawnNode);
        treeModel = new DefaultTreeModel(root);
        initComponents();
        timerWindow = new TimerWindow();

        // The remote call runs on its own thread. Until it returns, or if it fails, officialTimers
        // stays null and checkDeadCombatant looks only at timers added here.
        new Thread() {
            public void run() {
                try {
                    officialTimers = new LCTClient().getTimers();
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Lays out the tree on the left and the details text above the graph and group list on the
     * right, with the status line at the bottom, then builds the four menus.
     */
    private void initComponents() {
        jTree1 = new JTree(treeModel);
        jTextArea1 = new JTextArea();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel(" ");
        jLabel3 = new JLabel(" ");
        jList1 = new JList(new DefaultListModel());

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("LCT " + VERSION);

        jTree1.setRootVisible(false);
        jTree1.setShowsRootHandles(true);
        jTree1.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent evt) {
                jTree1ValueChanged(evt);
            }
        });
        jTextArea1.setEditable(false);
        // drawGraph renders the chart at the label's current width and height, so this preferred
        // size sets the size of the chart image.
        jLabel1.setPreferredSize(new Dimension(360, 220));

        JPanel groupPanel = new JPanel(new BorderLayout());
        groupPanel.add(jLabel2, BorderLayout.NORTH);
        groupPanel.add(new JScrollPane(jList1), BorderLayout.CENTER);
        groupPanel.setPreferredSize(new Dimension(140, 220));

        JPanel rightPanel = new JPanel(new BorderLayout());
        rightPanel.add(new JScrollPane(jTextArea1), BorderLayout.CENTER);
        JPanel graphPanel = new JPanel(new BorderLayout());
        graphPanel.add(jLabel1, BorderLayout.CENTER);
        graphPanel.add(groupPanel, BorderLayout.EAST);
        rightPanel.add(graphPanel, BorderLayout.SOUTH);

        JScrollPane treeScroll = new JScrollPane(jTree1);
        treeScroll.setPreferredSize(new Dimension(260, 480));
        getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeScroll, rightPanel), BorderLayout.CENTER);
        getContentPane().add(jLabel3, BorderLayout.SOUTH);

        jMenuBar1 = new JMenuBar();
        jMenu1 = addMenu("File", KeyEvent.VK_F);
        jMenuItem1 = addItem(jMenu1, "Start Parsing", KeyEvent.VK_S);
        jMenuItem1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });
        jMenuItem2 = addItem(jMenu1, "Stop Parsing", KeyEvent.VK_T);
        // Stop stays disabled until startParse runs.
        jMenuItem2.setEnabled(false);
        jMenuItem2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem2ActionPerformed(evt);
            }
        });
        jMenuItem3 = addItem(jMenu1, "Parse Previous Log...", KeyEvent.VK_P);
        jMenuItem3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem3ActionPerformed(evt);
            }
        });
        jMenuItem4 = addItem(jMenu1, "Exit", KeyEvent.VK_X);
        jMenuItem4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                System.exit(0);
            }
        });

        jMenu2 = addMenu("View", KeyEvent.VK_V);
        jMenuItem5 = addItem(jMenu2, "Spell Timers", KeyEvent.VK_S);
        jMenuItem5.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                timerWindow.setVisible(true);
            }
        });
        jMenuItem6 = addItem(jMenu2, "Parse Preview", KeyEvent.VK_P);
        jMenuItem6.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem6ActionPerformed(evt);
            }
        });
        jMenuItem7 = addItem(jMenu2, "Avoidance Report", KeyEvent.VK_A);
        jMenuItem7.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem7ActionPerformed(evt);
            }
        });

        jMenu3 = addMenu("Tools", KeyEvent.VK_T);
        jMenuItem8 = addItem(jMenu3, "Add Respawn Timer...", KeyEvent.VK_R);
        jMenuItem8.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem8ActionPerformed(evt);
            }
        });
        jMenuItem9 = addItem(jMenu3, "Check for Updates", KeyEvent.VK_U);
        jMenuItem9.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkVersion(false);
            }
        });
        jMenuItem10 = addItem(jMenu3, "Submit Character...", KeyEvent.VK_C);
        jMenuItem10.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                new SubmitCharacterWindow(getMainCharacter(), getServer()).setVisible(true);
            }
        });

        jMenu4 = addMenu("Group", KeyEvent.VK_G);
        jMenuItem11 = addItem(jMenu4, "Connect", KeyEvent.VK_C);
        jMenuItem11.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem11ActionPerformed(evt);
            }
        });
        jMenuItem12 = addItem(jMenu4, "Create Group...", KeyEvent.VK_R);
        jMenuItem12.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Create and Join send the same kind of Line, differing only in the type given to
                // sendGroupLine.
                sendGroupLine(Line.PARTY_CREATE, "Name of the group to create:");
            }
        });
        jMenuItem13 = addItem(jMenu4, "Join Group...", KeyEvent.VK_J);
        jMenuItem13.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sendGroupLine(Line.PARTY_JOIN, "Name of the group to join:");
            }
        });
        jMenuItem14 = addItem(jMenu4, "Disconnect", KeyEvent.VK_D);
        jMenuItem14.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                commThread.closeSocket();
            }
        });
        setJMenuBar(jMenuBar1);
        // connected is false at start, so only Connect is enabled in the Group menu.
        showConnected();
        refreshStatus();

        pack();
    }

    /**
     * Menus are appended to the bar in call order, so the order of the addMenu calls above is the
     * order shown.
     */
    private JMenu addMenu(String text, int mnemonic) {
        JMenu menu = new JMenu(text);
        menu.setMnemonic(mnemonic);
        jMenuBar1.add(menu);
        return menu;
    }

    private JMenuItem addItem(JMenu menu, String text, int mnemonic) {
        JMenuItem item = new JMenuItem(text);
        item.setMnemonic(mnemonic);
        menu.add(item);
        return item;
    }

    /**
     * Runs r on the event thread: at once when called there, otherwise queued in order.
     */
    private static void onEdt(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    /**
     * The dialog is always queued, even when called on the event thread, so the caller carries on
     * before the dialog appears; it has no parent frame.
     */
    private static void message(final String text) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(null, text);
            }
        });
    }

    /**
     * With the starting values the line reads " | Unknown | Stopped | Not connected", since
     * fileName starts empty.
     */
    private void refreshStatus() {
        onEdt(new Runnable() {
            public void run() {
                jLabel3.setText(fileName + " | " + currentZone + " | " + (parsing ? "Parsing" : "Stopped")
                        + " | " + (connected ? "Connected" : "Not connected"));
            }
        });
    }

    // ---------------------------------------------------------------- start and fields

    public Properties getProgramProperties() {
        // Returns the same Properties object, so changes made through it are what dispose later
        // saves.
        return props;
    }

    public TimerWindow getTimerWindow() {
        return timerWindow;
    }

    // ---------------------------------------------------------------- live parsing

    private void jMenuItem1ActionPerformed(ActionEvent evt) {
        // Disabled at once so a second click cannot create a second tail before startParse runs.
        jMenuItem1.setEnabled(false);
        tail = new Tail(this, Tail.COMBAT_LOG);
        tail.start();
    }

    private void jMenuItem2ActionPerformed(ActionEvent evt) {
        Tail t = tail;
        if (t != null) {
            t.stopRunning();
        }
        // stopParse also clears tail, resets the menu items and updates the status line.
        stopParse();
    }

    /**
     * Called by the tail once its archive step is done.
     */
    public void startParse() {
        // A non-null archive path, set through setArchiveFilePath, makes one ZoneLocator for this
        // tail; clearing the path afterwards keeps a later startParse from making another.
        if (archiveFilePath != null) {
            new ZoneLocator(this, tail);
            archiveFilePath = null;
        }
        parsing = true;
        onEdt(new Runnable() {
            public void run() {
                jMenuItem1.setEnabled(false);
                jMenuItem2.setEnabled(true);
            }
        });
        refreshStatus();
    }

    public void stopParse() {
        tail = null;
        parsing = false;
        onEdt(new Runnable() {
            public void run() {
                jMenuItem1.setEnabled(true);
                jMenuItem2.setEnabled(false);
            }
        });
        refreshStatus();
    }

    public void setCombatFileLocation(String location) {
        combatFileLocation = location;
    }

    public void setCombatLogFileName(String name) {
        fileName = name;
        refreshStatus();
    }

    /**
     * Static, so it can be read without a reference to the window; the value is shared by all
     * instances.
     */
    public static String getFileName() {
        return fileName;
    }

    /**
     * @return true when the log path is a UNC path, starting with two separators
     */
    public boolean fileLocationIsNetwork() {
        // For example a path starting with two backslashes or "//host/share" counts as network,
        // while "C:\logs\x.txt" and a null location do not.
        return combatFileLocation != null && (combatFileLocation.startsWith("\\\\") || combatFileLocation.startsWith("//"));
    }

    public String getArchiveFilePath() {
        return archiveFilePath;
    }

    public void setArchiveFilePath(String path) {
        archiveFilePath = path;
    }

    public void setError(int error) {
        this.error = error;
    }

    public int getError() {
        return error;
    }

    /**
     * Only codes 1 and 5 have their own text; for example code 3 shows "An error occurred (code
     * 3).". It can be called from any thread because message queues the dialog.
     */
    public static void throwError(int error) {
        switch (error) {
            case 1:
                message("The combat log named by combatLogPath in lct.properties was not found.");
                break;
            case 5:
                message("The log could not be read.");
                break;
            default:
                message("An error occurred (code " + error + ").");
        }
    }

    /**
     * Reads the server and the character from combatLogPath, laid out as
     * .../&lt;server&gt;/eq2log_&lt;character&gt;.txt.
     */
    public void checkForServer() {
        String path = props.getProperty("combatLogPath");
        if (path != null) {
            // Splits on either slash or backslash, so both Windows and Unix separators work.
            String[] parts = path.split("[\\\\/]");
            String name = parts[parts.length - 1];
            // With a bare file name and no folder, the server stays "Unknown".
            if (parts.length > 1) {
                server = parts[parts.length - 2];
            }
            // Example: ".../Alpha/eq2log_Hero.txt" gives server "Alpha", then "Hero.txt" after the
            // underscore, then "Hero". With no underscore, indexOf gives -1, so the whole name is
            // kept.
            name = name.substring(name.indexOf('_') + 1);
            mainCharacter = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        }
    }

    public String getServer() {
        return server;
    }

    public String getMainCharacter() {
        return mainCharacter;
    }

    public String getCurrentZone() {
        return currentZone;
    }

    /**
     * With a running tail the request goes to the tail; otherwise the zone changes at once.
     */
    public void requestZoneChange(String zone) {
        Tail t = tail;
        if (t != null) {
            t.requestZoneChange(zone);
        } else {
            setCurrentLocation(zone);
        }
    }

    public void setCurrentLocation(final String zone) {
        // The field is set on the calling thread at once; the tree changes follow on the event
        // thread.
        currentZone = zone;
        onEdt(new Runnable() {
            public void run() {
                // Done first so a pending encounter from a previous log lands in the old zone and
                // the old Zonewide before zonewideEncounter is cleared below.
                finishPending();
                // the zone change stopped the watchers of running encounters, so their placeholders are never replaced
                for (int x = 0; x < placeHolders.size(); x++) {
                    treeModel.removeNodeFromParent((DefaultMutableTreeNode) placeHolders.get(x));
                }
                placeHolders.clear();
                // Cleared so the first encounter finished in the new zone starts a new Zonewide.
                zonewideEncounter = null;
                zoneNode = new DefaultMutableTreeNode(new ZoneNode(zone, String.valueOf(System.currentTimeMillis())));
                // Appended at the end, so zones are listed in the order visited, and returning to
                // a zone makes a second node of the same name.
                treeModel.insertNodeInto(zoneNode, dateNode, dateNode.getChildCount());
                jTree1.expandPath(new TreePath(dateNode.getPath()));
            }
        });
        refreshStatus();
    }

    /** The node of the current zone, opened as "Unknown" when no zone is known yet. */
    private DefaultMutableTreeNode currentZoneNode() {
        // This is only called from code already on the event thread, so onEdt inside
        // setCurrentLocation runs at once and zoneNode is set before the return.
        if (zoneNode == null) {
            setCurrentLocation(currentZone);
        }
        return zoneNode;
    }

    /** The Zonewide node of a zone, always its last child; null when there is none yet. */
    private static DefaultMutableTreeNode zonewideNode(DefaultMutableTreeNode zone) {
        if (zone.getChildCount() > 0) {
            DefaultMutableTreeNode last = (DefaultMutableTreeNode) zone.getLastChild();
            if (last.getUserObject() instanceof Encounter && ((Encounter) last.getUserObject()).isZonewide()) {
                return last;
            }
        }
        return null;
    }

    public void addPlaceHolder(final String name) {
        onEdt(new Runnable() {
            public void run() {
                DefaultMutableTreeNode zone = currentZoneNode();
                DefaultMutableTreeNode holder = new DefaultMutableTreeNode(name);
                // Inserted before the Zonewide node when there is one; for a zone with three
                // encounters and a Zonewide (four children) the index is 3.
                treeModel.insertNodeInto(holder, zone, zone.getChildCount() - (zonewideNode(zone) != null ? 1 : 0));
                // Kept in order of creation; addEncounter's index refers to positions in this
                // list.
                placeHolders.add(holder);
                jTree1.expandPath(new TreePath(zone.getPath()));
                // Passing no encounter draws an empty chart titled with the placeholder's name.
                drawGraph(name, null);
            }
        });
    }

    public void updateEncounterGraph(final Encounter enc) {
        onEdt(new Runnable() {
            public void run() {
                drawGraph(enc.toString(), enc);
                if (previewWindow != null && previewWindow.isVisible()) {
                    previewWindow.setTextArea(parse(enc));
                }
            }
        });
    }

    /**
     * Draws a bar chart of each ally's extended DPS into the graph label.
     */
    private void drawGraph(String title, Encounter enc) {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        // With no encounter the dataset stays empty and the chart has a title but no bars.
        if (enc != null) {
            List allies = allies(enc);
            // The Combatant instance is used only as the comparator that orders the bars.
            Collections.sort(allies, new Combatant());
            for (int x = 0; x < allies.size(); x++) {
                Combatant c = (Combatant) allies.get(x);
                dataset.addValue(c.getExtendedDPS(), "DPS", c.getName());
            }
        }
        JFreeChart chart = ChartFactory.createBarChart(title, null, "DPS", dataset, PlotOrientation.HORIZONTAL, false, false, false);
        jLabel1.setIcon(new ImageIcon(chart.createBufferedImage(jLabel1.getWidth(), jLabel1.getHeight())));
    }

    /**
     * Example: with placeholders [A, B, C], index -1 replaces C, the newest, and index 0 replaces
     * A. With no placeholders the encounter goes straight into the current zone.
     */
    public void addEncounter(final Encounter enc, final int index) {
        onEdt(new Runnable() {
            public void run() {
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(enc);
                DefaultMutableTreeNode zone = currentZoneNode();
                if (!placeHolders.isEmpty()) {
                    DefaultMutableTreeNode holder = (DefaultMutableTreeNode) placeHolders.remove(index == -1 ? placeHolders.size() - 1 : index);
                    // The encounter goes into the placeholder's zone, which need not be the
                    // current one.
                    zone = (DefaultMutableTreeNode) holder.getParent();
                    treeModel.removeNodeFromParent(holder);
                }
                // The encounter serves as the comparator that places it among the zone's other
                // encounter nodes.
                insertSorted(zone, node, enc);
                // While a previous log is parsed the new node waits and the one before it is
                // finished now; live encounters are finished at once.
                if (parsingPrevious) {
                    finishPending();
                    pendingNode = node;
                } else {
                    finishEncounter(node);
                }
            }
        });
    }

    private void finishPending() {
        if (pendingNode != null) {
            finishEncounter(pendingNode);
            pendingNode = null;
        }
    }

    /**
     * Builds the encounter's subtree, merges it into the Zonewide, rebuilds the Zonewide node and
     * stores both parses.
     */
    private void finishEncounter(DefaultMutableTreeNode node) {
        Encounter enc = (Encounter) node.getUserObject();
        DefaultMutableTreeNode zone = (DefaultMutableTreeNode) node.getParent();
        addCombatantNodes(node, enc);

        if (zonewideEncounter == null) {
            // The Zonewide starts at the start time of the first encounter finished in the zone.
            zonewideEncounter = new Encounter(enc.getStartAsDate().getTime(), getMainCharacter(), true);
        }
        // Each encounter is merged with its own duration, so the Zonewide grows by one encounter
        // per call.
        zonewideEncounter.addEncounter(enc, enc.getEncounterDuration());
        DefaultMutableTreeNode zonewide = zonewideNode(zone);
        // The old Zonewide node is removed and a new one appended so it stays the zone's last
        // child even after insertSorted placed encounters.
        if (zonewide != null) {
            treeModel.removeNodeFromParent(zonewide);
        }
        zonewide = new DefaultMutableTreeNode(zonewideEncounter);
        treeModel.insertNodeInto(zonewide, zone, zone.getChildCount());
        // The Zonewide subtree is rebuilt from scratch from all merged combatants each time.
        addCombatantNodes(zonewide, zonewideEncounter);

        // Per-encounter parses are added to the stored lists, while the Zonewide parses replace
        // the previous ones each time.
        parses.addToDPSParse(dpsParse(enc));
        parses.addToHealParse(healParse(enc));
        parses.setZonewideDPSParse(dpsParse(zonewideEncounter));
        parses.setZonewideHealParse(healParse(zonewideEncounter));
    }

    /**
     * Each combatant node gets three children, outgoing, incoming and healing, and the combatants
     * are sorted by the CombatantNode comparator.
     */
    private void addCombatantNodes(DefaultMutableTreeNode node, Encounter enc) {
        ArrayList list = new ArrayList();
        ArrayList<Combatant> combatants = combatants(enc);
        for (int x = 0; x < combatants.size(); x++) {
            Combatant c = combatants.get(x);
            DefaultMutableTreeNode combatantNode = new DefaultMutableTreeNode(c);
            combatantNode.add(averageNode(Attack.ATTACK_TYPE_OUTGOING, c.getOutgoingAttackHashMaps(), enc));
            combatantNode.add(averageNode(Attack.ATTACK_TYPE_INCOMING, c.getIncomingAttackHashMaps(), enc));
            ArrayList heals = c.getOutgoingAttackHashMaps();
            // The healing child draws on outgoing and self maps; averageNode then keeps only the
            // heals among them.
            heals.addAll(c.getSelfAttackHashMaps());
            combatantNode.add(averageNode(Attack.ATTACK_TYPE_NON_MELEE_HEALING, heals, enc));
            list.add(new CombatantNode(combatantNode, c.getName()));
        }
        Collections.sort(list, new CombatantNode());
        // Clearing first lets the same node be rebuilt on each call, as finishEncounter does for
        // the Zonewide.
        node.removeAllChildren();
        for (int x = 0; x < list.size(); x++) {
            node.add(((CombatantNode) list.get(x)).getNode());
        }
        // The children were changed on the node directly rather than through the model, so the
        // model must be told to fire a structure event.
        treeModel.nodeStructureChanged(node);
    }

    /**
     * An AverageNode of the given type holding those of the maps that are heals for the healing
     * type, and that are not heals for the others.
     */
    private DefaultMutableTreeNode averageNode(int type, ArrayList maps, Encounter enc) {
        AverageNode average = new AverageNode(type, enc.getEncounterDuration());
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(average);
        // Sorts the given list in place before filtering.
        Collections.sort(maps, new AttackHashMap());
        for (int x = 0; x < maps.size(); x++) {
            AttackHashMap map = (AttackHashMap) maps.get(x);
            // Example: for the outgoing or incoming type only maps with isHeal false are kept; for
            // the non-melee healing type only maps with isHeal true are kept.
            if (map.isHeal() == (type == Attack.ATTACK_TYPE_NON_MELEE_HEALING)) {
                average.addToAttackHashList(map);
                node.add(new DefaultMutableTreeNode(map));
            }
        }
        return node;
    }

    /**
     * Inserts node among the children of parent that hold the same kind of object, before the
     * first one that order puts after it.
     */
    private void insertSorted(DefaultMutableTreeNode parent, DefaultMutableTreeNode node, Comparator order) {
        // Starts at the child count so the node is appended when no child of its kind sorts after
        // it.
        int index = parent.getChildCount();
        for (int x = 0; x < parent.getChildCount(); x++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(x);
            // Placeholders hold strings and are skipped. The comparator receives the tree nodes
            // themselves, not their user objects. Example: if order puts the new node before the
            // child at index 2 but not before index 1, it is inserted at index 2.
            if (child.getUserObject().getClass() == node.getUserObject().getClass() && order.compare(node, child) < 0) {
                index = x;
                break;
            }
        }
        treeModel.insertNodeInto(node, parent, index);
    }

    /**
     * Fires nodeChanged for every node, breadth first, so the renderer repaints text that changed
     * inside the user objects without a model event.
     */
    public void updateTree(final JTree tree) {
        onEdt(new Runnable() {
            public void run() {
                DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
                Enumeration nodes = ((DefaultMutableTreeNode) model.getRoot()).breadthFirstEnumeration();
                while (nodes.hasMoreElements()) {
                    model.nodeChanged((DefaultMutableTreeNode) nodes.nextElement());
                }
            }
        });
    }

    private void jMenuItem3ActionPerformed(ActionEvent evt) {
        String log = props.getProperty("combatLogPath", "");
        // With combatLogPath unset, the empty path resolves to the working directory, so the
        // chooser starts in an archive folder beside that directory.
        JFileChooser chooser = new JFileChooser(new File(new File(log).getAbsoluteFile().getParentFile(), "archive"));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            // The whole file is read on the event thread, so the window does not respond until the
            // read ends, and any onEdt work reached from here runs at once and in order.
            DataHandler handler = new DataHandler(this);
            // Set before the first line so every encounter registered during the read is held
            // pending.
            parsingPrevious = true;
            try {
                BufferedReader br = new BufferedReader(new FileReader(chooser.getSelectedFile()));
                String line;
                while ((line = br.readLine()) != null) {
                    // NUL characters are stripped, and lines left empty are skipped.
                    line = line.replaceAll("\0", "");
                    if (!line.equals("")) {
                        handler.addData(line, false, true, null);
                    }
                }
                br.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                throwError(5);
            }
            // Reached after the read whether or not it failed: the last encounter is finished, and
            // the flag is cleared so live encounters are finished at once again.
            finishPending();
            parsingPrevious = false;
        }
    }

    // ---------------------------------------------------------------- details and parses

    private void jTree1ValueChanged(TreeSelectionEvent evt) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) evt.getPath().getLastPathComponent();
        Object o = node.getUserObject();
        // Nodes of other kinds, such as dates, zones, placeholders and timers, show their
        // toString.
        String text = o.toString();
        if (o instanceof Encounter) {
            text = parse((Encounter) o);
        } else if (o instanceof Combatant) {
            Combatant c = (Combatant) o;
            text = c.getName() + "\nDamage dealt: " + c.getTotalDamageDealt() + "\nDamage taken: " + c.getDamageTaken()
                    + "\nHealing done: " + c.getTotalHealingDone() + "\nDPS: " + round(c.getDPS())
                    + "\nExtended DPS: " + round(c.getExtendedDPS())
                    + "\nMelee: hits " + c.getTotalOutgoingMeleeHits() + ", swings " + c.getTotalOutgoingMeleeSwings()
                    + ", crits " + c.getTotalOutgoingMeleeCrits() + ", min " + c.getOutgoingMeleeMinHit() + ", max " + c.getOutgoingMeleeMaxHit()
                    + "\nNon-melee: hits " + c.getTotalOutgoingNonMeleeHits() + ", swings " + c.getTotalOutgoingNonMeleeSwings()
                    + ", crits " + c.getTotalOutgoingNonMeleeCrits() + ", min " + c.getOutgoingNonMeleeMinHit() + ", max " + c.getOutgoingNonMeleeMaxHit()
                    + "\nUnknown: hits " + c.getTotalOutgoingUnknownHits() + ", swings " + c.getTotalOutgoingUnknownSwings()
                    + ", crits " + c.getTotalOutgoingUnknownCrits() + ", min " + c.getOutgoingUnknownMinHit() + ", max " + c.getOutgoingUnknownMaxHit();
        } else if (o instanceof AverageNode) {
            text = o + "\n" + attackStats(((AverageNode) o).getAttackHashMaps());
        } else if (o instanceof AttackHashMap) {
            // A single map is wrapped in a list so the same statistics code serves both cases.
            text = o + "\n" + attackStats(new ArrayList(Arrays.asList(o)));
        }
        jTextArea1.setText(text);
    }

    /**
     * Count, total, average, min and max over every attack in the maps.
     */
    private static String attackStats(ArrayList maps) {
        // min takes the first amount because count is still 0. Example: amounts 5, 12 and 7 give
        // count 3, total 24, average 8.0, min 5 and max 12; with no attacks everything is 0 and
        // the average is 0.0.
        long count = 0, total = 0, min = 0, max = 0;
        for (int x = 0; x < maps.size(); x++) {
            // Each map value is a list of Attack objects, and every one of them is counted.
            Iterator lists = ((AttackHashMap) maps.get(x)).values().iterator();
            while (lists.hasNext()) {
                ArrayList attacks = (ArrayList) lists.next();
                for (int y = 0; y < attacks.size(); y++) {
                    int amount = ((Attack) attacks.get(y)).getAmountOfAttackDamage();
                    min = (count == 0 || amount < min) ? amount : min;
                    max = Math.max(max, amount);
                    total += amount;
                    count++;
                }
            }
        }
        return "Count: " + count + "\nTotal: " + total + "\nAverage: " + (count > 0 ? round((double) total / count) : 0.0)
                + "\nMin: " + min + "\nMax: " + max;
    }

    private static double round(double value) {
        // Rounds to one decimal, halves up: 7.25 becomes 72.5, rounds to 73 and returns 7.3.
        return Math.round(value * 10) / 10.0;
    }

    /**
     * The encounter's combatants, each given the encounter's duration up to now: a combatant keeps
     * the duration it had at its own last attack, and extended DPS is over the whole encounter.
     */
    private static ArrayList<Combatant> combatants(Encounter enc) {
        // The duration is set on each combatant the encounter returns before any of its figures
        // are read.
        ArrayList<Combatant> combatants = enc.getCombatants();
        for (int x = 0; x < combatants.size(); x++) {
            combatants.get(x).setEncounterDuration(enc.getEncounterDuration());
        }
        return combatants;
    }

    private static ArrayList allies(Encounter enc) {
        ArrayList rval = new ArrayList();
        ArrayList<Combatant> combatants = combatants(enc);
        for (int x = 0; x < combatants.size(); x++) {
            // Allies are chosen by name through the encounter, so enemies are left out of the
            // graph and both parses.
            if (enc.isAlly(combatants.get(x).getName())) {
                rval.add(combatants.get(x));
            }
        }
        return rval;
    }

    /**
     * Title and duration, then one "name extended-DPS" line per ally, highest first.
     */
    private StringBuffer dpsParse(Encounter enc) {
        // Example header: the encounter's text followed by its duration in brackets.
        StringBuffer buf = new StringBuffer(enc + " [" + enc.getEncounterDuration().getDuration() + "]\n");
        ArrayList allies = allies(enc);
        ArrayList lines = new ArrayList();
        for (int x = 0; x < allies.size(); x++) {
            Combatant c = (Combatant) allies.get(x);
            // Example line: "Hero 1234.6", with extended DPS rounded to one decimal.
            lines.add(c.getName() + " " + round(c.getExtendedDPS()));
        }
        // The order of the lines comes from the ParseContainer's compare.
        Collections.sort(lines, parses);
        for (int x = 0; x < lines.size(); x++) {
            buf.append(lines.get(x)).append("\n");
        }
        return buf;
    }

    /**
     * One "name healing" line per ally, most healing first.
     */
    private StringBuffer healParse(Encounter enc) {
        StringBuffer buf = new StringBuffer("Healing\n");
        ArrayList allies = allies(enc);
        Collections.sort(allies, new HealSort());
        for (int x = 0; x < allies.size(); x++) {
            Combatant c = (Combatant) allies.get(x);
            buf.append(c.getName()).append(" ").append(c.getTotalHealingDone()).append("\n");
        }
        return buf;
    }

    private String parse(Encounter enc) {
        // The DPS block, a blank line, then the healing block.
        return dpsParse(enc) + "\n" + healParse(enc);
    }

    /**
     * Shows a message and returns null when nothing or something other than an encounter is
     * selected; the callers check for null.
     */
    private Encounter selectedEncounter() {
        TreePath path = jTree1.getSelectionPath();
        if (path != null) {
            Object o = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
            if (o instanceof Encounter) {
                return (Encounter) o;
            }
        }
        message("Select an encounter first.");
        return null;
    }

    private void jMenuItem6ActionPerformed(ActionEvent evt) {
        Encounter enc = selectedEncounter();
        if (enc != null) {
            // A new window each time; only the latest one is kept in previewWindow and refreshed
            // by updateEncounterGraph.
            previewWindow = new ParsePreviewWindow(parse(enc));
            previewWindow.setVisible(true);
        }
    }

    private void jMenuItem7ActionPerformed(ActionEvent evt) {
        Encounter enc = selectedEncounter();
        if (enc != null) {
            new AvoidanceReportWindow(enc).setVisible(true);
        }
    }

    // ---------------------------------------------------------------- spell timers and charts

    public void addSpellToTimerWindow(final HashMap spellList, final String name, final double mult) {
        onEdt(new Runnable() {
            public void run() {
                timerWindow.setSpellList(spellList);
                // The window gets the spell list first, then resets the named timer with mult, and
                // is shown on every call.
                timerWindow.resetTimer(name, mult);
                timerWindow.setVisible(true);
            }
        });
    }

    /**
     * Paints the sections of a pie chart with the given colours in order, cycling through them.
     * When swiped, the first section takes a colour that is not among the given ones.
     */
    public static class PieRenderer {
        private Color[] colors;
        private boolean swiped;

        public PieRenderer(Color[] colors, boolean swiped) {
            this.colors = colors;
            this.swiped = swiped;
        }

        public void setColor(PiePlot plot, DefaultPieDataset dataset) {
            List keys = dataset.getKeys();
            for (int x = 0; x < keys.size(); x++) {
                // Colours repeat in order: with three colours and five sections, sections 3 and 4
                // get colours 0 and 1.
                plot.setSectionPaint((Comparable) keys.get(x), colors[x % colors.length]);
            }
            if (swiped && keys.size() > 0) {
                // The first of these colours not among the given ones is used; for example with
                // green and orange given, the first section becomes magenta.
                Color[] swipeColors = {Color.green, Color.magenta, Color.orange, Color.cyan};
                int x = 0;
                while (Arrays.asList(colors).contains(swipeColors[x])) {
                    x++;
                }
                plot.setSectionPaint((Comparable) keys.get(0), swipeColors[x]);
            }
        }
    }

    // ---------------------------------------------------------------- respawn timers

    public void checkDeadCombatant(final String name) {
        onEdt(new Runnable() {
            public void run() {
                RespawnTimer known = (RespawnTimer) respawnTimers.get(name);
                // A timer added here takes precedence over an official timer of the same name.
                if (known == null && officialTimers != null) {
                    known = (RespawnTimer) officialTimers.get(name);
                }
                if (known != null) {
                    // The timer counts its Duration down, so it gets a copy of the total.
                    Duration duration = new Duration();
                    duration.setTotalSeconds(known.getTotalDuration().getDurationInSeconds());
                    startRespawnTimer(new RespawnTimer(name, duration, false, true, null));
                }
            }
        });
    }

    /**
     * Starts the timer and shows it under Respawn Timers, replacing a running one of that name.
     */
    private void startRespawnTimer(RespawnTimer timer) {
        // At most one running timer per name: an existing one is reset and its node removed before
        // the new one goes in.
        DefaultMutableTreeNode old = (DefaultMutableTreeNode) runningTimers.remove(timer.getCombatantName());
        if (old != null) {
            ((RespawnTimer) old.getUserObject()).reset();
            treeModel.removeNodeFromParent(old);
        }
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(timer);
        // The timer serves as the comparator, so it is placed among the other timer nodes.
        insertSorted(respawnNode, node, timer);
        runningTimers.put(timer.getCombatantName(), node);
        jTree1.expandPath(new TreePath(respawnNode.getPath()));
        // Started only after its node is in the tree and recorded in runningTimers.
        timer.start();
    }

    private void jMenuItem8ActionPerformed(ActionEvent evt) {
        String name = JOptionPane.showInputDialog(this, "Name of the mob:");
        // Cancelling either dialog returns without a message; a blank name gets one.
        if (name == null) {
            return;
        }
        if (name.trim().equals("")) {
            message("Enter the name of the mob.");
            return;
        }
        String time = JOptionPane.showInputDialog(this, "Respawn time (HH:MM:SS, MM:SS or MM):");
        if (time == null) {
            return;
        }
        Duration duration;
        try {
            duration = new Duration(time.trim());
        } catch (RuntimeException ex) {
            message("\"" + time + "\" is not a time such as 1:30:00, 12:30 or 12.");
            return;
        }
        final RespawnTimer timer = new RespawnTimer(name.trim(), duration, false, true, null);
        // Stored locally before the report, so checkDeadCombatant finds it even when the server
        // cannot be reached; the remote call runs on its own thread to keep it off the event
        // thread.
        respawnTimers.put(timer.getCombatantName(), timer);
        new Thread() {
            public void run() {
                try {
                    new LCTClient().addRespawnTimer(timer);
                } catch (RemoteException ex) {
                    System.out.println("Respawn timer not reported: " + ex);
                }
            }
        }.start();
        startRespawnTimer(timer);
    }

    // ---------------------------------------------------------------- version check and update

    public void checkVersion(final boolean startup) {
        String version = null;
        try {
            // The remote call runs on the calling thread; only the dialogs go to the event thread.
            version = new LCTClient().getVersion();
        } catch (RemoteException ex) {
            // no server to ask
        }
        final String serverVersion = version;
        onEdt(new Runnable() {
            public void run() {
                // At startup only an offer of another version is shown; the unreachable and
                // latest-version messages appear only when the user asked.
                if (serverVersion == null) {
                    if (!startup) {
                        message("The update server cannot be reached.");
                    }
                } else if (!serverVersion.equals(VERSION)) {
                    new GetNewVersion(LiteGui.this, startup, serverVersion).setVisible(true);
                } else if (!startup) {
                    message("LCT " + VERSION + " is the latest version.");
                }
            }
        });
    }

    public void setRestart(boolean restart) {
        this.restart = restart;
    }

    /**
     * On a restart, starts the jar the updater downloaded, points currentFile at the other jar
     * for the next update, saves lct.properties and exits.
     */
    public void dispose() {
        super.dispose();
        if (restart) {
            // Example: currentFile "0" launches LCT1.jar and stores "1"; any other value, a
            // missing one included, launches LCT.jar and stores "0", so successive updates
            // alternate between the two jars.
            String jar = "0".equals(props.getProperty("currentFile")) ? "LCT1.jar" : "LCT.jar";
            try {
                // The new jar runs on the same Java installation as this program and shares its
                // console.
                new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-jar", jar).inheritIO().start();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // The property is switched and saved even when the launch above failed.
            props.setProperty("currentFile", jar.equals("LCT1.jar") ? "1" : "0");
            try {
                FileOutputStream out = new FileOutputStream("lct.properties");
                props.store(out, "updated");
                out.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // Without a restart, dispose only closes the window.
            System.exit(0);
        }
    }

    // ---------------------------------------------------------------- group sharing

    private void jMenuItem11ActionPerformed(ActionEvent evt) {
        try {
            commThread = new CommSocketThread(this);
            commThread.start();
        } catch (IOException ex) {
            // A failed connection records connected as false, which also writes sendData as
            // "false".
            setConnected(false);
            message("Could not connect to the group server: " + ex);
        }
    }

    private void sendGroupLine(short type, String prompt) {
        String id = JOptionPane.showInputDialog(this, prompt);
        // Cancelling or entering a blank name sends nothing.
        if (id != null && !id.trim().equals("")) {
            Line line = new Line("", type);
            line.setGroupID(id.trim());
            line.setCharacter(getMainCharacter());
            line.setServer(getServer());
            try {
                commThread.sendData(line);
            } catch (IOException ex) {
                message("Could not send to the group server: " + ex);
            }
        }
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
        // The state is also recorded as "true" or "false" under sendData in props.
        props.setProperty("sendData", String.valueOf(connected));
        onEdt(new Runnable() {
            public void run() {
                showConnected();
            }
        });
        refreshStatus();
    }

    private void showConnected() {
        // Connect is enabled only while not connected, and the other three group items only while
        // connected.
        jMenuItem11.setEnabled(!connected);
        jMenuItem12.setEnabled(connected);
        jMenuItem13.setEnabled(connected);
        jMenuItem14.setEnabled(connected);
    }

    public void sendData(Attack attack) {
        // Attacks are dropped silently when not connected, and a send failure is only printed.
        if (connected && commThread != null) {
            try {
                commThread.sendData(attack);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void addDataToTail(Object o) {
        Tail t = tail;
        // Only Attack objects and Lines of type DATA are passed on; other lines are ignored, and
        // everything is dropped when no tail is running.
        if (t != null && (o instanceof Attack || (o instanceof Line && ((Line) o).getType() == Line.DATA))) {
            t.addDataObject(o);
        }
    }

    public void createGroup(final String id) {
        onEdt(new Runnable() {
            public void run() {
                jLabel2.setText(id);
                DefaultListModel members = (DefaultListModel) jList1.getModel();
                // A created group starts with only the main character in the list.
                members.clear();
                members.addElement(getMainCharacter());
            }
        });
    }

    public void joinGroup(final String id) {
        onEdt(new Runnable() {
            public void run() {
                // Only the label changes; the member list keeps its contents until
                // reloadGroupMembers replaces them.
                jLabel2.setText(id);
            }
        });
    }

    public void reloadGroupMembers(final ArrayList list, final String id) {
        onEdt(new Runnable() {
            public void run() {
                jLabel2.setText(id);
                DefaultListModel members = (DefaultListModel) jList1.getModel();
                // The list is replaced as a whole by the given members.
                members.clear();
                for (int x = 0; x < list.size(); x++) {
                    members.addElement(list.get(x));
                }
            }
        });
    }

    public void addToGroup(final String name) {
        onEdt(new Runnable() {
            public void run() {
                ((DefaultListModel) jList1.getModel()).addElement(name);
            }
        });
    }

    public void groupAlreadyExists(String id) {
        message("The group " + id + " already exists.");
    }

    public void groupDoesNotExist(String id) {
        message("There is no group named " + id + ".");
    }

    // Variables declaration
    private JMenuBar jMenuBar1;
    private JMenu jMenu1, jMenu2, jMenu3, jMenu4;
    /**
     * Numbered in the order initComponents creates them: 1 to 4 in File, 5 to 7 in View, 8 to 10
     * in Tools and 11 to 14 in Group.
     */
    private JMenuItem jMenuItem1, jMenuItem2, jMenuItem3, jMenuItem4, jMenuItem5, jMenuItem6, jMenuItem7;
    private JMenuItem jMenuItem8, jMenuItem9, jMenuItem10, jMenuItem11, jMenuItem12, jMenuItem13, jMenuItem14;
    /**
     * Shows the details built by jTree1ValueChanged for the selected node.
     */
    private JTextArea jTextArea1;
    /** The live encounter graph. */
    private JLabel jLabel1;
    /** The group's id. */
    private JLabel jLabel2;
    /** The status line. */
    private JLabel jLabel3;
    /** The group's members. */
    private JList jList1;
    // End of variables declaration
}
