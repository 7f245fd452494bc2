/*
 * End-to-end tests that drive the main window through Gui. Each test writes settings and a log
 * into fresh folders, starts a window, clicks menus and appends timed lines. It then waits for the
 * encounter tree, the status label or a dialog to show the parse. The cases cover archiving of
 * earlier log content, zone tracking, parsing previous lines, two windows at once, a missing log,
 * and stopping and resuming. They also run the replay tool as its own JVM and check the tracing
 * event queue's report of a slow event.
 */
package com.melnelia.eq2;

import static com.melnelia.eq2.Gui.append;
import static com.melnelia.eq2.Gui.children;
import static com.melnelia.eq2.Gui.click;
import static com.melnelia.eq2.Gui.item;
import static com.melnelia.eq2.Gui.line;
import static com.melnelia.eq2.Gui.node;
import static com.melnelia.eq2.Gui.nodes;
import static com.melnelia.eq2.Gui.onEdt;
import static com.melnelia.eq2.Gui.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melnelia.eq2.data.AverageNode;
import com.melnelia.eq2.data.Combatant;
import com.melnelia.eq2.data.Encounter;
import com.melnelia.eq2.data.ZoneNode;
import com.melnelia.eq2.debug.TracingEventQueueJMX;
import com.melnelia.eq2.gui.LiteGui;

