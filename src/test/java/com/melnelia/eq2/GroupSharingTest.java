/*
 * Checks connecting to a relay server and sharing data in groups between two GUI instances in one
 * JVM, with the relay host set to this machine. The tests run in their Order: the first tries
 * Connect with no relay, then launches the relay as a separate java process, and the later tests
 * rely on that process staying up until all have run. pair connects Tharion and Dorwin, creates
 * and joins a named group and waits until both member lists agree. The tests then cover group
 * errors, an attack relayed from one log to the other parser, and a disconnect.
 */
package com.melnelia.eq2;

import static com.melnelia.eq2.Gui.answer;
import static com.melnelia.eq2.Gui.append;
import static com.melnelia.eq2.Gui.click;
import static com.melnelia.eq2.Gui.find;
import static com.melnelia.eq2.Gui.item;
import static com.melnelia.eq2.Gui.line;
import static com.melnelia.eq2.Gui.node;
import static com.melnelia.eq2.Gui.onEdt;
import static com.melnelia.eq2.Gui.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melnelia.eq2.data.Attack;
import com.melnelia.eq2.data.Combatant;
import com.melnelia.eq2.data.Encounter;
import com.melnelia.eq2.gui.LiteGui;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs with no relay first, then against the relay stand-in started as a process.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GroupSharingTest {

    /**
     * Static, so one directory is shared by every test in the class and by the relay process.
     */
    @TempDir
    static Path dir;
    static Process relay;
    static Path tharionLog, dorwinLog;

    @BeforeAll
    static void pointAtThisMachine() {
        // Set before any GUI starts, so every Connect goes to this machine.
        System.setProperty("lct.commHost", "localhost");
    }

    @AfterAll
    static void stopRelay() {
        // Stays null if startRelay never ran.
        if (relay != null) {
            relay.destroy();
        }
    }

    @AfterEach
    void close() {
        Gui.closeAll();
    }

    static void startRelay() throws Exception {
        // The relay source file is launched as its own java process, given the shared directory.
        relay = Gui.java(dir.toFile(), System.getProperty("basedir") + "/stubs/RelayStandIn.java");
        // The relay's port is checked before the Connect that follows in the first test.
        Gui.listening(13267);
    }

    static LiteGui connected(String character) throws Exception {
        Path log = Gui.settings(dir, character);
        // Only Tharion's log path goes to tharionLog; any other character's path replaces
        // dorwinLog.
        if (character.equals("Tharion")) {
            tharionLog = log;
        } else {
            dorwinLog = log;
        }
        LiteGui gui = Gui.start();
        click(gui, "Connect");
        waitFor(() -> Gui.status(gui).endsWith("| Connected"));
        return gui;
    }

    static List<Object> members(LiteGui gui) {
        return onEdt(() -> {
            // The first JList in the window is taken as the group's member list.
            ListModel model = find(gui, JList.class, l -> true).getModel();
            List<Object> list = new ArrayList<Object>();
            for (int x = 0; x < model.getSize(); x++) {
                list.add(model.getElementAt(x));
            }
            return list;
        });
    }

    static void group(LiteGui gui, String menu, String id) throws Exception {
        click(gui, menu);
        // The group name answers the prompt that the menu item opens.
        answer(id);
    }

    /** Tharion creates the group and Dorwin joins it. */
    static LiteGui[] pair(String id) throws Exception {
        LiteGui tharion = connected("Tharion");
        LiteGui dorwin = connected("Dorwin");
        group(tharion, "Create Group...", id);
        // After creating, Tharion's list must hold only himself; after the join both lists must
        // reach the same order, creator first.
        waitFor(() -> members(tharion).equals(Collections.singletonList("Tharion")));
        group(dorwin, "Join Group...", id);
        waitFor(() -> members(dorwin).equals(Arrays.asList("Tharion", "Dorwin")));
        waitFor(() -> members(tharion).equals(Arrays.asList("Tharion", "Dorwin")));
        return new LiteGui[] {tharion, dorwin};
    }

    @Test
    @Order(1)
    void connectNeedsTheRelayAndThenSendsData() throws Exception {
        Gui.settings(dir, "Tharion");
        LiteGui gui = Gui.start();
        click(gui, "Connect");
        // With no relay running, Connect fails with a message and the status stays Not connected.
        assertTrue(Gui.message().startsWith("Could not connect"));
        assertTrue(Gui.status(gui).endsWith("| Not connected"));

        startRelay();
        click(gui, "Connect");
        waitFor(() -> Gui.status(gui).endsWith("| Connected"));
        // A successful connect sets sendData to "true" and disables Connect.
        assertEquals("true", gui.getProgramProperties().getProperty("sendData"));
        assertFalse(onEdt(() -> item(gui, "Connect").isEnabled()));
    }

    @Test
    @Order(2)
    void membersCreateAndJoinGroups() throws Exception {
        // Each test uses its own group name, since the relay keeps its state between tests and
        // creating an existing name fails, as checked just below.
        LiteGui[] guis = pair("raid1");
        assertTrue(onEdt(() -> find(guis[1], javax.swing.JLabel.class, l -> l.getText().equals("raid1")) != null));

        group(guis[0], "Create Group...", "raid1");
        assertEquals("The group raid1 already exists.", Gui.message());
        group(guis[1], "Join Group...", "nosuch");
        assertEquals("There is no group named nosuch.", Gui.message());
        group(guis[0], "Create Group...", "");
        // An empty name opens no dialog within 1000 and leaves the members unchanged.
        assertFalse(Gui.anyDialog(1000));
        assertEquals(Arrays.asList("Tharion", "Dorwin"), members(guis[0]));
    }

    @Test
    @Order(3)
    void anAttackInOneLogReachesTheOtherParser() throws Exception {
        LiteGui[] guis = pair("raid2");
        for (LiteGui gui : guis) {
            click(gui, "Start Parsing");
            waitFor(() -> item(gui, "Stop Parsing").isEnabled());
        }
        // The live parser reads real clock time, so the line uses the current time in seconds
        // instead of a fixed base.
        long now = System.currentTimeMillis() / 1000;
        append(tharionLog, line(now, "YOUR Smash hits a rat for 120 crushing damage."));

        // Tharion's Smash appears in Dorwin's tree, relayed, inside an encounter that marks
        // Tharion as an ally.
        DefaultMutableTreeNode tharion = node(guis[1], o -> o instanceof Combatant && o.toString().equals("Tharion"));
        Encounter enc = (Encounter) ((DefaultMutableTreeNode) tharion.getParent()).getUserObject();
        assertTrue(enc.isAlly("Tharion"));
        Attack attack = (Attack) ((Combatant) tharion.getUserObject()).getAttacks().get(0);
        assertEquals("Smash", attack.getAttackName());
        assertEquals(120, attack.getAmountOfAttackDamage());
        // Attack timestamps are in milliseconds, so now is scaled by 1000 and allowed 5000 of
        // drift.
        assertTrue(Math.abs(attack.getTimeStamp() - now * 1000) < 5000, "time " + attack.getTimeStamp());
    }

    @Test
    @Order(4)
    void aMemberThatDisconnectsLeavesTheOthersList() throws Exception {
        LiteGui[] guis = pair("raid3");
        click(guis[1], "Disconnect");
        // Dorwin's disconnect removes him from Tharion's list, and his own status returns to Not
        // connected.
        waitFor(() -> members(guis[0]).equals(Collections.singletonList("Tharion")));
        waitFor(() -> Gui.status(guis[1]).endsWith("| Not connected"));
    }
}
