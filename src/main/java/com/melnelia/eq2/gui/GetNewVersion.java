/*
 * Offers a one-button updater that saves the parent's program properties to lct.properties and
 * then downloads a new program jar on a background thread. DownloadHelper chooses the target file
 * name from the "currentFile" property, hands the download to FileDownload, then sets the parent's
 * restart flag and disposes both the parent and this window. setProgressMax, setProgress and
 * setStatus are public so code outside this class can update the bar and the label. The
 * no-argument constructor and main open the window without a parent, so parentGui, props and
 * urlVersion stay null there.
 */
package com.melnelia.eq2.gui;

import com.melnelia.eq2.util.FileDownload;

import java.awt.Toolkit;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class GetNewVersion extends javax.swing.JFrame {
    
    LiteGui parentGui;
    Properties props;
    /**
     * Version text placed into the name of the jar that DownloadHelper requests.
     */
    String urlVersion;
    
    /** Creates new form GetNewVersion */
    public GetNewVersion(LiteGui parent, boolean startup, String version) {
        setIconImage(Toolkit.getDefaultToolkit().getImage("eq2.png"));
        initComponents();
        
        parentGui = parent;
        props = parent.getProgramProperties();
        urlVersion = version;
        
        // At startup the window is kept above all others.
        if(startup)
            setAlwaysOnTop(true);
    }
    
    /**
     * Passes the check straight to the parent, which must be set, so this fails for a window built
     * with the no-argument constructor.
     */
    public void checkVersion(boolean startup)
    {
        parentGui.checkVersion(startup);
    }
    
    public void setStatus(String status)
    {
        jLabel2.setText(status);
    }

    /**
     * Writes props to lct.properties in the working directory with the header comment "updated";
     * file and I/O errors are only printed, and the caller goes on to start the download
     * regardless.
     */
    private void saveProperties()
    {
        String propFile = "lct.properties";

        try
        {
            FileOutputStream out = new FileOutputStream(propFile);
            props.store(out, "updated");
            out.close();
        }
        catch(FileNotFoundException ex)
        {
            ex.printStackTrace();
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
    }
        
    /**
     * Builds only the components; the parent, properties and version stay null, so the button's
     * handler cannot save or download.
     */
    public GetNewVersion() {
        initComponents();
    }

    private void initComponents() {

        jButton1 = new javax.swing.JButton();
        jProgressBar1 = new javax.swing.JProgressBar();
        jLabel2 = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("LCT Updater");

        jButton1.setText("Download and Restart");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(26, 26, 26)
                .add(jButton1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 141, Short.MAX_VALUE)
                .add(27, 27, 27)
                .add(jLabel2))
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jProgressBar1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 168, Short.MAX_VALUE)
                .add(16, 16, 16))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 13, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jButton1))
                .add(18, 18, 18)
                .add(jProgressBar1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18))
        );
        pack();
    }

    /**
     * Properties are written before the download begins, and the download runs on its own thread
     * so the Swing event thread stays free to repaint progress.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        //Save out properties
        saveProperties();

        DownloadHelper helper = new DownloadHelper(this);
        helper.start();
    }
    
    public class DownloadHelper extends Thread implements Runnable
    {
        GetNewVersion parent;
        
        public DownloadHelper(GetNewVersion parent)
        {
            this.parent = parent;
        }
        
        public void run()
        {
            // The property must hold an integer or parseInt throws and ends the thread; 0 selects
            // LCT1.jar, 1 selects LCT.jar, and any other number is kept as the file name text.
            String currentFile = parent.props.getProperty("currentFile");
            
            switch(Integer.parseInt(currentFile))
            {
                case 0:
                    currentFile = "LCT1.jar";
                    break;
                case 1:
                    currentFile = "LCT.jar";
                    break;
            }
            
            // FileDownload receives this window.
            FileDownload download = new FileDownload(parent);     
            jLabel2.setText("Downloading latest version...");
            //Hit the web and download the file onto the disk
            download.download("http://downloads.example/files/LCT" + urlVersion + ".jar", currentFile);

            //Kick off the new version
            parent.parentGui.setRestart(true);
            // The restart flag is set on the parent before it is disposed, and this window is
            // closed last.
            parent.parentGui.dispose();
            parent.dispose();
        }
    }
    
    //Set the max value of the progress bar
    public void setProgressMax(int max)
    {
        // Painting the string shows the completion percentage on the bar, measured from 0 to max.
        jProgressBar1.setStringPainted(true);
        jProgressBar1.setMinimum(0);
        jProgressBar1.setMaximum(max);
    }
    
    //Set the current progress bar value
    public void setProgress(long progress)
    {
        // The long is narrowed to int because JProgressBar holds int values.
        jProgressBar1.setValue((int) progress);
    }
    
    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        // Opens the parentless window on the Swing event thread.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new GetNewVersion().setVisible(true);
        }
        });
    }

    // Variables declaration - do not modify
    private javax.swing.JButton jButton1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JProgressBar jProgressBar1;
    // End of variables declaration

}
