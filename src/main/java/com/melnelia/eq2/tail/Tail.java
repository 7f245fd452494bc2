package com.melnelia.eq2.tail;

import com.melnelia.eq2.data.DataHandler;
import com.melnelia.eq2.gui.LiteGui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tails one of the game's log files and hands every new line to a
 * DataHandler for resolving.
 */
public class Tail extends Thread implements Runnable {

    /**
     * Defines what type of log this tail reads.
     */
    public static final int SYSTEM_LOG  = 0;
    public static final int COMBAT_LOG  = 1;
    public static final int GUILDNEWS_LOG = 2;
    public static final int CHAT_LOG    = 3;

    /**
     * While true the reading loop keeps going.
     */
    private volatile boolean running;

    private char[] ch = new char[1];
    private FileInputStream fis = null;
    private BufferedReader br = null;
    public DataHandler dataHandler = null;

    /**
     * The gui that owns this tail.
     */
    private LiteGui parentGui = null;
    private String fileLocation;


    /**
     * The properties for the program.
     */
    private Properties props = null;

    /**
     * The log type, one of the constants above.
     */
    private int logType;

    /**
     * While true no lines are read.
     */
    private volatile boolean paused;

    /**
     * While true the thread waits before it starts reading.
     */
    private volatile boolean waitUntilNotified;

    /**
     * Creates a new Tail for the given log type.
     * @param parentGui the gui that owns this tail
     * @param logType one of the log type constants
     */
    public Tail(LiteGui parentGui, int logType) {
        // The properties are read from parentGui before anything else, so parentGui must not be
        // null here.
        props = parentGui.getProgramProperties();

        this.parentGui = parentGui;

        // Only the system and combat logs get a DataHandler. For guild news and chat logs,
        // dataHandler stays null until setHandler is called, so addDataObject, setParent and
        // requestZoneChange need that call first.
        switch(logType) {
        case SYSTEM_LOG:
            fileLocation = props.getProperty("systemLogPath");
            dataHandler = new DataHandler(this.parentGui, SYSTEM_LOG, this);
            break;
        case COMBAT_LOG:
            // waitUntilNotified is false for every log type. notifyStart only ever clears it, so
            // run() never blocks on it unless it is set to true first.
            this.waitUntilNotified = false;

            this.dataHandler = new DataHandler();
            this.dataHandler.setParentGui(this.parentGui);
            this.dataHandler.setTimerParent(this.parentGui.getTimerWindow());

            // If the combatLogPath property is missing, fileLocation is null and the substring
            // call below throws NullPointerException.
            fileLocation = props.getProperty("combatLogPath");
            this.parentGui.setCombatFileLocation(fileLocation);

            // The file name is the text after the last separator, e.g. "C:\logs\eq2log_x.txt"
            // gives "eq2log_x.txt". With no separator, lastIndexOf is -1, so the whole path is
            // used.
            this.parentGui.setCombatLogFileName(fileLocation.substring(fileLocation.lastIndexOf(File.separator) + 1, fileLocation.length()));
            break;
        case GUILDNEWS_LOG:
            fileLocation = props.getProperty("guildLogPath");
            break;
        case CHAT_LOG:
            fileLocation = props.getProperty("chatLogPath");
            break;
        }
        
        // The switch above uses the parameter, so assigning the field afterwards changes nothing
        // there.
        this.logType = logType;

        running = true;
        paused = false;
    }

    /**
     * Gets the type of log that this object/thread is an instance of
     * @return int representing the log type
     */
    public int getLogType() {
        return logType;
    }

    /**
     * Releases the wait before reading starts.
     */
    public void notifyStart() {
        this.waitUntilNotified = false;
    }

    /**
     * Passes an object on to the data handler's encounter.
     * @param object object being sent
     */
    public void addDataObject(Object object) {
        this.dataHandler.addObjectToEncounter(object);
    }

    /**
     * Sets the parent of this tail and of its data handler.
     * @param parent the LiteGui owning this tail
     */
    public void setParent(LiteGui parent) {
        this.parentGui = parent;

        this.dataHandler.setParentGui(parent);
    }

    /**
     * Sets the location of the file to be tailed and marks the tail as running.
     * @param fileLocation String representing the file location of the log to be parsed
     */
    public void setFileLocation(String fileLocation) {
        this.fileLocation = fileLocation;
        this.running = true;
        // This always updates the combat log file name in the gui, whatever logType this tail has.
        this.parentGui.setCombatLogFileName(this.fileLocation.substring(this.fileLocation.lastIndexOf(File.separator) + 1, this.fileLocation.length()));
    }

