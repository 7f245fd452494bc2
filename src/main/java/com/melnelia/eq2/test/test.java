/*
 * Copies lines into a game log file so that a running tail has new lines to read, and also holds
 * helpers that mirror a source tree into renamed copies. main either calls run directly, which
 * copies a saved parse line by line into the log, or streams a converted file into the log while
 * printing its lines as string fragments. convertJavaToNothing and convertJavaBack are inverse
 * renames, both built on copy. The hour, minute and second fields are only touched by the location
 * constructor.
 */
package com.melnelia.eq2.test;

import com.melnelia.eq2.tail.Tail;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Test helper that writes saved or sample lines into a game log file so
 * that a running tail has something to read.
 */
public class test extends Thread implements Runnable {

      /**
       * Reopened in append mode for each line written and closed right after, so every line
       * reaches the file on its own.
       */
      BufferedWriter bw = null;
    boolean running = true;
    private String logLocation;


    /**
     * Calls stopRunning, which pauses the tail and ends its reading loop so it closes its readers.
     */
    public test(Tail parent) {
        parent.stopRunning();
    }

    /**
     * Field initializers run before this body, so second starts at 1 and becomes 6 here; a
     * rollover only happens once second has reached 55 before the add.
     */
    public test(String location) {
        this.logLocation = location;
        this.second = this.second + 5;

        if(this.second >= 60) {
            this.minute = this.minute + 1;
            this.second = 0;
        }

        if(this.minute >= 60) {
            this.hour = this.hour + 1;
            this.minute = 0;
        }

    }

