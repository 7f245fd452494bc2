package com.melnelia.eq2.util;

import com.melnelia.eq2.gui.GetNewVersion;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a file for the updater window, reporting its size, the bytes read so far and the
 * outcome to that window.
 */
public class FileDownload {

    private GetNewVersion parent;

    public FileDownload(GetNewVersion parent) {
        this.parent = parent;
    }

    /**
     * Saves the document at url into file, replacing what was there.
     * @param url the address to download
     * @param file the local file name to write
     */
    public void download(String url, String file) {
        InputStream in = null;
        OutputStream out = null;
        try {
            URLConnection connection = new URL(url).openConnection();
            parent.setProgressMax(connection.getContentLength());
            in = connection.getInputStream();
            out = new FileOutputStream(file);

            byte[] buf = new byte[4096];
            long total = 0;
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                total += len;
                parent.setProgress(total);
            }
            parent.setStatus("Download complete.");
        } catch (IOException ex) {
            ex.printStackTrace();
            parent.setStatus("Download failed: " + ex.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
            }
        }
    }
}
