package com.melnelia.eq2.watchers;

import com.melnelia.eq2.data.DataHandler;
import com.melnelia.eq2.data.Encounter;
import com.melnelia.eq2.data.Line;

import java.io.IOException;

/**
 * EncounterWatcher is ends encounters after they reached the specified wait time of there last update
 * It also allows for the user to force the end of an encounter and for others to refresh the encounter
 * time. As part of this It also manages calling the GUI to draw and update the graphs associated with active encounters
 */
public class EncounterWatcher extends Thread implements Runnable {
	/**
	 * Value checked to see if the encounter is still going
	 */
	private volatile boolean encounterActive = false;
	/**
	 * Value checked to see if the thread is still running
	 */
	private volatile boolean running = false;
	/**
	 * Value checked to see if someone forced the encounter to end
	 */
	private volatile boolean forced = false;
	/**
	 * Parent encounter that this thread is based off of
	 */
	private Encounter parentEncounter;
	/**
	 * Parent that this thread can pass information back to
	 */
	private DataHandler parentHandler;
	/**
	 * Amount of time that needs to elapse without any refreshes in order to end an encounter
	 */
	private int waitTime = 0;
	/**
	 * Amount of ticks that have passed since the last encounter refresh
	 */
	private int count = 0;
	/**
	 * Constructor that sets the objects parent encounter and handler and starts the encounter watcher running
	 * @param parentHandler DataHandler parent that handles all the lines
	 * @param parentEncounter Encounter parent that handles all the lines for this encounter
	 * @param waitTime int time in seconds that is used in waiting for an encounter to end
	 */
	public EncounterWatcher(DataHandler parentHandler, Encounter parentEncounter, int waitTime) {
		// The constructor does not start the thread; the caller must call start().
		running = true;
		encounterActive = true;
		this.waitTime = waitTime;
		this.parentEncounter = parentEncounter;
		this.parentHandler = parentHandler;
	}
	
	/**
	 * Method used to refresh the encounter timer so that the encounter is only eliminated when it either no longer happens(threshold timeout)
	 * or if it is forced(see below)
	 */
	public void refreshEncounter() {
		running = true;
		// Resetting count restarts the idle timeout. It also sets running back to true, which
		// undoes an earlier stopRunning() while the loop is still going.
		count = 0;
		encounterActive = true;
	}
	/**
	 * Method that returns if the encounter is still active(being updated)
	 * @return boolean active state of the encounter
	 */
	public boolean getEncounterActive() {
		return encounterActive;
	}
	
	/**
	 * Method that allows the Threads Encounter to be set
	 * @param parentEncounter New Encounter to parent to attach to the watcher
	 */
	public void setEncounter(Encounter parentEncounter) {
		this.parentEncounter = null;
		this.parentEncounter = parentEncounter;
	}
	
	/**
	 * Stops the current thread from running, does not reset the associated information so this thread can still be used later
	 */
	public void stopRunning() {
		running = false;
	}
	
	/**
	 * Used to force an end to a thread, also will refresh the GUI 
	 */
	public void forceEncounterEnd() {
		// forced is set before the encounter is added here so that run() exits its loop and skips
		// adding it a second time.
		running = false;
		encounterActive = false;
		forced = true;
		
		parentHandler.parent.addEncounter(parentEncounter,-1);
		
		// parseBoolean returns false for a missing property, so data is sent only when sendData is
		// "true" and a commThread exists. Send failures are ignored.
		if (Boolean.parseBoolean(parentHandler.parent.getProgramProperties().getProperty("sendData")) && 
				parentHandler.parent.commThread != null) {
			Line line = new Line("", Line.ENCOUNTER_END);
			line.setCharacter(parentHandler.parent.getMainCharacter());
			line.setServer(parentHandler.parent.getServer());
			try {
				parentHandler.parent.commThread.sendData(line);
			}
			catch (IOException ex) {}
		}
	}
	
	/**
	 * Thread call, runs behind the parentHandler and manages creating and monitoring encounters
	 */
	public void run() {
		//add a null line placeholder after instantiation so that the graph that comes later has a drawspot for this round of encounters
		parentHandler.parent.addPlaceHolder(parentEncounter.getMainEnemy());
		//counter check to make sure run hasnt been stopped, hasnt passed the wait time ans hasnt been forced to end by outside source
		while (count < (waitTime*2) && running && !forced) {
			try {
				if (running) {
					//if receiving new data graph is updated with changes to encounter since last tick
					parentHandler.parent.updateEncounterGraph(parentEncounter);
				}
				// Each tick is 500 ms, so the loop ends after waitTime*2 ticks. For example,
				// waitTime 10 gives 20 ticks, about 10 s with no refresh.
				count++;
				Thread.sleep(500);
			}
			catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
		// The encounter is added only on a natural timeout. stopRunning() or a forced end leaves
		// without adding it here.
		if (running && !forced) {
			parentHandler.parent.addEncounter(parentEncounter,-1);
			try {
				if (Boolean.parseBoolean(parentHandler.parent.getProgramProperties().getProperty("sendData")) && 
				        parentHandler.parent.commThread != null) {
					Line line = new Line("", Line.ENCOUNTER_END);
					line.setCharacter(parentHandler.parent.getMainCharacter());
					line.setServer(parentHandler.parent.getServer());
					parentHandler.parent.commThread.sendData(line);
				}
			}
			catch (IOException ex) {}
		}
		// This runs on every exit path, so getEncounterActive() is false once run() returns.
		encounterActive = false;
	}
}
