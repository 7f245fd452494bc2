package com.melnelia.eq2.watchers;

import com.melnelia.eq2.data.DataHandler;

/**
 * ExclusionWatcher keeps an ability in the exclusion period of its DataHandler
 * for 12 seconds and then removes it from there.
 */
public class ExclusionWatcher extends Thread implements Runnable {
	/**
	 * Reference to the calling dataHandler
	 */
	private DataHandler parent = null;
	/**
	 * Name of attack being excluded
	 */
	private String attackName = null;
	/**
	 * Constructor that takes in a parent(the datahandler) and an attack name to pass back, assigns then starts the thread
	 * @param parent DataHandler that is the parent of this thread
	 * @param attackName String that is the attackName to exclude
	 */
	public ExclusionWatcher(DataHandler parent, String attackName) {
		this.parent = parent;
		this.attackName = attackName;
		// The thread starts itself; calling start() again throws IllegalThreadStateException.
		start();
	}
	/**
	 * Thread method that waits for 12 seconds and then removes this attack from the exclusion period
	 */
	public void run() {
		try { sleep(12000); }
		catch (InterruptedException ex) { ex.printStackTrace(); }
		
		// This also runs after an interrupt, so an interrupted watcher removes the attack before
		// the 12 s have passed.
		parent.removeFromExclusionPeriod(attackName);
	}
}
