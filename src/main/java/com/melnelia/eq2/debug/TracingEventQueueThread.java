package com.melnelia.eq2.debug;

import java.awt.AWTEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Watches the events that a tracing event queue dispatches and reports on standard output every
 * event that is still being dispatched after the threshold, and how long it took in the end.
 */
public class TracingEventQueueThread extends Thread
{
	private long thresholdMs;
	/** Start time of each event being dispatched. */
	private Map started = new HashMap();
	/** Events already reported as slow. */
	private Set reported = new HashSet();
	/** The thread that dispatches the events. */
	protected Thread dispatchThread;

	public TracingEventQueueThread(long thresholdMs)
	{
		this.thresholdMs = thresholdMs;
		setDaemon(true);
	}

	public synchronized void eventDispatched(AWTEvent event)
	{
		this.dispatchThread = Thread.currentThread();
		this.started.put(event, Long.valueOf(System.currentTimeMillis()));
	}

	public synchronized void eventProcessed(AWTEvent event)
	{
		Long start = (Long) this.started.remove(event);
		if (this.reported.remove(event) && start != null)
		{
			System.out.println("Event " + event.getClass().getName() + " [" + event.getID() + "] took "
					+ (System.currentTimeMillis() - start.longValue()) + " ms on the event thread.");
		}
	}

	/**
	 * Called once for each event that passes the threshold while it is being dispatched.
	 */
	protected void reportSlowEvent(AWTEvent event, long elapsed)
	{
		System.out.println("Event " + event.getClass().getName() + " [" + event.getID() + "] is still being dispatched after "
				+ elapsed + " ms.");
	}

	public void run()
	{
		while (true)
		{
			synchronized (this)
			{
				long now = System.currentTimeMillis();
				Iterator iter = this.started.keySet().iterator();
				while (iter.hasNext())
				{
					AWTEvent event = (AWTEvent) iter.next();
					long elapsed = now - ((Long) this.started.get(event)).longValue();
					if (elapsed > this.thresholdMs && this.reported.add(event))
					{
						reportSlowEvent(event, elapsed);
					}
				}
			}
			try
			{
				sleep(100L);
			}
			catch (InterruptedException ex)
			{
				return;
			}
		}
	}
}
