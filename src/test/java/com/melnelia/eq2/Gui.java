/*
 * Helpers that let tests drive the program from a test thread as a user would. Setup writes
 * lct.properties and timers.xml into the working directory and appends timed lines to a combat
 * log, and start opens the main window. Every read or change of Swing state then goes through
 * onEdt, and waitFor polls such reads until they give a value or time out. Menu clicks are posted
 * with invokeLater so that a modal dialog they open cannot block the test; message, answer and
 * closeAll then find and close those dialogs and windows. java starts separate JVMs on the test
 * class path for server and tool programs.
 */
package com.melnelia.eq2;

import static org.junit.jupiter.api.Assertions.fail;

import com.melnelia.eq2.gui.LiteGui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Drives the program as a user does: settings files in the working directory, menus, dialogs and
 * the encounter tree.
 */
public final class Gui {

    /** The part of a log line between its time stamp and its message, so messages start at 39. */
    private static final String DATE = "[Tue Nov 14 22:13:20 2023] ";

    private Gui() {
    }

    /**
     * Builds "(seconds)" + DATE + message. A ten-digit count such as 1700000000 gives a
     * 12-character prefix, and DATE adds 27 more, which puts the message at index 39; a count with
     * fewer or more digits shifts it.
     */
    public static String line(long seconds, String message) {
        return "(" + seconds + ")" + DATE + message;
    }

