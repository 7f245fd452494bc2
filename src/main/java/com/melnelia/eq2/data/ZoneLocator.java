/*
 * Scans the archive log file named by the GUI for channel lines to find the current zone, on a
 * thread its constructor starts. If a zone was found, the GUI is asked to change to it, and the
 * Tail is then told to start. compare separately orders Encounter objects by zone name.
 */
package com.melnelia.eq2.data;

import com.melnelia.eq2.gui.LiteGui;
import com.melnelia.eq2.tail.Tail;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ZoneLocator extends Thread implements Runnable,Comparator
{
	private String fileLocation;
	private LiteGui parentGui;
	private Tail parent;
	
	public ZoneLocator()
	{
		
	}
	
	/**
	 * Starts at once; fileLocation, parentGui and the Tail to notify are set first because run()
	 * reads them.
	 */
	public ZoneLocator(LiteGui parentGui, Tail parent)
	{
		this.fileLocation = parentGui.getArchiveFilePath();
		this.parentGui = parentGui;
		this.parent = parent;
		
		start();
	}
	
	public void run()
	{
		BufferedReader br = null;
		try
		{
			br = new BufferedReader(new FileReader(this.fileLocation));
		}
		catch (FileNotFoundException ex) 
		{
			ex.printStackTrace();
		}

        String line=null;
        String zone = "Unknown";
        char[] ch = new char[1];
        String delin = "Channel: [1. - ";

        FileInputStream fis = null;
        try
        {
        	fis = new FileInputStream(this.fileLocation);
            // available() only sets how many passes the outer loop makes; each pass drops one
            // character, then readLine reads on to the end of the file.
            int available = fis.available();
            if (available > 0)
            {
            	for (int x = 0; x < available; x++)
            	{
                   br.read(ch);
                   while ((line = br.readLine()) != null)
                   {
                       // Strips NUL characters from the line before it is printed and matched.
                       line = line.replaceAll("\000","");
                       System.out.println(line);
                       
                       // the zone name sits between the channel marker and the last " - "
                       if (line.contains(delin))
                       {
                    	   // For example "x Channel: [1. - Zone A - 1]" yields "Zone A"; the last
                    	   // matching line in the file wins.
                    	   zone = line.substring(line.indexOf(delin)+ delin.length(), line.lastIndexOf(" - "));
                       }
                   }
            	}
            }
        }
        catch (IOException ex)
        {
        	ex.printStackTrace();
        }
        finally
        {
        	try
        	{
        		// Both readers were opened on the same file; each is closed here if it was
        		// created.
        		if (fis != null) fis.close();
        		if (br != null) br.close();
        	}
        	catch (IOException ex)
        	{
        		Logger.getLogger(ZoneLocator.class.getName()).log(Level.SEVERE, null, ex);
        	}
        }
        
        System.out.println("ZoneLocator::run() - Zone = " + zone);
        
        // "Unknown" is the starting value, so no request is made when no channel line matched; the
        // Tail is notified either way.
        if (!zone.equalsIgnoreCase("Unknown"))
        {
        	this.parentGui.requestZoneChange(zone);
        }
        parent.notifyStart();
	}

	/**
	 * Orders encounters by zone, ignoring case; equal zones give 0.
	 */
	public int compare(Object o1, Object o2)
	{
		int rval = 0;
		Encounter one = (Encounter)o1;
		Encounter two = (Encounter)o2;
		
		if (one.getZone().compareToIgnoreCase(two.getZone()) > 0)
		{
			rval = 1;
		}
		else if (one.getZone().compareToIgnoreCase(two.getZone()) < 0)
		{
			rval = -1;
		}
		
		return rval;
	}
}