    /**
     * Sets the dataHandler for this particular tail
     * @param dataHandler
     */
    public void setHandler(DataHandler dataHandler) {
        this.dataHandler = dataHandler;
    }

    /**
     * Requests a zone change from the data handler
     * @param zone
     */
    public void requestZoneChange(String zone) {
        this.dataHandler.requestZoneChange(zone);
    }

    /**
     * Opens the readers on the log file.  A non-empty log is moved into the
     * archive folder and a new empty one is created; if that move fails,
     * the readers skip to the current EOF instead.
     */
    private void moveToEOF() {
        // This one timestamp is both the archive file suffix and the start of the timing printed
        // below.
        long t = System.currentTimeMillis();
        try {
            this.fis = new FileInputStream(this.fileLocation);

            // A positive available() count is taken to mean the log is non-empty. An empty log, or
            // any log when parsePrevious is set, is just opened where it is.
            if(this.fis.available() > 0 && !Boolean.parseBoolean(this.props.getProperty("parsePrevious"))) {
                // The stream is closed before the rename because an open handle can stop a file
                // from being renamed on Windows.
                this.fis.close();

                File file = new File(this.fileLocation);

                // This is the directory part of the path, separator included, plus "archive", e.g.
                // "C:\logs\combat.txt" gives "C:\logs\archive\".
                File archiveDir = new File(this.fileLocation.substring(0, this.fileLocation.lastIndexOf(File.separator) + 1) + "archive" + File.separator);

                if(!archiveDir.exists()) {
                    // mkdir creates only the last level. The parent exists because the log was
                    // just opened from it.
                    archiveDir.mkdir();
                }

                // Combat logs are archived as "combat.log_<t>" and every other type as
                // "system.log_<t>", e.g. t = 1000 gives "archive\combat.log_1000".
                String newFilePath = this.fileLocation.substring(0, this.fileLocation.lastIndexOf(File.separator) + 1) + "archive" + File.separator + (this.logType == Tail.COMBAT_LOG ? "combat.log" : "system.log") + "_" + t;
                // renameTo reports failure by returning false rather than throwing.
                boolean success = file.renameTo(new File(newFilePath));

                if (!success) {
                    // File could not be archived, so read on from its current end
                    this.parentGui.setArchiveFilePath(this.fileLocation);
                    // The streams are reopened because fis was closed before the rename attempt.
                    this.fis = new FileInputStream(this.fileLocation);
                    this.br = new BufferedReader(new FileReader(this.fileLocation));

                    int avail = this.fis.available();
                    if(avail > 0) {
                        this.br.skip(avail);
                        this.fis.skip(avail);

                        // On a network drive the reader is also drained line by line until
                        // readLine returns null, so it sits at the end.
                        if(this.parentGui.fileLocationIsNetwork()) {
                            System.out.println("Network drive, changing method.");
                            String tmp = null;
                            while((tmp = this.br.readLine()) != null) {
                            }
                        }
                        System.out.println("It took " + (System.currentTimeMillis() - t) + "ms to skip over " + avail + " bytes to the EOF.");
                    }
                }
                else {
                    this.parentGui.setArchiveFilePath(newFilePath);
                    // After a successful rename an empty file is created at the old path, so the
                    // readers below have a file to open.
                    File newFile = new File(this.fileLocation);
                    try {
                        newFile.createNewFile();
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    this.fis = new FileInputStream(this.fileLocation);
                    this.br = new BufferedReader(new FileReader(this.fileLocation));
                }
            }
            else {
                this.fis.close();
                this.fis = new FileInputStream(this.fileLocation);
                this.br = new BufferedReader(new FileReader(this.fileLocation));
            }
        }
        catch (FileNotFoundException ex) {
            // A missing log stops the parse and ends the loop. The error shown is 1 for the combat
            // log and 5 for any other type.
            this.parentGui.stopParse();
            stopRunning();

            if(this.logType == Tail.COMBAT_LOG)
                LiteGui.throwError(1);
            else
                LiteGui.throwError(5);

        }
        catch (IOException ex) {
            ex.printStackTrace();
            this.throwError(5);
        }
    }

    /**
     * Returns this tail.
     * @return Tail this instance
     */
    public Tail getInstance() {
        return this;
    }

    /**
     * Pauses the reading of lines.
     */
    public void pause() {
        this.paused = true;
    }

    /**
     * Resumes the reading of lines.
     */
    public void unPause() {
        this.paused = false;
    }

    /**
     * Begins the parsing for this tail by setting paused & running
     * to false and true respectively.
     */
    public void startParsing() {
        this.paused = false;
        this.running = true;
    }
    
    /**
     * Pauses the tail and ends its reading loop.
     */
    public void stopRunning() {
        this.paused = true;
        this.running = false;
    }

    /**
     * Handles throwing the error into the gui
     * @param error The int representing the error
     */
    public void throwError(int error) {
        this.parentGui.stopParse();
        stopRunning();
        LiteGui.throwError(error);
        this.parentGui.setError(error);
    }

    /**
     * Opens the log, optionally archives what is already in it, and then
     * keeps passing every new non-empty line to the data handler until
     * the tail is stopped.
     */
    public void run() {
        // The readers must be opened before the loop below, which reads through br.
        this.moveToEOF();

        // This polls once a second until notifyStart clears the flag.
        while(waitUntilNotified) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                Logger.getLogger(Tail.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        String line = null;
        try {
                File file = new File(this.fileLocation);
                long previousFileUpdate = file.lastModified();
                long t = System.currentTimeMillis();
                // A missing parsePrevious property parses as false, so by default the existing
                // contents are archived rather than read.
                boolean readFromBeginning = Boolean.parseBoolean(this.props.getProperty("parsePrevious"));
                boolean alreadyParsed = false;
                try {

                    if(!readFromBeginning) {

                        // Here non-combat logs are archived as "chat.log_<t>", not
                        // "system.log_<t>" as in moveToEOF.
                        String newFilePath = this.fileLocation.substring(0, this.fileLocation.lastIndexOf(File.separator) + 1) + "archive" + File.separator + (this.logType == Tail.COMBAT_LOG ? "combat.log" : "chat.log") + "_" + t;

                        File archiveDir = new File(this.fileLocation.substring(0, this.fileLocation.lastIndexOf(File.separator) + 1) + "archive" + File.separator);

                        if(!archiveDir.exists()) {
                            archiveDir.mkdir();
                        }

                        // A zero-length file is left in place, so an empty log is never archived.
                        if(file.length() > 0) {
                            // Don't clear the file if there's nothing in it
                            boolean success = file.renameTo(new File(newFilePath));

                            // Truncate the file and reset it so long as the file's been renamed!
                            if(success) {
                                alreadyParsed = true;

                                // The log is recreated empty at the original path once its
                                // contents have been moved.
                                file = new File(this.fileLocation);
                                file.createNewFile();

                            }
                        }
                    }
                    // An error value of -1 clears any error left in the gui from an earlier run.
                    if(this.parentGui.getError() != -1) {
                        this.parentGui.setError(-1);
                    }
                } catch(NullPointerException e) {
                }

                System.out.println("Tail(" + (this.logType == COMBAT_LOG ? "Combat Log" : "System Log") + ")::run() - Skipping to the EOF took " + (System.currentTimeMillis() - t) + "ms.");

                // The gui is told parsing has started only after the archive step is done, and
                // not when moveToEOF has stopped the tail because the log is missing.
                if (this.running)
                    this.parentGui.startParse();

            // The outer loop checks running once a second, so stopRunning takes effect within
            // about a second once the inner loops return.
            while (this.running) {
                
                // ready() is true only while input is buffered or available. paused is checked
                // only between batches, not inside the readLine loop.
                while (!this.paused && this.br.ready()) {
                    try {
                        // This reads until readLine returns null at the current end of file, then
                        // waits for more data.
                        while((line = this.br.readLine()) != null) {
                            // NUL characters are removed before the empty check, so a line made
                            // only of NULs is dropped.
                            line = line.replaceAll("\0", "");
                            if(!line.equalsIgnoreCase("")) {
                                // sendData is read again for every line. A missing property means
                                // false.
                                dataHandler.addData(line, 
                                        Boolean.parseBoolean(props.getProperty("sendData")), 
                                        false, 
                                        null
                                );
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    Thread.sleep(100);
                }

                Thread.sleep(1000);
            }
            // Both are null when moveToEOF could not open the log.
            if (this.br != null) this.br.close();
            if (this.fis != null) this.fis.close();
        }
        catch (InterruptedException ex) {
            Logger.getLogger(Tail.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch(FileNotFoundException ex) {
            ex.printStackTrace();
            // In run, a missing file always shows error 1, whatever the log type.
            this.throwError(1);
        }
        catch(IOException e) {
            this.throwError(5);
            Logger.getLogger(Tail.class.getName()).log(Level.SEVERE, null, e);
        }
    }
}