    /**
     * Writes lct.properties and timers.xml into the working directory, pointing combatLogPath at
     * dir/Permafrost/eq2log_&lt;character&gt;.txt, and returns that path to an empty log.
     */
    public static Path settings(Path dir, String character) throws IOException {
        // The log sits in a server folder under dir and is named after the character;
        // LiveParsingTest expects getServer and getMainCharacter to give back these two names.
        Path log = dir.resolve("Permafrost").resolve("eq2log_" + character + ".txt");
        Files.createDirectories(log.getParent());
        // Writing zero bytes in append mode creates an empty log or leaves an existing one
        // untouched, never truncating it.
        Files.write(log, new byte[0], StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        // Both settings files go to the working directory, not to dir, so each call overwrites
        // what an earlier call wrote; a window that needs its own log path has to start before the
        // next call.
        Files.writeString(Paths.get("lct.properties"), "combatLogPath=" + log.toAbsolutePath() + "\nparsePrevious=false\nsendData=false\n"
                + "secondsToWaitToEndEncounter=30\nparsePetDamage=true\ncurrentFile=0\n");
        Files.writeString(Paths.get("timers.xml"), "<Config><SpellTimers>"
                + "<Spell Name=\"Vacuum Field\" Timer=\"30\" Checked=\"true\" DoT=\"false\"/></SpellTimers></Config>");
        return log;
    }

    /**
     * Each line gets a trailing newline, so the next append starts on a fresh line. The log is
     * created if it is missing.
     */
    public static void append(Path log, String... lines) throws IOException {
        Files.writeString(log, String.join("\n", lines) + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** Starts the program through its main and returns its new window. */
    public static LiteGui start() throws Exception {
        // Frames that are already open are recorded so that one left from an earlier start in this
        // JVM is not taken for the new window.
        final List<Frame> before = Arrays.asList(Frame.getFrames());
        LiteGui.main(new String[0]);
        return waitFor(() -> {
            for (Frame f : Frame.getFrames()) {
                // Only a showing frame counts, so a window that is still being built is skipped
                // until it is visible.
                if (f instanceof LiteGui && f.isShowing() && !before.contains(f)) {
                    return (LiteGui) f;
                }
            }
            return null;
        });
    }

    public static <T> T waitFor(Supplier<T> condition) throws InterruptedException {
        return waitFor(condition, 20000);
    }

    /** Polls until condition gives a non-null, non-false value. */
    public static <T> T waitFor(Supplier<T> condition, long timeoutMs) throws InterruptedException {
        // The deadline is wall-clock time. Each pass reads the condition on the event thread and
        // then sleeps 50 ms, so a 2000 ms limit allows about 40 checks.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            T value = onEdt(condition);
            // null and Boolean.FALSE keep the wait going; any other value ends it, so a condition
            // can return either an object or a flag.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        // fail throws JUnit's AssertionFailedError, which is an AssertionError, so the return
        // below is never reached and anyDialog can catch the timeout.
        fail("timed out waiting");
        return null;
    }

    public static <T> T onEdt(Supplier<T> supplier) {
        // On the event thread the supplier runs directly, because invokeAndWait called from that
        // thread throws an Error.
        if (SwingUtilities.isEventDispatchThread()) {
            return supplier.get();
        }
        AtomicReference<T> result = new AtomicReference<T>();
        try {
            // This blocks until the task has run. A supplier exception arrives wrapped in
            // InvocationTargetException, an interrupt arrives as InterruptedException, and both
            // are rethrown unchecked.
            SwingUtilities.invokeAndWait(() -> result.set(supplier.get()));
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return result.get();
    }

    public static JMenuItem item(JFrame frame, String text) {
        // Menus are searched in bar order and items in menu order, and the first exact text match
        // wins. No match raises an AssertionError that names the text.
        for (int m = 0; m < frame.getJMenuBar().getMenuCount(); m++) {
            JMenu menu = frame.getJMenuBar().getMenu(m);
            for (int i = 0; i < menu.getItemCount(); i++) {
                if (menu.getItem(i).getText().equals(text)) {
                    return menu.getItem(i);
                }
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /** Clicks a menu item without waiting, since it may open a modal dialog. */
    public static void click(JFrame frame, String text) {
        JMenuItem item = item(frame, text);
        SwingUtilities.invokeLater(item::doClick);
    }

    /**
     * Searches depth-first in child order. A component is tested before its own children, so an
     * outer match wins over a nested one, and the result is null when nothing matches.
     */
    public static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Takes the first showing window of the type in Window.getWindows order, owned dialogs
     * included.
     */
    public static <T extends Window> T window(Class<T> type) throws InterruptedException {
        return waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            return null;
        });
    }

    /**
     * Waits for any showing dialog that holds a JOptionPane and passes over other dialogs.
     */
    private static JOptionPane pane() throws InterruptedException {
        return waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    JOptionPane pane = find((JDialog) w, JOptionPane.class, p -> true);
                    if (pane != null) {
                        return pane;
                    }
                }
            }
            return null;
        });
    }

    /** Waits for a message dialog, closes it and returns its message. */
    public static String message() throws InterruptedException {
        JOptionPane pane = pane();
        // String.valueOf also reads a message that is not a String.
        String text = String.valueOf(pane.getMessage());
        onEdt(() -> {
            // Setting the value closes a dialog built by JOptionPane, the same as pressing OK.
            pane.setValue(JOptionPane.OK_OPTION);
            return null;
        });
        return text;
    }

    /** True when a message dialog shows within the time. */
    public static boolean anyDialog(long ms) throws InterruptedException {
        try {
            // Any showing JDialog counts, not only message dialogs. A timeout arrives as the
            // AssertionError thrown by fail.
            waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing()), ms);
            return true;
        } catch (AssertionError ex) {
            return false;
        }
    }

    /** Types text into the input dialog that is showing and presses OK. */
    public static void answer(String text) throws InterruptedException {
        JOptionPane pane = pane();
        onEdt(() -> {
            // Filling the first text field and clicking the first OK button run in one
            // event-thread task, so no other event runs between them.
            find(pane, JTextField.class, f -> true).setText(text);
            find(pane, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
            return null;
        });
    }

    public static List<DefaultMutableTreeNode> nodes(LiteGui gui) {
        return onEdt(() -> {
            List<DefaultMutableTreeNode> list = new ArrayList<DefaultMutableTreeNode>();
            // Goes breadth-first: the root comes first, then each level in child order, so node
            // finds the shallowest match.
            Enumeration e = ((DefaultMutableTreeNode) gui.jTree1.getModel().getRoot()).breadthFirstEnumeration();
            while (e.hasMoreElements()) {
                list.add((DefaultMutableTreeNode) e.nextElement());
            }
            return list;
        });
    }

    /** Waits for a tree node whose user object passes the test. */
    public static DefaultMutableTreeNode node(LiteGui gui, Predicate<Object> test) throws InterruptedException {
        // The whole tree is read again on each poll, so a node added after the call is still
        // found; orElse(null) keeps waitFor polling.
        return waitFor(() -> nodes(gui).stream().filter(n -> test.test(n.getUserObject())).findFirst().orElse(null));
    }

    public static List<String> children(DefaultMutableTreeNode node) {
        return onEdt(() -> {
            List<String> list = new ArrayList<String>();
            for (int x = 0; x < node.getChildCount(); x++) {
                list.add(node.getChildAt(x).toString());
            }
            return list;
        });
    }

    /** Selects the node and returns the details shown for it. */
    public static String select(LiteGui gui, DefaultMutableTreeNode node) {
        return onEdt(() -> {
            // Selecting and reading happen in one task, so the text is whatever the selection
            // listeners left in the first JTextArea once setSelectionPath returns.
            gui.jTree1.setSelectionPath(new TreePath(node.getPath()));
            return find(gui, JTextArea.class, a -> true).getText();
        });
    }

    public static String status(LiteGui gui) {
        return onEdt(() -> find(gui, JLabel.class, l -> l.getText().contains(" | ")).getText());
    }

    /** Stops every parser that is still parsing or connected and closes every window. */
    public static void closeAll() {
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                // Stop items are clicked in every main window before any window is disposed.
                for (String stop : Arrays.asList("Stop Parsing", "Disconnect")) {
                    if (w instanceof LiteGui && item((LiteGui) w, stop).isEnabled()) {
                        item((LiteGui) w, stop).doClick();
                    }
                }
            }
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
            return null;
        });
    }

    /** Waits until something listens on the port of this machine. */
    public static void listening(int port) throws InterruptedException {
        waitFor(() -> {
            // A successful connect returns true, and try-with-resources closes the socket at once.
            // A refused connect returns false, so waitFor polls again.
            try (Socket s = new Socket("localhost", port)) {
                return true;
            } catch (IOException ex) {
                return false;
            }
        });
    }

    /** Starts another Java program with this test's class path, in dir. */
    public static Process java(File dir, String... args) throws IOException {
        // Uses the running JVM's launcher and class path, so the child sees the test classes. args
        // begin with the main class or source file.
        List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path")));
        Collections.addAll(command, args);
        // Standard error joins standard output in dir/out.txt, which each start in the same dir
        // replaces.
        return new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
                .redirectOutput(new File(dir, "out.txt")).start();
    }
}
