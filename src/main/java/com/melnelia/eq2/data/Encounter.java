package com.melnelia.eq2.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The Encounter class organizes combatants into separate encounters.
 *
 *         Encounters have a Main Enemy, Allies, Enemies, a Combatant map,
 *         a startTime, and a last updated time. The map contains only those
 *         Combatants that this Encounter has parsed data from. Each Combatant
 *         contains Attacks.
 * 
 * A zonewide Encounter keeps its own duration, which is grown by adding the
 * durations of other encounters. Any DPS parsing done on this encounter,
 * therefore, will be an AVERAGE DPS for the entire zone session!
 * 
 * In the parsing code, all alliances are determined by assumption. Here's the
 * defaults:
 * <ul>
 * <li>Player self is by default an ally</li>
 * <li>If the player/self attacks a mob or mob attacks player/self, the mob is
 * defaulted as an enemy</li>
 * <li>If the player/self is healed, the healer is defaulted as an ally</li>
 * <li>If an assumed enemy is attacked by a Combatant, that Combatant is
 * assumed to be an ally.</li>
 * <li>If an ally heals, that ally's heal target is assumed as an ally</li>
 * </ul>
 * 
 */
public class Encounter implements Comparator, Serializable {
	static final long serialVersionUID = 5619338131616584255L;

	private Date encounterStarted;

	private Date lastUpdated;

	private Duration zonewideDuration;

	private Combatant mainEnemy;

	/**
	 * These lists hold names as Strings and contains() matches them case-sensitively, while
	 * comparisons against mainCharacter ignore case.
	 */
	private ArrayList enemies, allies;

	private boolean zonewide;

	private HashMap combatants;

	private String zone,mainCharacter;
	
	public Encounter() {
		
	}
	
	/**
	 * Only this constructor creates zonewideDuration, and only it lets a zonewide encounter be
	 * built.
	 */
	public Encounter(long started, String mainCharacter, boolean zonewide) {
		lastUpdated = new Date(started);
		encounterStarted = new Date(started);
		zonewideDuration = new Duration();
		this.zonewide = zonewide;
		enemies = new ArrayList();
		allies = new ArrayList();
		combatants = new HashMap();
		this.mainCharacter = mainCharacter;
	}

	/**
	 * The duration is never stored here; it is computed from encounterStarted and lastUpdated.
	 */
	public Encounter(long started, String mainCharacter, String currentZone) {
		zonewide = false;

		zone = currentZone;
		lastUpdated = new Date(started);
		enemies = new ArrayList();
		allies = new ArrayList();
		this.encounterStarted = new Date(started);
		combatants = new HashMap();
		this.mainCharacter = mainCharacter;
	}

	/**
	 * Parsing constructor that accepts an Attack as an encounter starting point and the
	 * current zone. This attack should start the encounter.
	 * 
	 * 
	 * @param attack
	 * @param mainCharacter - who is playing
	 * @param currentZone
	 * @param propagated - if true, friendName is added to the allies
	 * @param friendName - character to implicitly assume as an ally; who is 'you'?
	 */
	public Encounter(Attack attack, String mainCharacter, String currentZone, boolean propagated, String friendName) {
		zonewide = false;

		zone = currentZone;
		enemies = new ArrayList();
		allies = new ArrayList();

		// encounterStarted and lastUpdated must be set before addAttack, because adding a
		// combatant calls getEncounterDuration, and a heal does not set lastUpdated.
		this.encounterStarted = new Date(attack.getTimeStamp());
		this.lastUpdated = new Date(attack.getTimeStamp());
		combatants = new HashMap();
		this.mainCharacter = mainCharacter;
		addAttack(attack,propagated,friendName);
	}

	/**
	 * Ignored unless this encounter is zonewide.
	 */
	public void setDuration(Duration duration) {
		if (zonewide)
			zonewideDuration = duration;
	}

	/**
	 * Adds to the duration of our zonewide Encounter to take into account the duration of
	 * another Encounter.
	 * 
	 * @param duration
	 */
	public void addToZonewideDuration(Duration duration) {
		zonewideDuration.addDuration(duration);
	}

