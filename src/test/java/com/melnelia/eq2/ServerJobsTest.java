/*
 * Ordered tests of the jobs that talk to a server: version checks and the updater, respawn timers
 * over RMI, and character submission over HTTP. Order 1 runs before any server exists. Order 2
 * starts LCTServer as a separate JVM in serverDir, and later tests rely on it through the static
 * fields, so they cannot run on their own. serverVersion rewrites the server's properties file
 * between checks, and web() starts the HTTP process once and points this JVM's proxy settings at
 * it. stopServers ends both processes after the last test.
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
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melnelia.eq2.data.Duration;
import com.melnelia.eq2.data.RespawnTimer;
import com.melnelia.eq2.gui.GetNewVersion;
import com.melnelia.eq2.gui.LiteGui;
import com.melnelia.eq2.gui.SubmitCharacterWindow;
import com.melnelia.eq2.rmi.LCTClient;
import com.melnelia.eq2.rmi.LCTRemote;
import com.melnelia.eq2.rmi.LCTRemoteImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.Naming;
import java.rmi.server.UnicastRemoteObject;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.AbstractButton;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs with no server first, then with LCTServer and the web stand-in started as processes.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServerJobsTest {

    /** LCTServer keeps its files under names built from this, in its working directory. */
    static final String PATH = "C:\\Documents and Settings\\Me\\Desktop\\Code\\LCT\\";

    /**
     * Being static, this folder is shared by every test in the class.
     */
    @TempDir
    static Path dir;
    /**
     * Both stay null until order 2 sets serverDir and web() sets webDir; serverVersion needs
     * serverDir.
     */
    static File serverDir, webDir;
    static Process server, web;

    @BeforeAll
    static void pointAtThisMachine() {
        // Set once, before any test, so every client made in this JVM sees the same host value.
        System.setProperty("lct.rmiHost", "localhost");
    }

    @AfterAll
    static void stopServers() {
        // A process is null when the test that starts it did not run.
        for (Process p : new Process[] {server, web}) {
            if (p != null) {
                p.destroy();
            }
        }
        // Removes the proxy web() set, so later HTTP calls in this JVM go direct.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @AfterEach
    void close() {
        Gui.closeAll();
    }

    static void serverVersion(String version) throws IOException {
        // Written under the PATH-built name inside serverDir. Tests change the version between
        // checks and expect the next check to see it.
        Files.writeString(new File(serverDir, PATH + "lctserver.properties").toPath(), "version=" + version + "\n");
    }

    /** The web stand-in, started once, with Java's proxy settings pointed at it. */
    static File web() throws Exception {
        if (web == null) {
            webDir = dir.resolve("www").toFile();
            webDir.mkdirs();
            // Port 0 takes any free port, which is read and then released for the web process to
            // bind.
            ServerSocket free = new ServerSocket(0);
            int port = free.getLocalPort();
            free.close();
            web = Gui.java(webDir, System.getProperty("basedir") + "/stubs/WebStandIn.java", "" + port, webDir.getPath());
            // The proxy properties are set only after the port accepts connections.
            Gui.listening(port);
            System.setProperty("http.proxyHost", "localhost");
            System.setProperty("http.proxyPort", "" + port);
        }
        return webDir;
    }

    @Test
    @Order(1)
    void withNoServerTheMenuSaysSoAndTheStartStaysSilent() throws Exception {
        Gui.settings(dir, "Tharion");
        LiteGui gui = Gui.start();
        // With no server, starting must not show a dialog within two seconds.
        assertFalse(Gui.anyDialog(2000));
        click(gui, "Check for Updates");
        assertTrue(Gui.message().contains("cannot be reached"));

        click(gui, "Submit Character...");
        SubmitCharacterWindow submit = Gui.window(SubmitCharacterWindow.class);
        // A failed submission must show an error and leave the form open.
        submit(submit, "melnelia");
        assertTrue(Gui.message().contains("could not be submitted"));
        assertTrue(submit.isShowing());
    }

    @Test
    @Order(2)
    void lctServerServesTheVersionAndKeepsItsFilesAndLog() throws Exception {
        serverDir = dir.resolve("server").toFile();
        serverDir.mkdirs();
        serverVersion("2.0");
        // while its log folder cannot be made, the server still runs, and logs once it can
        File logs = new File(serverDir, "logs");
        // A plain file named logs means no logs folder can be created while the server starts.
        Files.writeString(logs.toPath(), "");
        server = Gui.java(serverDir, "com.melnelia.eq2.rmi.LCTServer");
        // Retries getVersion until the server process answers; each failure gives null, so polling
        // goes on for up to 20 seconds.
        assertEquals("2.0", waitFor(() -> {
            try {
                return new LCTClient().getVersion();
            } catch (Exception ex) {
                return null;
            }
        }));
        // Removing the file lets the server make its logs folder on a later request.
        logs.delete();
        assertEquals("2.0", new LCTClient().getVersion());
        assertTrue(new File(serverDir, PATH + "tentativeRespawns.dat").isFile());
        assertTrue(new File(serverDir, PATH + "officialRespawns.dat").isFile());
        // The day's log is named by this JVM's yyyy-MM-dd date. It is waited for because the write
        // may lag behind the reply.
        File log = new File(serverDir, "logs/LCTServer_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
        waitFor(() -> {
            try {
                return Files.readString(log.toPath()).contains("Request made for version.");
            } catch (IOException ex) {
                return false;
            }
        });
    }

    @Test
    @Order(3)
    void aDifferentServerVersionOpensTheUpdaterAndTheSameOneIsTheLatest() throws Exception {
        Gui.settings(dir, "Tharion");
        LiteGui gui = Gui.start();
        // The test expects server version 2.0 to differ from the client's, which opens the updater
        // at start, on top and closed by dispose.
        GetNewVersion updater = Gui.window(GetNewVersion.class);
        assertTrue(updater.isAlwaysOnTop());
        assertEquals(WindowConstants.DISPOSE_ON_CLOSE, updater.getDefaultCloseOperation());
        onEdt(() -> {
            updater.dispose();
            return null;
        });

        // Equal versions give the latest-version message. Going back to 2.0 and checking by hand
        // opens an updater that is not kept on top.
        serverVersion(LiteGui.VERSION);
        click(gui, "Check for Updates");
        assertTrue(Gui.message().contains("is the latest version"));
        serverVersion("2.0");
        click(gui, "Check for Updates");
        assertFalse(Gui.window(GetNewVersion.class).isAlwaysOnTop());
    }

    /** The program the test update holds: it notes in its working directory that it ran. */
    public static class Restarted {
        public static void main(String[] args) throws IOException {
            // The path is relative, so the file lands in the working directory of whatever process
            // runs this.
            Files.writeString(Paths.get("restarted.txt"), "restarted");
        }
    }

    @Test
    @Order(4)
    void theUpdaterDownloadsTheNewJarAndRestartsFromIt() throws Exception {
        byte[] jar = restartedJar();
        // The web process serves the jar as LCT2.0.jar, the name built from the server's version.
        Files.write(new File(web(), "LCT2.0.jar").toPath(), jar);
        // Clears leftovers from earlier runs so the checks below see only this download.
        Files.deleteIfExists(Paths.get("restarted.txt"));
        Files.deleteIfExists(Paths.get("LCT1.jar"));
        Gui.settings(dir, "Tharion");
        LiteGui gui = Gui.start();
        GetNewVersion updater = Gui.window(GetNewVersion.class);

        // Allows every permission but turns System.exit into a SecurityException, so an exit
        // during the restart cannot end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException("the test keeps running");
            }
        });
        try {
            onEdt(() -> {
                find(updater, AbstractButton.class, b -> b.getText().equals("Download and Restart")).doClick();
                return null;
            });
            // restarted.txt appears only once the downloaded jar's main has run.
            waitFor(() -> Files.exists(Paths.get("restarted.txt")));
        } finally {
            // The security manager is removed and the restart flag cleared even if the wait
            // failed.
            System.setSecurityManager(null);
            gui.setRestart(false);
        }
        // The download must be saved as LCT1.jar byte for byte, with the progress bar ending at
        // the jar's full length.
        assertArrayEquals(jar, Files.readAllBytes(Paths.get("LCT1.jar")));
        JProgressBar progress = find(updater, JProgressBar.class, p -> true);
        assertEquals(jar.length, progress.getMaximum());
        assertEquals(jar.length, progress.getValue());
        Properties saved = new Properties();
        saved.load(new FileInputStream("lct.properties"));
        // currentFile is expected to go from 0, as settings wrote it, to 1.
        assertEquals("1", saved.getProperty("currentFile"));
        assertFalse(gui.isDisplayable());
    }

    static byte[] restartedJar() throws IOException {
        File file = dir.resolve("restarted.jar").toFile();
        Manifest manifest = new Manifest();
        // Without Manifest-Version the main attributes, Main-Class among them, are not written.
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, Restarted.class.getName());
        // For the nested class this gives com/melnelia/eq2/ServerJobsTest$Restarted.class.
        String name = Restarted.class.getName().replace('.', '/') + ".class";
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(file), manifest)) {
            out.putNextEntry(new JarEntry(name));
            // The jar holds only this one class, read from the test class path; it needs nothing
            // else to run.
            out.write(Restarted.class.getClassLoader().getResourceAsStream(name).readAllBytes());
        }
        return Files.readAllBytes(file.toPath());
    }

    @Test
    @Order(5)
    void respawnTimersAreShownReportedAndStartedByKills() throws Exception {
        // Matching versions keep the updater from opening at start, as it did in order 3.
        serverVersion(LiteGui.VERSION);
        Path log = Gui.settings(dir, "Tharion");
        LiteGui gui = Gui.start();
        click(gui, "Add Respawn Timer...");
        // Two input dialogs in turn: the timer's name, then its duration.
        answer("a rat");
        answer("0:30");
        // The countdown may already be below 30 seconds, so any 00:2x is also accepted.
        node(gui, o -> o instanceof RespawnTimer && o.toString().matches("a rat - \\[00:(30|2\\d)\\] until respawn\\."));
        // two more players report the same timer
        LCTRemote remote = (LCTRemote) Naming.lookup("rmi://localhost:1099/LCTRemoteServer");
        // Two more distinct clients report the same duration, making three reports with the
        // window's own.
        for (String client : new String[] {"player2", "player3"}) {
            remote.addRespawnTimer(new RespawnTimer("a rat", new Duration("0:30"), false, true, null), client);
        }
        // Polls until the official timers include a rat; a failed call counts as not yet.
        HashMap official = waitFor(() -> {
            try {
                HashMap timers = new LCTClient().getTimers();
                return timers.containsKey("a rat") ? timers : null;
            } catch (Exception ex) {
                return null;
            }
        });
        assertEquals("00:30", ((RespawnTimer) official.get("a rat")).getTotalDuration().getDuration());

        click(gui, "Add Respawn Timer...");
        answer("a wolf");
        // A duration that is not a time gives a message and no timer.
        answer("abc");
        assertTrue(Gui.message().contains("is not a time"));
        click(gui, "Add Respawn Timer...");
        // An empty name is refused with a message before any duration is asked for.
        answer("");
        assertTrue(Gui.message().contains("name"));
        assertFalse(Gui.nodes(gui).stream().anyMatch(n -> n.toString().startsWith("a wolf")));

        // a new start loads the official timers, and a kill starts one
        Gui.closeAll();
        LiteGui next = Gui.start();
        click(next, "Start Parsing");
        waitFor(() -> item(next, "Stop Parsing").isEnabled());
        Thread.sleep(1000);
        append(log, line(1700000000L, "YOU have killed a rat."));
        // The kill line starts the rat timer loaded at this start, counting from 00:.
        node(next, o -> o instanceof RespawnTimer && o.toString().startsWith("a rat - [00:"));
    }

    @Test
    @Order(6)
    void theServerMakesATimerOfficialAtItsThirdReportOfTheSameDuration() throws Exception {
        // Clears saved timers so the instances below start from none.
        for (String name : new String[] {"tentativeRespawns.dat", "officialRespawns.dat"}) {
            Files.deleteIfExists(Paths.get(PATH + name));
        }
        UnicastRemoteObject.unexportObject(new LCTRemoteImpl(), true);
        LCTRemoteImpl remote = new LCTRemoteImpl();
        assertTrue(remote.getTimers().isEmpty());
        // a client counts once
        for (int x = 0; x < 3; x++) {
            // client1's three reports count as one. client2 then reports a different duration and
            // client3 the same 0:30, so 0:30 has two distinct clients and stays unofficial.
            remote.addRespawnTimer(new RespawnTimer("a bat", new Duration("0:30"), false, true, null), "client1");
        }
        remote.addRespawnTimer(new RespawnTimer("a bat", new Duration("0:40"), false, true, null), "client2");
        remote.addRespawnTimer(new RespawnTimer("a bat", new Duration("0:30"), false, true, null), "client3");
        assertNull(remote.getTimers().get("a bat"));
        // Forced unexport stops the object taking remote calls before the next instance is made.
        UnicastRemoteObject.unexportObject(remote, true);

        // the reports are kept when the official file is missing at a restart
        Files.delete(Paths.get(PATH + "officialRespawns.dat"));
        LCTRemoteImpl restarted = new LCTRemoteImpl();
        // client4 is the third distinct client to report 0:30, so the timer becomes official at
        // once.
        restarted.addRespawnTimer(new RespawnTimer("a bat", new Duration("0:30"), false, true, null), "client4");
        assertEquals("00:30", ((RespawnTimer) restarted.getTimers().get("a bat")).getTotalDuration().getDuration());
        UnicastRemoteObject.unexportObject(restarted, true);

        // A fresh instance reads the official timer back from its file.
        LCTRemoteImpl again = new LCTRemoteImpl();
        assertEquals("00:30", ((RespawnTimer) again.getTimers().get("a bat")).getTotalDuration().getDuration());
        UnicastRemoteObject.unexportObject(again, true);
    }

    @Test
    @Order(7)
    void characterSubmissionsReachThePortal() throws Exception {
        // Starts the web process if needed; submissions are expected in a text file in its folder.
        File submissions = new File(web(), "submissions.txt");
        Gui.settings(dir, "Tharion");
        LiteGui gui = Gui.start();
        click(gui, "Submit Character...");
        submit(Gui.window(SubmitCharacterWindow.class), "melnelia");
        assertTrue(Gui.message().contains("successfully submitted Tharion"));
        // The form fields arrive in this order, one submission per line.
        assertTrue(Files.readString(submissions.toPath()).contains("character=Tharion&servername=Permafrost&username=melnelia\n"));

        Gui.closeAll();
        // Started by its own main with no main window, the form submits different character and
        // server values than Tharion's.
        SubmitCharacterWindow.main(new String[0]);
        submit(Gui.window(SubmitCharacterWindow.class), "someone");
        // This only closes the result message.
        Gui.message();
        assertTrue(Files.readString(submissions.toPath()).contains("character=Examplechar&servername=Todbringer&username=someone\n"));
    }

    static void submit(SubmitCharacterWindow window, String user) {
        onEdt(() -> {
            find(window, JTextField.class, f -> true).setText(user);
            return null;
        });
        // The click is posted rather than waited on, because it may open a modal message that
        // Gui.message then closes.
        javax.swing.SwingUtilities.invokeLater(() -> find(window, AbstractButton.class, b -> b.getText().equals("Submit")).doClick());
    }
}
