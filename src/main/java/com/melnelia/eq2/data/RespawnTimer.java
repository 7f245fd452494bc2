/*
 * Counts a respawn Duration down by one second per second on its own thread and, if a beep was
 * asked for and the count was not stopped, beeps when it reaches zero. toString gives a status
 * label, and compare orders tree nodes carrying timers by combatant name.
 */
package com.melnelia.eq2.data;

import java.awt.Toolkit;
import java.io.Serializable;
import java.util.Comparator;

import javax.swing.tree.DefaultMutableTreeNode;

public class RespawnTimer extends Thread implements Runnable, Serializable, Comparator
{
	static final long serialVersionUID = 7442876267328467882L;

	private String combatantName;
	private String doFileCommandsPath;
	private Duration respawnTimer;
	private Duration totalDuration;
	private boolean running = true;
	private boolean respawnPopup = false;
	private boolean respawnBeep = false;

	private boolean isThrowaway = false;

	public RespawnTimer(String mobName, Duration timer, boolean popup, boolean beep, String doFileCommandsPath)
	{
		this.respawnPopup = popup;
		this.respawnBeep = beep;
		combatantName = mobName;
		respawnTimer = timer;
		
		// totalDuration is a separate Duration holding the starting seconds, so it keeps the full
		// length while the caller's own Duration, stored in respawnTimer, is counted down.
		Duration temp = new Duration();
		temp.setTotalSeconds(timer.getDurationInSeconds());
		
		this.totalDuration = temp;
	}
	
	public RespawnTimer()
	{
	}
	
	public void setThrowaway(boolean b)
	{
		isThrowaway = b;
	}
	
	public boolean isThrowaway()
	{
		return isThrowaway;
	}
	
	public void reset()
	{
		// Stopping ends the countdown loop at its next check; zero makes toString report the
		// combatant as up.
		stopRunning();
		
		respawnTimer.setTotalSeconds(0);
	}

	public Duration getTotalDuration()
	{
		return totalDuration;
	}
	
	public void stopRunning()
	{
		this.running = false;
	}
	
	public long getRemainingTime()
	{
		return respawnTimer.getDurationInSeconds();
	}
	
	@Override
	public void run()
	{
		try
		{
			long dur = respawnTimer.getDurationInSeconds();

			// Each pass writes one fewer second, then sleeps, so 3 seconds gives 2, 1, 0 and ends
			// after about three sleeps. The loop tests respawnTimer, not dur, so zeroing it
			// elsewhere also ends it.
			while ((this.running) && (respawnTimer.getDurationInSeconds() > 0))
			{
				dur--;
				respawnTimer.setTotalSeconds(dur);
				
				Thread.sleep(1000L);
			}
			if (this.running)
			{
				if (this.respawnBeep)
				{
					Toolkit.getDefaultToolkit().beep();
				}
			}
		}
		catch (InterruptedException ex)
		{
			ex.printStackTrace();
		}
	}

	public String getCombatantName()
	{
		return combatantName;
	}

	public String toString()
	{
		String rval = null;
		if (respawnTimer.getDurationInSeconds() > 0)
		{
			rval =  this.combatantName + " - [" + respawnTimer.getDuration() + "] until respawn.";
		}
		else
		{
			rval = this.combatantName + " should be up.";
		}
		return rval;
	}

	public int compare(Object o1, Object o2)
	{
		// Both arguments must be tree nodes whose user objects are RespawnTimers; the result is
		// -1, 0 or 1 by case-insensitive name.
		DefaultMutableTreeNode o = (DefaultMutableTreeNode)o1;
		RespawnTimer r1 = (RespawnTimer)o.getUserObject();

		o = (DefaultMutableTreeNode)o2;
		RespawnTimer r2 = (RespawnTimer)o.getUserObject();

		int rval = 0;

		if (r1.getCombatantName().compareToIgnoreCase(r2.getCombatantName())> 0)
		{
			rval = 1;
		}
		else if (r1.getCombatantName().compareToIgnoreCase(r2.getCombatantName()) < 0)
		{
			rval = -1;
		}
		else
		{
			rval = 0;
		}
		return rval;
	}
}