	/**
	 * Adds the passed encounter to us by adding all of the passed encounter's allies,
	 * enemies and attacks to our own, taking over its zone and adding the given duration.
	 * 
	 * @param enc
	 */
	public void addEncounter(Encounter enc, Duration duration) {
		// Names are merged without duplicates, and the zone is taken over from the merged
		// encounter.
		ArrayList newEnemies = enc.getEnemies();
		ArrayList newAllies = enc.getAllies();
		for (int x = 0; x < newAllies.size(); x++) {
			String ally = (String) newAllies.get(x);
			if (!allies.contains(ally)) {
				allies.add(ally);
			}
		}
		for (int x = 0; x < newEnemies.size(); x++) {
			String ally = (String) newEnemies.get(x);
			if (!enemies.contains(ally)) {
				enemies.add(ally);
			}
		}
		ArrayList newCombatants = enc.getCombatants();

		String newZone = enc.getZone();
		this.zone = newZone;

		// On a zonewide encounter this grows the stored duration. Otherwise it is added to a
		// freshly computed Duration that is not kept.
		getEncounterDuration().addDuration(duration);

		for (int x = 0; x < newCombatants.size(); x++) {

			Combatant c = (Combatant) newCombatants.get(x);
			ArrayList attacks = c.getAttacks();
			for (int y = 0; y < attacks.size(); y++) {
				Attack a = (Attack) attacks.get(y);
				// The merged attacks are replayed with no friend name, so alliances are inferred
				// again and lastUpdated moves to the replayed timestamps.
				addAttack(a, false, null);
			}
		}
	}

	/**
	 * @return a list of names we consider Allies in this Encounter
	 */
	public ArrayList getAllies() {
		return allies;
	}

	/**
	 * Attempts to figure out who the main tank is by examining the swings made by Combatants who are
	 * Allies
	 * 
	 * @return The Combatant who is the main tank
	 */
	public Combatant getAssumedMainTank() {
		// Only allies with at least one recorded swing qualify, and on a tie the first one found
		// wins. With none, an "Unknown" Combatant is returned that is not in the map.
		Combatant rval = null;
		long swings = 0;

		Iterator iter = combatants.keySet().iterator();
		while (iter.hasNext()) {
			String combatantName = (String) iter.next();
			if (allies.contains(combatantName)) {
				Combatant combatant = getCombatant(combatantName);
				long tmp = combatant.getMeleeSwings();
				if (tmp > swings) {
					swings = tmp;
					rval = combatant;
				}
			}
		}
		if (rval == null) {
			rval = new Combatant();
			rval.setName("Unknown");
		}
		return rval;
	}