import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LiveParsingTest {

    /**
     * This is the base second count for line(); tests add offsets so that later lines carry larger
     * counts. As a ten-digit number it keeps each message at index 39.
     */
    static final long T = 1700000000L;

    /**
     * A fresh folder per test holds the logs, while the settings files still go to the shared
     * working directory.
     */
    @TempDir
    Path dir;

    /**
     * Stops parsers and closes every window after each test, so nothing from one test is still
     * open in the next.
     */
    @AfterEach
    void close() {
        Gui.closeAll();
    }

    /**
     * Placeholders are plain strings and fail this check; only a real encounter outside the
     * zonewide one passes.
     */
    static boolean isEncounter(Object o) {
        return o instanceof Encounter && !((Encounter) o).isZonewide();
    }

    static boolean isZonewide(Object o) {
        return o instanceof Encounter && ((Encounter) o).isZonewide();
    }

    @Test
    void startOpensTheMainWindowWithItsMenus() throws Exception {
        LiteGui gui = Gui.start();
        List<String> expected = Arrays.asList("File: Start Parsing, Stop Parsing, Parse Previous Log..., Exit",
                "View: Spell Timers, Parse Preview, Avoidance Report",
                "Tools: Add Respawn Timer..., Check for Updates, Submit Character...",
                "Group: Connect, Create Group..., Join Group..., Disconnect");
        // Checks the first four menus in bar order. The first item is joined with a space and
        // later ones with a comma and a space, giving "Menu: first, second" for comparison.
        for (int m = 0; m < 4; m++) {
            JMenu menu = gui.getJMenuBar().getMenu(m);
            StringBuilder text = new StringBuilder(menu.getText() + ":");
            assertNotEquals(0, menu.getMnemonic());
            for (int i = 0; i < menu.getItemCount(); i++) {
                text.append(i == 0 ? " " : ", ").append(menu.getItem(i).getText());
                // The item's text is the failure message, so a missing mnemonic names its item.
                assertNotEquals(0, menu.getItem(i).getMnemonic(), menu.getItem(i).getText());
            }
            assertEquals(expected.get(m), text.toString());
        }
    }

    @Test
    void liveLinesBecomeAnEncounterMergedIntoTheZonewide() throws Exception {
        // settings writes parsePrevious=false, so the line already in the log is expected to be
        // moved aside, not parsed.
        Path log = Gui.settings(dir, "Tharion");
        append(log, line(T - 100, "earlier content"));
        LiteGui gui = Gui.start();
        assertEquals("Tharion", gui.getMainCharacter());
        assertEquals("Permafrost", gui.getServer());

        click(gui, "Start Parsing");
        waitFor(() -> item(gui, "Stop Parsing").isEnabled());
        // Expects exactly one archive file beside the log that holds the earlier line, and an
        // emptied live log, before any new line is written.
        File[] archived = log.getParent().resolve("archive").toFile().listFiles();
        assertEquals(1, archived.length);
        assertTrue(Files.readString(archived[0].toPath()).contains("earlier content"));
        assertEquals(0, Files.size(log));

        // Three lines, one second apart: Tharion's hit, a hit on Tharion and a hit by Dorwin.
        append(log, line(T, "YOUR Smash hits a rat for 120 crushing damage."),
                line(T + 1, "a rat hits YOU for 30 crushing damage."),
                line(T + 2, "Dorwin's Fireball hits a rat for 200 heat damage."));

        // a placeholder and a live graph first
        node(gui, o -> "a rat".equals(o));
        // A label with an icon is taken as the live graph.
        assertTrue(waitFor(() -> Gui.find(gui, JLabel.class, l -> l.getIcon() != null) != null));

        DefaultMutableTreeNode encounter = node(gui, LiveParsingTest::isEncounter);
        assertEquals("a rat", encounter.toString());
        // Tharion is the third child in this order, which is why getChildAt(2) is his node.
        assertEquals(Arrays.asList("a rat", "Dorwin", "Tharion"), children(encounter));
        DefaultMutableTreeNode tharion = (DefaultMutableTreeNode) encounter.getChildAt(2);
        assertEquals(Arrays.asList("Total Outgoing Damage", "Total Incoming Damage", "Healing"), children(tharion));
        // His outgoing node lists his one ability, and his incoming node lists the damage type of
        // the hit he took.
        assertEquals(Arrays.asList("Smash"), children((DefaultMutableTreeNode) tharion.getChildAt(0)));
        assertEquals(Arrays.asList("crushing"), children((DefaultMutableTreeNode) tharion.getChildAt(1)));
        // One attack map for the one Smash hit.
        assertEquals(1, ((AverageNode) ((DefaultMutableTreeNode) tharion.getChildAt(0)).getUserObject()).getAttackHashMaps().size());

        // The encounter's parent is its zone node, and the zone's last child is the zonewide
        // encounter.
        DefaultMutableTreeNode zone = (DefaultMutableTreeNode) encounter.getParent();
        DefaultMutableTreeNode zonewide = (DefaultMutableTreeNode) zone.getLastChild();
        assertTrue(isZonewide(zonewide.getUserObject()));
        assertEquals(Arrays.asList("a rat", "Dorwin", "Tharion"), children(zonewide));
        // Tharion's zonewide total equals his single 120-point Smash.
        assertEquals(120, ((Combatant) ((DefaultMutableTreeNode) zonewide.getChildAt(2)).getUserObject()).getTotalDamageDealt());
        // Once the real encounter exists, the string placeholder must be gone from the whole tree.
        assertFalse(nodes(gui).stream().anyMatch(n -> "a rat".equals(n.getUserObject())), "placeholder left");
    }

    @Test
    void zonesComeFromTheArchivedLogAndFromEnteredLines() throws Exception {
        Path log = Gui.settings(dir, "Tharion");
        // A channel join line that names a zone and carries a NUL character. With parsePrevious
        // off it is archived, so the zone has to come from the archive.
        append(log, line(T - 10, "You have joined 'Level_20-29'\0 Channel: [1. - Antonica - Level_20-29]"));
        LiteGui gui = Gui.start();
        click(gui, "Start Parsing");

        node(gui, o -> o instanceof ZoneNode && o.toString().equals("Antonica"));
        assertEquals("Antonica", gui.getCurrentZone());
        // The status label must name the zone too.
        assertTrue(Gui.status(gui).contains("Antonica"));

        // a zone change in the middle of a fight stops its watcher, so its placeholder goes
        append(log, line(T, "YOUR Smash hits a rat for 120 crushing damage."));
        // The placeholder's parent is the Antonica zone node, kept so the test can check that it
        // empties after the zone change.
        DefaultMutableTreeNode antonica = (DefaultMutableTreeNode) node(gui, o -> "a rat".equals(o)).getParent();
        append(log, line(T + 1, "You have entered Qeynos Harbor."));
        DefaultMutableTreeNode harbor = node(gui, o -> o instanceof ZoneNode && o.toString().equals("Qeynos Harbor"));
        assertEquals("Qeynos Harbor", gui.getCurrentZone());
        // The fight started in Antonica is gone from it once the new zone is entered.
        assertEquals(Arrays.asList(), children(antonica));

        Thread.sleep(1000);
        append(log, line(T + 3, "YOUR Smash hits a wolf for 80 crushing damage."));
        DefaultMutableTreeNode wolf = node(gui, o -> isEncounter(o) && o.toString().equals("a wolf"));
        assertEquals(harbor, wolf.getParent());
        // The new zone holds the new encounter followed by its zonewide node.
        assertEquals(Arrays.asList("a wolf", "Zonewide"), children(harbor));
        assertEquals(Arrays.asList(), children(antonica));
    }

    @Test
    void withParsePreviousTheLinesAlreadyInTheLogAreParsed() throws Exception {
        Path log = Gui.settings(dir, "Tharion");
        Path settings = Paths.get("lct.properties");
        // Only parsePrevious is flipped, in the file settings wrote, before the window starts and
        // reads it.
        Files.writeString(settings, Files.readString(settings).replace("parsePrevious=false", "parsePrevious=true"));
        append(log, line(T, "YOUR Smash hits a rat for 120 crushing damage."));
        LiteGui gui = Gui.start();
        click(gui, "Start Parsing");
        assertEquals("a rat", node(gui, LiveParsingTest::isEncounter).toString());
        // With parsePrevious on nothing is archived, so no archive folder is made.
        assertFalse(Files.exists(log.getParent().resolve("archive")));
    }

    @Test
    void twoWindowsEachKeepTheirOwnEncounter() throws Exception {
        // Each settings call overwrites the shared lct.properties, so each window starts right
        // after its own settings and before the next call rewrites them.
        Path tharionLog = Gui.settings(dir.resolve("a"), "Tharion");
        LiteGui tharion = Gui.start();
        Path miraLog = Gui.settings(dir.resolve("b"), "Mira");
        LiteGui mira = Gui.start();
        for (LiteGui gui : new LiteGui[] {tharion, mira}) {
            click(gui, "Start Parsing");
            waitFor(() -> item(gui, "Stop Parsing").isEnabled());
        }
        append(tharionLog, line(T, "YOUR Smash hits a rat for 120 crushing damage."));
        // Waits for Tharion's placeholder before writing Mira's line, so the first window has
        // already taken its own line.
        node(tharion, o -> "a rat".equals(o));
        append(miraLog, line(T, "YOUR Smash hits a wolf for 80 crushing damage."));
        // Each window shows only the target from its own log.
        assertEquals("a rat", node(tharion, LiveParsingTest::isEncounter).toString());
        assertEquals("a wolf", node(mira, LiveParsingTest::isEncounter).toString());
    }

    @Test
    void aMissingCombatLogGivesAMessageAndParsingStaysStopped() throws Exception {
        // The settings name a log that is then deleted, so Start Parsing finds no file.
        Files.delete(Gui.settings(dir, "Nobody"));
        LiteGui gui = Gui.start();
        click(gui, "Start Parsing");
        assertTrue(Gui.message().contains("not found"));
        // Waiting 1.5 s lets a late switch to parsing show before the menu checks.
        Thread.sleep(1500);
        assertTrue(onEdt(() -> item(gui, "Start Parsing").isEnabled()));
        assertFalse(onEdt(() -> item(gui, "Stop Parsing").isEnabled()));
        assertTrue(Gui.status(gui).contains("Stopped"));
    }

    @Test
    void stopParsingStopsReadingAndStartResumesOnNewLines() throws Exception {
        Path log = Gui.settings(dir, "Tharion");
        LiteGui gui = Gui.start();
        click(gui, "Start Parsing");
        waitFor(() -> item(gui, "Stop Parsing").isEnabled());
        append(log, line(T, "YOUR Smash hits a rat for 120 crushing damage."));
        // Matches a node whose text is the target's name, whether placeholder or encounter.
        node(gui, o -> "a rat".equals(o.toString()));

        click(gui, "Stop Parsing");
        waitFor(() -> item(gui, "Start Parsing").isEnabled());
        // the tail sees the stop within its one-second poll
        Thread.sleep(2000);
        append(log, line(T + 20, "YOUR Smash hits a wolf for 80 crushing damage."));
        // Allows more than two one-second polls, in which the wolf line would have been read if
        // reading had not stopped.
        Thread.sleep(2500);
        assertFalse(nodes(gui).stream().anyMatch(n -> n.toString().equals("a wolf")));

        click(gui, "Start Parsing");
        waitFor(() -> item(gui, "Stop Parsing").isEnabled());
        // After the restart only newly appended lines are expected: the bat appears, and the wolf
        // line written while stopped stays unparsed.
        append(log, line(T + 40, "YOUR Smash hits a bat for 70 crushing damage."));
        node(gui, o -> "a bat".equals(o.toString()));
        assertFalse(nodes(gui).stream().anyMatch(n -> n.toString().equals("a wolf")));
    }

    @Test
    void theReplayToolAppendsTheSavedParseToTheGameLog() throws Exception {
        // A saved parse with an empty line inside. The expected output keeps the three log lines
        // and drops the empty one.
        List<String> saved = Arrays.asList(line(T, "YOUR Smash hits a rat for 120 crushing damage."), "",
                line(T, "a rat hits YOU for 30 crushing damage."), line(T + 1, "Dorwin's Fireball hits a rat for 200 heat damage."));
        // The Windows-style name is resolved against dir, which is also the replay process's
        // working directory.
        Files.write(dir.resolve("C:\\Documents and Settings\\user01\\My Documents\\Downloads\\raid parse.txt"), saved);
        // Runs the replay program as its own JVM in dir and requires exit code zero.
        Process replay = Gui.java(dir.toFile(), "com.melnelia.eq2.test.test");
        assertEquals(0, replay.waitFor());
        // Every kept line ends with \r\n in the game log, the last one included.
        assertEquals(saved.get(0) + "\r\n" + saved.get(2) + "\r\n" + saved.get(3) + "\r\n",
                Files.readString(dir.resolve("C:\\everquest 2\\logs\\Permafrost\\eq2log_Tharion.txt")));
    }

    /** Exposes pop() so the test can take the tracing queue off again. */
    static class Queue extends TracingEventQueueJMX {
        /**
         * pop is protected in EventQueue; calling it puts back the queue that was in place before
         * push.
         */
        void remove() {
            pop();
        }
    }

    @Test
    void theTracingThreadReportsASlowEventWithTheEventThreadsStack() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        Queue queue = new Queue();
        // From here every event passes through the tracing queue until remove.
        Toolkit.getDefaultToolkit().getSystemEventQueue().push(queue);
        // Autoflush makes println output reach the buffer at once.
        System.setOut(new PrintStream(captured, true));
        try {
            // Holds the event thread for 900 ms, long enough to be reported while still running.
            SwingUtilities.invokeAndWait(() -> {
                try {
                    Thread.sleep(900);
                } catch (InterruptedException ex) {
                }
            });
            // the slow event is reported as processed once its dispatch has returned
            SwingUtilities.invokeAndWait(() -> {
            });
        } finally {
            // Output and the normal queue are restored even when a dispatch fails, so later tests
            // are not affected.
            System.setOut(out);
            queue.remove();
        }
        String report = captured.toString();
        assertTrue(report.contains("is still being dispatched after"), report);
        // Accepts a reported time from 900 to 1999 ms: three digits starting with 9, or four
        // starting with 1.
        assertTrue(report.matches("(?s).*took (9\\d\\d|1\\d\\d\\d) ms.*"), report);
        // Requires a stack frame line for Thread.sleep; \S* allows a module prefix before
        // java.lang.
        assertTrue(report.matches("(?s).*\tat \\S*java.lang.Thread.sleep.*"), report);
    }
}
