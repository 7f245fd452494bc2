package com.melnelia.eq2.data;

/**
 * An event read from a game log; Encounter measures its time against the encounter's last update.
 */
public abstract class LogEvent {

	/**
	 * @return the time of the event in milliseconds
	 */
	public abstract long getTimeStamp();
}
