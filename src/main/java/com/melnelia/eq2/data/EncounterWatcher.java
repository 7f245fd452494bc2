package com.melnelia.eq2.data;

/**
 * Thread that watches an encounter while it remains active and
 * hands it to the parent after the allotted time unless it is
 * refreshed or stopped.
 * 
 */
public class EncounterWatcher extends Thread implements Runnable {
	
	private boolean encounterActive = false,running = false;
	
	private Encounter parentEncounter;
	
	private DataHandler parentHandler;
	
	private int waitTime = 0,count=0;
		
	public EncounterWatcher(DataHandler parentHandler, Encounter parentEncounter, int waitTime) {
		this.running = true;
		this.encounterActive = true;
		this.waitTime = waitTime; //seconds to wait before killing self off;
		this.parentEncounter = parentEncounter;
		this.parentHandler = parentHandler;
	}
	
	public void refreshEncounter() {
		running = true;
		count = 0;
		encounterActive = true;
	}
	
	public boolean getEncounterActive() {
		return encounterActive;
		
	}
	
	public void setEncounter(Encounter parentEncounter) {
		this.parentEncounter = null;
		this.parentEncounter = parentEncounter;
	}
	
	public void stopRunning() {
		this.running = false;
	}
	
	public void run() {
		parentHandler.parent.addPlaceHolder(parentEncounter.getMainEnemy());
		// Each tick sleeps 500 ms, so waitTime*2 ticks last about waitTime seconds (30 gives 60
		// ticks). refreshEncounter restarts the count.
		while( (count < (waitTime*2)) && running) {
			try {
				if(running) {
					parentHandler.parent.updateEncounterGraph(parentEncounter);
				}
				count++;
				Thread.sleep(500);

			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
		//if the encounter hasn't been taken over, add it.
		if(running)
			parentHandler.parent.addEncounter(parentEncounter,-1);
		encounterActive = false;
	}
}
