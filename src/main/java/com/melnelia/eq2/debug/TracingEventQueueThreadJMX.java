package com.melnelia.eq2.debug;

import java.awt.AWTEvent;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;

/**
 * Reports slow events like TracingEventQueueThread and also prints the stack of the event thread
 * at the moment the threshold is passed.
 */
public class TracingEventQueueThreadJMX extends TracingEventQueueThread
{
	public TracingEventQueueThreadJMX(long thresholdMs)
	{
		super(thresholdMs);
	}

	protected void reportSlowEvent(AWTEvent event, long elapsed)
	{
		super.reportSlowEvent(event, elapsed);
		ThreadInfo info = ManagementFactory.getThreadMXBean().getThreadInfo(this.dispatchThread.getId(), Integer.MAX_VALUE);
		if (info != null)
		{
			StackTraceElement[] stack = info.getStackTrace();
			for (int x = 0; x < stack.length; x++)
			{
				System.out.println("\tat " + stack[x]);
			}
		}
	}
}
