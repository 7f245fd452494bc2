/*
 * Drives the whole application through its Swing UI: each test writes settings for a character,
 * starts the GUI, feeds it combat log lines and reads back the encounter tree, text panes and
 * report windows. Most tests load the fixed log from archivedLog through the Parse Previous Log
 * file chooser, then pick tree nodes with encounter and child and compare the text shown. The live
 * tests instead start parsing and append to the log path that Gui.settings returns. Every read or
 * change of a Swing component goes through onEdt, and all windows are closed after each test.
 */
package com.melnelia.eq2;

import static com.melnelia.eq2.Gui.append;
import static com.melnelia.eq2.Gui.children;
import static com.melnelia.eq2.Gui.click;
import static com.melnelia.eq2.Gui.find;
import static com.melnelia.eq2.Gui.item;
import static com.melnelia.eq2.Gui.line;
import static com.melnelia.eq2.Gui.node;
import static com.melnelia.eq2.Gui.onEdt;
import static com.melnelia.eq2.Gui.select;
import static com.melnelia.eq2.Gui.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melnelia.eq2.data.Combatant;
import com.melnelia.eq2.data.Encounter;
import com.melnelia.eq2.gui.AvoidanceReportWindow;
import com.melnelia.eq2.gui.LiteGui;
import com.melnelia.eq2.gui.ParsePreviewWindow;
import com.melnelia.eq2.gui.TimerWindow;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EncounterScreensTest {

    /**
     * Base timestamp, in seconds, for the lines these tests write; fights are placed by offsets
     * from it. The tests expect a pause of three seconds to start a new encounter, as between the
     * wolf at +10 and the heal at +13.
     */
    static final long T = 1700000000L;

    /**
     * A fresh directory for each test, holding the settings and the logs written by archivedLog
     * and Gui.settings.
     */
    @TempDir
    Path dir;

    /**
     * Closing every window after each test keeps choosers, dialogs and report windows from one
     * test out of the window searches of the next.
     */
    @AfterEach
    void close() {
        Gui.closeAll();
    }

    /** An archived log of three fights: a rat, a wolf 10 s later, then a heal 3 s after that. */
    Path archivedLog() throws Exception {
        Path log = dir.resolve("combat.log_1");
        // The rat fight runs from T to T+2, so it lasts two seconds, and the damage rates in the
        // tests are per second of that: Tharion's 120 gives 60.0 and Dorwin's 200 gives 100.0.
        append(log, line(T, "YOUR Smash hits a rat for 120 crushing damage."),
                line(T + 1, "a rat hits YOU for 30 crushing damage."),
                line(T + 1, "Dorwin's Fireball hits a rat for 200 heat damage."),
                line(T + 2, "a rat tries to crush YOU with Bite, but YOU parry."),
                line(T + 2, "YOU try to slash a rat, but a rat dodges."),
                line(T + 10, "YOUR Smash hits a wolf for 90 crushing damage."),
                line(T + 13, "Mira's Minor Heal heals YOU for 60 hit points."));
        return log;
    }

    /** File > Parse Previous Log... on the given file. */
    static void parsePrevious(LiteGui gui, Path file) throws Exception {
        click(gui, "Parse Previous Log...");
        // The lambda yields null until some showing dialog holds a file chooser, so the chooser is
        // only used once the dialog opened by the menu click is on screen.
        JFileChooser chooser = waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && find((JDialog) w, JFileChooser.class, c -> true) != null) {
                    return find((JDialog) w, JFileChooser.class, c -> true);
                }
            }
            return null;
        });
        // Selecting and approving happen on the event thread, where Swing components must be
        // changed.
        onEdt(() -> {
            chooser.setSelectedFile(file.toFile());
            chooser.approveSelection();
            return null;
        });
    }

    static DefaultMutableTreeNode encounter(LiteGui gui, String name) throws Exception {
        // Matches on the Encounter user object's display text, such as "a rat" or "Zonewide".
        return node(gui, o -> o instanceof Encounter && o.toString().equals(name));
    }

    static DefaultMutableTreeNode child(DefaultMutableTreeNode node, String name) {
        // Searches only direct children, on the event thread; the first match by display text
        // wins, and no match fails the test with an AssertionError naming the parent.
        return onEdt(() -> {
            for (int x = 0; x < node.getChildCount(); x++) {
                if (node.getChildAt(x).toString().equals(name)) {
                    return (DefaultMutableTreeNode) node.getChildAt(x);
                }
            }
            throw new AssertionError(name + " not under " + node);
        });
    }

    static boolean hasBlue(JLabel label) {
        // No icon, or an icon that is not an ImageIcon, counts as having no blue.
        if (!(label.getIcon() instanceof ImageIcon)) {
            return false;
        }
        // The image is cast to BufferedImage, so an icon backed by another Image type throws
        // ClassCastException rather than returning false.
        BufferedImage image = (BufferedImage) ((ImageIcon) label.getIcon()).getImage();
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // Only fully opaque pure blue counts (alpha and blue at 255, red and green at 0);
                // a shaded or translucent blue does not.
                if (image.getRGB(x, y) == 0xFF0000FF) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    void selectingANodeShowsItsDetails() throws Exception {
        Gui.settings(dir, "Tharion");
        LiteGui gui = Gui.start();
        parsePrevious(gui, archivedLog());

        DefaultMutableTreeNode rat = encounter(gui, "a rat");
        String parse = select(gui, rat);
        assertTrue(parse.startsWith("a rat [00:02]\nDorwin 100.0\nTharion 60.0\n\nHealing\n"), parse);

        String zonewide = select(gui, encounter(gui, "Zonewide"));
        // Zonewide adds Tharion's 120 and 90 over the two seconds shown: 210 / 2 gives 105.0. Mira
        // dealt no damage but is listed, with her 60 of healing below.
        assertTrue(zonewide.startsWith("Zonewide [00:02]\nTharion 105.0\nDorwin 100.0\nMira 0.0\n\nHealing\nMira 60\n"), zonewide);

        DefaultMutableTreeNode tharion = child(rat, "Tharion");
        String details = select(gui, tharion);
        assertTrue(details.contains("Damage dealt: 120\nDamage taken: 30\nHealing done: 0\n"), details);
        // The Smash hit and the dodged slash make two swings with one hit, so min and max are both
        // the single landed 120.
        assertTrue(details.contains("Melee: hits 1, swings 2, crits 0, min 120, max 120"), details);

        DefaultMutableTreeNode incoming = child(tharion, "Total Incoming Damage");
        assertEquals(Arrays.asList("Bite", "crushing"), children(incoming));
        // The parried Bite counts as an incoming attack of 0 damage, so with the 30 crushing hit
        // the totals are count 2, total 30, average 15.0 and min 0.
        assertTrue(select(gui, incoming).endsWith("Count: 2\nTotal: 30\nAverage: 15.0\nMin: 0\nMax: 30"));
        assertTrue(select(gui, child(incoming, "crushing")).endsWith("Count: 1\nTotal: 30\nAverage: 30.0\nMin: 30\nMax: 30"));
    }

    @Test
    void parsePreviewShowsTheSelectedParseThenTheLiveEncounter() throws Exception {
        Path log = Gui.settings(dir, "Tharion");
        LiteGui gui = Gui.start();
        click(gui, "Parse Preview");
        // With no encounter selected, Parse Preview answers with this message instead of opening a
        // window.
        assertEquals("Select an encounter first.", Gui.message());

        parsePrevious(gui, archivedLog());
        select(gui, encounter(gui, "a rat"));
        click(gui, "Parse Preview");
        ParsePreviewWindow preview = Gui.window(ParsePreviewWindow.class);
        JTextArea text = find(preview, JTextArea.class, a -> true);
        assertTrue(onEdt(() -> text.getText()).startsWith("a rat [00:02]\nDorwin 100.0"));
        assertEquals(WindowConstants.DISPOSE_ON_CLOSE, preview.getDefaultCloseOperation());

        click(gui, "Start Parsing");
        // Lines are appended only once Stop Parsing is enabled, the sign that live parsing has
        // begun.
        waitFor(() -> item(gui, "Stop Parsing").isEnabled());
        append(log, line(T + 100, "YOUR Smash hits a bat for 70 crushing damage."));
        // The preview switches from the selected rat parse to the live encounter; the bat fight
        // has a single line, so it lasts 00:00 and Tharion's rate shows as 0.0.
        waitFor(() -> text.getText().startsWith("a bat [00:00]\nTharion 0.0"));
    }

    @Test
    void avoidanceReportShowsEachCombatantsAvoidance() throws Exception {
        Gui.settings(dir, "Tharion");
        LiteGui gui = Gui.start();
        parsePrevious(gui, archivedLog());
        select(gui, encounter(gui, "a rat"));
        click(gui, "Avoidance Report");
        AvoidanceReportWindow report = Gui.window(AvoidanceReportWindow.class);
        JList list = find(report, JList.class, l -> true);
        JTable table = find(report, JTable.class, t -> true);

        // Tharion faced two attacks, the 30 hit and the parried Bite, so one parry is 50 percent.
        assertEquals(Arrays.asList(Arrays.asList("Parry", "1", "50"), Arrays.asList("Total Attacks Avoided", "1", "50")), rows(list, table, "Tharion"));
        // The rat faced three attacks, Smash, Fireball and the dodged slash, so one dodge is 1 /
        // 3, shown as 33.33.
        assertEquals(Arrays.asList(Arrays.asList("Dodge", "1", "33.33"), Arrays.asList("Total Attacks Avoided", "1", "33.33")), rows(list, table, "a rat"));
        assertTrue(onEdt(() -> hasBlue(find(report, JLabel.class, l -> l.getIcon() != null))));
    }

    /** Clicks the combatant in the report's list and returns the table's rows. */
    static List<List<Object>> rows(JList list, JTable table, String name) {
        return onEdt(() -> {
            for (int x = 0; x < list.getModel().getSize(); x++) {
                // Each list element is cast to Combatant; if several share the name the last stays
                // selected, and if none matches the earlier selection is kept.
                if (((Combatant) list.getModel().getElementAt(x)).getName().equals(name)) {
                    list.setSelectedIndex(x);
                }
            }
            // A single click at (5,5) is dispatched after the selection, and the table's first
            // three columns are read afterwards in the same event-thread task.
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
            List<List<Object>> rows = new ArrayList<List<Object>>();
            for (int r = 0; r < table.getRowCount(); r++) {
                rows.add(Arrays.asList(table.getValueAt(r, 0), table.getValueAt(r, 1), table.getValueAt(r, 2)));
            }
            return rows;
        });
    }

    @Test
    void aListedSpellOpensItsPieChartCountdown() throws Exception {
        Path log = Gui.settings(dir, "Tharion");
        // Vacuum Field gets a 30 s timer and Spell 2 to Spell 5 get 2 s each, all checked.
        StringBuilder spells = new StringBuilder("<Config><SpellTimers><Spell Name=\"Vacuum Field\" Timer=\"30\" Checked=\"true\"/>");
        for (int x = 2; x <= 5; x++) {
            spells.append("<Spell Name=\"Spell " + x + "\" Timer=\"2\" Checked=\"true\"/>");
        }
        // Written relative to the working directory, not to the test's temporary directory.
        Files.writeString(Paths.get("timers.xml"), spells + "</SpellTimers></Config>");
        LiteGui gui = Gui.start();
        click(gui, "Start Parsing");
        waitFor(() -> item(gui, "Stop Parsing").isEnabled());
        append(log, line(T, "a rat's Vacuum Field hits YOU for 25 cold damage."));

        TimerWindow timers = Gui.window(TimerWindow.class);
        assertEquals("Spell Timers", timers.getTitle());
        // The spell hitting YOU brings up the Spell Timers window, and the test waits until one of
        // its charts shows blue.
        waitFor(() -> find(timers, JLabel.class, EncounterScreensTest::hasBlue));

        onEdt(() -> {
            timers.setVisible(false);
            return null;
        });
        // After the window is hidden, the Spell Timers menu item must show it again.
        click(gui, "Spell Timers");
        waitFor(() -> timers.isShowing());

        // the three other charts fill with two-second timers; a fifth spell takes a slot whose
        // timer has run out
        append(log, line(T + 1, "a rat's Spell 2 hits YOU for 25 cold damage."), line(T + 1, "a rat's Spell 3 hits YOU for 25 cold damage."),
                line(T + 1, "a rat's Spell 4 hits YOU for 25 cold damage."));
        waitFor(() -> blueCharts(timers) == 4);
        // Falling from 4 to 1 means the three two-second charts cleared while the 30 s Vacuum
        // Field chart stayed drawn.
        waitFor(() -> blueCharts(timers) == 1);
        // each timer ends a second after it drew its last chart
        Thread.sleep(1500);
        append(log, line(T + 5, "a rat's Spell 5 hits YOU for 25 cold damage."));
        waitFor(() -> blueCharts(timers) == 2);
    }

    static long blueCharts(TimerWindow timers) {
        return Arrays.stream(timers.getContentPane().getComponents()).filter(c -> hasBlue((JLabel) c)).count();
    }

    @Test
    void aPreviousLogGivesEveryEncounterAndTheirZonewideSum() throws Exception {
        Gui.settings(dir, "Tharion");
        LiteGui gui = Gui.start();
        Path file = archivedLog();
        // a fight with no pause of three seconds stays one, however long it lasts
        append(file, line(T + 20, "YOU hit a bat but fail to inflict any damage."),
                line(T + 22, "YOUR Smash hits a bat for 40 crushing damage."),
                line(T + 24, "YOUR Smash hits a bat for 40 crushing damage."));
        parsePrevious(gui, file);

        // The parent of Zonewide is the node holding every encounter of the file.
        DefaultMutableTreeNode zone = (DefaultMutableTreeNode) encounter(gui, "Zonewide").getParent();
        // the first fight of the file, and the one that starts with a heal, are there too
        assertEquals(Arrays.asList("a rat", "a wolf", "Encounter", "a bat", "Zonewide"), children(zone));
        String bat = select(gui, child(child(zone, "a bat"), "Tharion"));
        assertTrue(bat.contains("Unknown: hits 1, swings 1, crits 0, min 0, max 0"), bat);
        assertEquals(Arrays.asList("a rat", "Dorwin", "Tharion"), children(child(zone, "a rat")));
        assertEquals(Arrays.asList("Smash", "slashing"), children(child(child(child(zone, "a rat"), "Tharion"), "Total Outgoing Damage")));
        // The heal-only fight gets the generic name Encounter, with Mira's Minor Heal under her
        // Healing node.
        assertEquals(Arrays.asList("Minor Heal"), children(child(child(child(zone, "Encounter"), "Mira"), "Healing")));

        int sum = 0;
        for (String name : Arrays.asList("a rat", "a wolf", "Encounter", "a bat")) {
            Encounter enc = (Encounter) child(zone, name).getUserObject();
            // A fight with no Tharion adds 0, hence the null check.
            sum += enc.getCombatant("Tharion") == null ? 0 : enc.getCombatant("Tharion").getTotalDamageDealt();
        }
        Encounter zonewide = (Encounter) child(zone, "Zonewide").getUserObject();
        // Rat 120, wolf 90, Encounter 0 and bat 40 + 40 give 290.
        assertEquals(290, sum);
        // Zonewide's total for Tharion must match the sum of the separate encounters.
        assertEquals(sum, zonewide.getCombatant("Tharion").getTotalDamageDealt());
        assertEquals(60, zonewide.getCombatant("Mira").getTotalHealingDone());
    }
}
