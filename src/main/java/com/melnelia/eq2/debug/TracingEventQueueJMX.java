/*
 * Runs a JMX tracing thread, started when the queue is built, and tells it of each event just
 * before and after normal dispatch.
 */
package com.melnelia.eq2.debug;

import java.awt.AWTEvent;
import java.awt.EventQueue;

public class TracingEventQueueJMX extends EventQueue
{
	private TracingEventQueueThreadJMX tracingThread = new TracingEventQueueThreadJMX(500L);

	public TracingEventQueueJMX()
	{
		this.tracingThread.start();
	}
	
	protected void dispatchEvent(AWTEvent event)
	{
		this.tracingThread.eventDispatched(event);
		super.dispatchEvent(event);
		this.tracingThread.eventProcessed(event);
	}
}
