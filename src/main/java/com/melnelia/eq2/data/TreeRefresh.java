/*
 * Calls the GUI's updateTree on its jTree1 about once a second on its own thread until stopRunning
 * is called.
 */
package com.melnelia.eq2.data;

import com.melnelia.eq2.gui.LiteGui;

public class TreeRefresh extends Thread implements Runnable
{
	private LiteGui parent = null;
	private boolean running = false;
	
	public TreeRefresh(LiteGui p)
	{
		this.parent = p;
	}

	public void stopRunning()
	{
		this.running = false;
	}
	
	public void run()
	{
		// Set here, so a stopRunning call made before start is undone.
		this.running = true;

		try
		{
			while (this.running)
			{
				parent.updateTree(parent.jTree1);

				sleep(1000L);
			}
		}
		catch (InterruptedException ex)
		{
			ex.printStackTrace();
		}
	}
}
