/*
 * Runs a tracing thread, started when the queue is built, and tells it of each event just before
 * and just after normal dispatch.
 */
package com.melnelia.eq2.debug;

import java.awt.AWTEvent;
import java.awt.EventQueue;

public class TracingEventQueue_1 extends EventQueue
{
	private TracingEventQueueThread tracingThread = new TracingEventQueueThread(500L);

	public TracingEventQueue_1()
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