	/**
	 * Add an attack block for the specified combatant. If this Attack is SelfVSelf, mark it as such.
	 * 
	 * @param attack
	 * @param propagated - if true, friendName is added to the allies
	 * @param friendName - character to implicitly assume as an ally; who is 'you'?
	 */
	public void addAttack(Attack attack, boolean propagated, String friendName) {
		// Heals do not move lastUpdated, so healing alone does not lengthen a non-zonewide
		// encounter.
		if (!attack.isHeal())
			lastUpdated = new Date(attack.getTimeStamp());
		if(propagated && friendName!=null) {
			if(!allies.contains(friendName)) {
				allies.add(friendName);
			}
		}
		String attacker = attack.getAttacker();
		String target = attack.getTarget();

		if(!attacker.equalsIgnoreCase(target)) {
			if (!combatants.containsKey(attacker)) {
				addAttackerCombatant(attack);
			} else {
				Combatant combatant = (Combatant) combatants.get(attacker);
				// The same Attack object is passed to both combatants, so its direction is
				// overwritten: outgoing on the attacker first, then incoming on the target.
				attack.setAttackDirection(Attack.ATTACK_TYPE_OUTGOING);
				combatant.setEncounterDuration(getEncounterDuration());
				combatant.addAttack(attack, zonewide);
				// Re-inserted under getName(), which must match the key it was found under.
				combatants.put(combatant.getName(), combatant);
			}
			if (!combatants.containsKey(target)) {
				if (attack.isHeal()) {
					if(!attack.getAttacker().equalsIgnoreCase(attack.getTarget()))
						attack.setTrueSelf(true);
				}
				addTargetCombatant(attack);
				if (attack.isMelee())
					((Combatant) combatants.get(target)).addMeleeSwing();
			} else {
				Combatant combatant = (Combatant) combatants.get(target);
				attack.setAttackDirection(Attack.ATTACK_TYPE_INCOMING);
				combatant.setEncounterDuration(getEncounterDuration());
				combatant.addAttack(attack, zonewide);
				// Melee swings are counted on the target, so getAssumedMainTank picks the ally hit
				// most often.
				if (attack.isMelee())
					combatant.addMeleeSwing();
				combatants.put(combatant.getName(), combatant);
			}
		} else {
			//attacker and target are the same combatant
			if (!combatants.containsKey(attacker)) {
				addAttackerCombatant(attack);
			} else {
				Combatant combatant = (Combatant) combatants.get(attacker);
				attack.setAttackDirection(Attack.ATTACK_TYPE_SELF);
				combatant.setEncounterDuration(getEncounterDuration());
				combatant.addAttack(attack, zonewide);
				combatants.put(combatant.getName(), combatant);
			}
		}

		// Avoided attacks never change alliances or the main enemy.
		if (!attack.isAvoided()) {
			//enemy assumptions - we'll fix in the UI if there is an issue
			if (!enemies.contains(target) && (mainCharacter.equalsIgnoreCase(attacker) || (friendName!=null && friendName.equalsIgnoreCase(attacker)) )&& !attack.isHeal()) {
				if (!(allies.contains(target)))
					enemies.add(target);
			}
			if ( (mainCharacter.equalsIgnoreCase(target) || (friendName!=null&&friendName.equalsIgnoreCase(target)) )&& !attack.isHeal()) {
				if (!(enemies.contains(attacker)) && !(allies.contains(attacker)))
					enemies.add(attacker);
			}
			// Anyone hitting a known enemy becomes an ally, unless already listed as an enemy.
			if (enemies.contains(target) && !allies.contains(attacker) && !attack.isHeal()) {
				if (!enemies.contains(attacker))
					allies.add(attacker);
			}
			if (!attack.isHeal()) {
				// The main enemy follows the latest non-heal target that is an enemy.
				if (mainEnemy == null || !getMainEnemy().equalsIgnoreCase(target)) {
					if (enemies.contains(target))
						setMainEnemy(target);
				}
			}
			// Heals named "inquisition" never take part in alliance inference. Within the chain
			// only the first matching rule applies.
			if (attack.isHeal() && !attack.getAttackName().equalsIgnoreCase("inquisition")) {
				//alliance assumptions
				if (target.equalsIgnoreCase(mainCharacter) && !allies.contains(attacker)) {
					allies.add(attacker);
				} else if (allies.contains(attacker) && !allies.contains(target) && !enemies.contains(target)) {
					allies.add(target);
				} else if (allies.contains(target) && !allies.contains(attacker) && !enemies.contains(attacker)) {
					allies.add(attacker);
				} else if (attacker.equalsIgnoreCase(mainCharacter)) {
					if (!enemies.contains(target)) {
						allies.add(target);
					}
				}
			}
		}
	}

	long healTotal = 0;
	
	public void debugAttack(Attack attack) {
		System.out.println("Encounter::debugAttack() - " + attack.getAttacker()
				+ " dealt " + attack.getAmountOfAttackDamage() + " damage to "
				+ attack.getTarget() + " with " + attack.getAttackName() + ", "
				+ attack.getAttackType() + " " + attack.getAttackClass()
				+ " damage.");
	}
	
	public boolean isZonewide() {
		return this.zonewide;
	}

	/**
	 * Check to see if the specified Combatant is an ally and return
	 * accordingly. If the Combatant's name contains an &quot;'s&quot; the
	 * method will do a substring to remove the &quot;'s&quot;
	 * 
	 * @param combatantName
	 * @return true if we assume this character is an ally
	 */
	public boolean isAlly(String combatantName) {
		boolean rval = false;
		// Text from the first "'s" onward is dropped, so "Bob's pet" is checked as "Bob".
		if (combatantName.contains("'s"))
			combatantName = combatantName.substring(0, combatantName
					.indexOf("'s"));
		if (combatantName.equalsIgnoreCase(this.mainCharacter)
				|| allies.contains(combatantName)) {
			rval = true;
		} else if (enemies.contains(combatantName)) {
			rval = false;
		}
		return rval;
	}

	//use this when we want to set a title for some reason
	private boolean titleSet = false;
	private String title = null;

	public void setTitle(String title) {
		this.title = title;
		titleSet = true;
	}

	public String toString() {
		String rval = null;
		if (!zonewide) {
			if (titleSet == false) {
				// A set title replaces the main enemy's name; a zonewide encounter is always
				// "Zonewide".
				rval = getMainEnemy();
			} else {
				rval = this.title;
			}
		} else
			rval = "Zonewide";
		return rval;
	}

