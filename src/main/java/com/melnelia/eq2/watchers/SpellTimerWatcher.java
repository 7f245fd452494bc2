package com.melnelia.eq2.watchers;

import com.melnelia.eq2.gui.TimerWindow;

/**
 * SpellTimerWatcher is basically slave thread to its created parent, is assigned a spell name from the
 * spell object it is apart of then when the user creates the timer on the spell this thread is started on
 * its parent.  It then ticks off the timer once a second, updating the timer graph of its parent.
 */
public class SpellTimerWatcher extends Thread implements Runnable{
	/**
	 * variable that is checked to see if it is still ticking a timer or not
	 */
	private volatile boolean interrupted = true;
	/**
	 * delay time from originally created spell
	 */
	private double delay;
	/**
	 * multiplier associated with the timer length
	 */
	private double mult;
	/**
	 * this values position in the spell count array of the parent
	 */
	private int spellCountPosition;
	/**
	 * name of the spell
	 */
	private String spellName;
	/**
	 * object that experience this timer is apart of and called when updated
	 */
	private TimerWindow parent;
	/**
	 * Constructor for this Thread that takes in the delay, spell name, parent, spot in the parents count array and a multiplier
	 * @param delay duration of the spell length
	 * @param spellName name of the spell
	 * @param parent parent(timer window) that provides this thread information
	 * @param spellCountPosition the position in the parents array that it is associated with
	 * @param mult multiplier associated with the length of the timer
	 */
	public SpellTimerWatcher(double delay, String spellName, TimerWindow parent, int spellCountPosition, double mult) {
		this.mult = mult;
		this.spellCountPosition = spellCountPosition;
		// This is cleared before start(), so the loop in run() begins ticking immediately.
		interrupted = false;
		this.spellName = spellName;
		this.delay = delay;
		this.parent = parent;
		// The thread starts itself; callers must not call start() again.
		start();
	}

	/**
	 * Method that stops the current running thread by ending its timer loop
	 */
	public void stopRunning() {
		interrupted = true;
	}
        
        /**
         * Method used to return the position of the spell being watched by this thread in the parents array
         * @return integer that is the initial position in the parents array that this thread is watching
         */
        public int getSpellCountPosition() {
        	return spellCountPosition;
        }
        /**
         * Method used to return teh parent of this object
         * @return a TimerWindow parent object
         */
        public TimerWindow getParent() {
        	return parent;
        }
        /**
         * Method used to return the name of the spell being handled by this thread
         * @return name of spell
         */
        public String getSpellName() {
        	return spellName;
        }
        /**
         * Method used to return the delay associated with this spellTimerWatcher
         * @return double for the delay of the spell
         */
        public double getDelay() {
        	return delay;
        }
        
        public double getMultiplier() {
        	return mult;
        }
	/**
	 * Method that runs this thread while it hasnt been interrupted for the length of time associated
	 * with its spell, calling the createTimerGraph method of the timer window parent every second;
	 * the timer is marked as swiped when the multiplier is greater than 1
	 */
	public void run() {
		// count is the remaining time in seconds. For delay 30 and mult 1.5 it starts at 45.0 and
		// the graph is drawn for 45, 44, ..., 0, which is 46 calls over about 46 s. A fractional
		// start such as 2.5 draws 2.5, 1.5 and 0.5, then stops at -0.5.
		double count = (delay  * mult);
		boolean swiped = false;
		// The timer is marked swiped only when mult is strictly greater than 1.
		if(mult > 1) swiped = true;
		// stopRunning() is seen only at this check, so up to one more second can pass after the
		// last drawn tick.
		while (!interrupted && count >= 0) {
			parent.createTimerGraph(spellName, count, (delay*mult),  spellCountPosition, swiped);
			try {
				// The count drops by one per pass whether or not the sleep completed, so an
				// interrupt shortens the timer.
				Thread.sleep(1000);
			}
			catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			count--;
		}
	}
}