    /**
     * IOExceptions other than FileNotFoundException leave main through its throws clause.
     */
    public static void main(String[] args) throws IOException {
        boolean convert = false;

        if(convert) {
            convertJavaToNothing();
            System.exit(0);
        }
            
        try {
            boolean timer = false;
            if(!timer) {
                test test = new test("C:\\Documents and Settings\\user01\\My Documents\\Downloads\\eq2log_Tharion.txt");
                // run is called directly rather than through start, so the copy happens on the
                // main thread before main returns.
                test.run();
            }
            else {

                BufferedReader br = new BufferedReader(new FileReader(new File("C:\\tmp\\converted.txt")));
                BufferedWriter bw = new BufferedWriter(new FileWriter("C:\\tmp\\eq2\\eq2log_Tharion.txt", true));

                String line = null;

                long previous = 0;
                while((line = br.readLine()) != null) {
                    // Characters 1 to 10 are the ten digits after the opening bracket; a shorter
                    // line or a non-digit there throws, and that exception is not caught here.
                    long t = Long.parseLong(line.substring(1, 11));

                    previous = t;

                    // A line without a double quote is printed as a Java string fragment, for
                    // example a line L becomes + "\r\nL".
                    if(!line.contains("\"")) {
                        System.out.println(" + \"\\r\\n" + line.trim() + "\"");
                    }
                    
                    // The writer was opened with append set, so lines are added after the file's
                    // current content, each ended with "\n".
                    bw.write(line + "\n");
                }

                bw.close();
                br.close();

            }
            
        }catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reverses convertJavaToNothing: for each subfolder the trailing five characters, "_java" or
     * "_form", are replaced with ".java" or ".form". listFiles returns null when the path is not a
     * readable folder, and the loops then throw.
     */
    public static void convertJavaBack() {
        File f = new File("C:\\Documents and Settings\\devuser\\Desktop\\Code\\LCT\\tmp\\devhome\\personal\\lct");
        File[] dirs = f.listFiles();

        for(int x = 0; x < dirs.length; x++) {
            if(dirs[x].isDirectory()) {
                File[] fs = dirs[x].listFiles();

                String fpath = dirs[x].getPath();

                // Only the first "tmp", the tree's own folder, is replaced; a file name keeps its
                // own "tmp".
                File newPath = new File(fpath.replaceFirst("tmp", "new"));
                // mkdirs creates any missing parent folders as well.
                newPath.mkdirs();

                for(int y = 0; y < fs.length; y++) {
                    try {
                        String path = fs[y].getPath();

                        // Only an "A_form" file is written with the .form suffix.
                        if(!path.endsWith("_form")) {
                            // For "Foo_java" the substring drops "_java" and gives "Foo.java"
                            // under the new tree.
                            File newFile = new File((path.substring(0, path.length() - 5) + ".java").replaceFirst("tmp", "new"));
                            newFile.createNewFile();
                            test.copy(fs[y], newFile);
                            System.out.println((path.substring(0, path.length() - 5) + ".java").replaceFirst("tmp", "new"));
                        }
                        else {
                            File newFile = new File((path.substring(0, path.length() - 5) + ".form").replaceFirst("tmp", "new"));
                            newFile.createNewFile();
                            test.copy(fs[y], newFile);
                            System.out.println((path.substring(0, path.length() - 5) + ".form").replaceFirst("tmp", "new"));
                        }

                    }
                    catch(Exception ex) {
                        // A failure on one file is printed and the loop goes on with the next.
                        ex.printStackTrace();
                    }
                }                
            }
        }
    }

    /**
     * For each subfolder of the source tree a matching folder is made with the first "src" in its
     * path replaced by "tmp", and each file is copied there with its five-character extension
     * renamed.
     */
    public static void convertJavaToNothing() {
        File f = new File("C:\\Documents and Settings\\devuser\\Desktop\\Code\\LCT\\src\\devhome\\personal\\lct");
        File[] dirs = f.listFiles();

        for(int x = 0; x < dirs.length; x++) {
            if(dirs[x].isDirectory()) {
                String fpath = dirs[x].getPath();

                File newPath = new File(fpath.replaceFirst("src", "tmp"));
                newPath.mkdirs();

                File[] fs = dirs[x].listFiles();

                for(int y = 0; y < fs.length; y++) {
                    try {
                        String path = fs[y].getPath();

                        // Any file not ending in ".form" takes the "_java" suffix, so "Foo.java"
                        // becomes "Foo_java"; a file with a shorter extension loses part of its
                        // name too.
                        if(!path.endsWith(".form")) {
                            File newFile = new File((path.substring(0, path.length() - 5) + "_java").replaceFirst("src", "tmp"));
                            newFile.createNewFile();
                            test.copy(fs[y], newFile);
                            System.out.println((path.substring(0, path.length() - 5) + "_java").replaceFirst("src", "tmp"));
                        }
                        else {
                            File newFile = new File((path.substring(0, path.length() - 5) + "_form").replaceFirst("src", "tmp"));
                            newFile.createNewFile();
                            test.copy(fs[y], newFile);
                            System.out.println((path.substring(0, path.length() - 5) + "_form").replaceFirst("src", "tmp"));
                        }

                    }
                    catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Copies in 1024-byte chunks; read returns -1 at the end of the file, which ends the loop.
     */
    static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        // The close calls run only when the whole copy succeeds.
        in.close();
        out.close();
    }



    int hour = 1;
    int minute = 1;
    int second = 1;
    public void run() {

        try {

            // The source is read line by line; NUL characters are removed and empty lines skipped,
            // in the same way as the tail does when reading.
            BufferedReader br = new BufferedReader(new FileReader(new File("C:\\Documents and Settings\\user01\\My Documents\\Downloads\\raid parse.txt")));

            String line = null;

            String prev = null;
            while((line = br.readLine()) != null) {
                line = line.replaceAll("\0", "");
                if(!line.equalsIgnoreCase("")) {

                    this.bw = new BufferedWriter(new FileWriter("C:\\everquest 2\\logs\\Permafrost\\eq2log_Tharion.txt", true));

                    // The ten characters after the opening bracket form the line's time stamp,
                    // which prev tracks from one line to the next.
                    String tmp = line.substring(1, 11);

                    if(prev == null) {
                        prev = tmp;
                        // Lines are ended with "\r\n" here, as in the game's own logs, unlike the
                        // "\n" used in main.
                        bw.write(line + "\r\n");

                    }
                    else {
                        // Whether or not the stamp changed, the line is written the same way; only
                        // prev is updated.
                        if(!prev.equalsIgnoreCase(tmp)) {
                            prev = tmp;
                            bw.write(line + "\r\n");
                        }
                        else {
                            bw.write(line + "\r\n");
                        }
                    }

                    this.bw.close();
                }
            }

            // Ends the whole program once every saved line has been copied.
            System.exit(0);

            this.bw = new BufferedWriter(new FileWriter("C:\\everquest 2\\logs\\Permafrost\\eq2log_Tharion.txt", true));
            int x = 0;
            // x is increased at the top, so passes run for x from 0 to 5, six passes in all, one
            // second apart.
            while(x <= 5) {
                x++;

                long t = System.currentTimeMillis();
                this.bw = new BufferedWriter(new FileWriter("C:\\everquest 2\\logs\\Permafrost\\eq2log_Tharion.txt", true));

                // The first ten digits of the current time in milliseconds are the seconds, so a
                // value such as 1234567890123 gives the prefix (1234567890).
                this.bw.write("(" + (t + "").substring(0 ,10) + ")[Fri May 18 19:31:08 2007] Ecto Malgum tries to crush Ravenna with Ectoplasmic Blast, but Ravenna ripostes.\n");
                this.bw.write("(" + (t + "").substring(0 ,10) + ")[Fri May 18 19:31:08 2007] Ecto Malgum tries to poison YOU with Vacuum Field, but YOU resist.\n");
                this.bw.write("(" + (t + "").substring(0 ,10) + ")[Fri May 18 19:31:08 2007] YOU aoe attack a Naar'Yora scholar but fail to inflict any damage.\n");
                this.bw.write("(" + (t + "").substring(0 ,10) + ")[Fri May 18 19:31:08 2007] YOU try to slash a Blacktalon workshop warden, but a Blacktalon workshop warden blocks the aoe attack.\n");
                this.bw.write("(" + (t + "").substring(0 ,10) + ")[Fri May 18 19:31:08 2007] YOU critically aoe attack a Blacktalon vanquisher but fail to inflict any damage.\n");
                this.bw.write("(" + (t + "").substring(0 ,10) + ")[Fri May 18 19:31:08 2007] a hungry gorg tries to slash YOU, but their aoe attack misses.\n");
                this.bw.write("(" + (t + "").substring(0 ,10) + ")[Fri May 18 19:31:08 2007] a silent sentinel tries to crush Brenn's ball lightning, but their aoe attack misses.\n");
                this.bw.write("(" + (t + "").substring(0 ,10) + ")[Fri May 18 19:31:08 2007] Quillfoot tries to crush a herald of Dar, but their double attack misses.\n");
                this.bw.write("(" + (t + "").substring(0 ,10) + ")[Fri May 18 19:31:08 2007] Dorwin tries to pierce a silent sentinel, but a silent sentinel parries the aoe attack.\n");
                this.bw.write("(" + (t + "").substring(0 ,10) + ")[Fri May 18 19:31:08 2007] YOUR Runic Redemption absorbs 1 point of damage from being done to YOURSELF\n");

                this.bw.close();

                Thread.sleep(1000);

            }

        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        catch(IOException ex) {
            ex.printStackTrace();
        }
    }
}