	public ArrayList getEnemies() {
		return enemies;
	}

	public void setMainEnemy(String mainEnemy) {
		// If the name is not in the map, mainEnemy becomes null and getMainEnemy returns
		// "Encounter".
		Combatant enemy = (Combatant) combatants.get(mainEnemy);
		this.mainEnemy = enemy;
	}

	public String getMainEnemy() {
		String rval = "Encounter";
		try {
			rval = mainEnemy.getName();
		} catch (java.lang.NullPointerException e) {
			rval = "Encounter";
		}
		return rval;
	}
	
	public Combatant getMainEnemyCombatant() {
		return mainEnemy;
	}

	private void addAttackerCombatant(Attack attack) {
		Combatant attacker = new Combatant();
		attacker.setName(attack.getAttacker());
		attacker.addAttack(attack, zonewide);
		attacker.setEncounterDuration(getEncounterDuration());
		combatants.put(attacker.getName(), attacker);
		if (!attack.isHeal())
			lastUpdated = new Date(attack.getTimeStamp());
	}

	private void addTargetCombatant(Attack attack) {
		Combatant target = new Combatant();
		String _target = attack.getTarget();
		// Only the Attack's target is rewritten to mainCharacter; the new combatant keeps the name
		// "you" as its key.
		if(_target.equalsIgnoreCase("you"))
			attack.setTarget(mainCharacter);
		target.setName(_target);
		target.addAttack(attack, zonewide);
		target.setEncounterDuration(getEncounterDuration());
		combatants.put(target.getName(), target);
		lastUpdated = new Date(attack.getTimeStamp());
	}

	/**
	 * @return An ArrayList of all of the combatants in this Encounter
	 */
	public ArrayList<Combatant> getCombatants() {
		ArrayList<Combatant> rval = new ArrayList<Combatant>();
		Iterator iter = combatants.keySet().iterator();
		while(iter.hasNext()) {
			Combatant tmp = (Combatant)combatants.get(iter.next());
			rval.add(tmp);
		}
		return rval;
	}

	/**
	 * @return The Combatant object associated with the specified combatantName
	 */
	public Combatant getCombatant(String combatantName) {
		Combatant rval = (Combatant) combatants.get(combatantName);
		return rval;
	}

	public long getSecondsSinceLastUpdated(LogEvent event) {
		// Whole seconds between lastUpdated and the event, positive when the event is later.
		long sec = lastUpdated.getTime() / 1000;
		long secLog = event.getTimeStamp() / 1000;
		return (secLog - sec);
	}
	
	public void setLastUpdated(long timeStamp) {
		try {
			if(lastUpdated==null) {
				lastUpdated = new Date(timeStamp);
			} else {
				// The existing Date is changed in place, and getLastUpdated hands out that same
				// object.
				lastUpdated.setTime(timeStamp);
				if(this.zonewide)
					System.out.println("zonewide");
			}
		} catch(NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets our zone string
	 * @param zone
	 */
	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getZone() {
		return this.zone;
	}

	public Date getStartAsDate() {
		return encounterStarted;
	}

	public Date getLastUpdated() {
		return lastUpdated;
	}

	public Duration getEncounterDuration() {
		Duration rval = null;
		// Each call builds a new Duration from start to lastUpdated, so changes to the returned
		// object are not kept.
		if (!zonewide) {
			rval = new Duration();
			rval.setDurationStartAsDate(encounterStarted);
			rval.setDurationEndAsDate(lastUpdated);
		} else {
			rval = zonewideDuration;
		}
		return rval;

	}

	/**
	 * Arguments are tree nodes holding Encounters, ordered by lastUpdated ascending. A zonewide
	 * encounter always sorts after the others; if both are zonewide the result is -1.
	 */
	public int compare(Object o1, Object o2) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) o1;
		Encounter e1 = (Encounter) node.getUserObject();
		node = (DefaultMutableTreeNode) o2;
		Encounter e2 = (Encounter) node.getUserObject();

		int rval = 0;
		
		if ((e1.getLastUpdated()).compareTo(e2.getLastUpdated()) > 0) {
			rval = 1;
		} else if ((e1.getLastUpdated()).compareTo(e2.getLastUpdated()) < 0) {
			rval = -1;
		} else {
			rval = 0;
		}
		if (e1.zonewide)
			rval = 1;
		if (e2.zonewide)
			rval = -1;
		return rval;
	}
}
