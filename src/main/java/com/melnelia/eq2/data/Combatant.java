/*
 * Accumulates combat statistics for one participant from a stream of Attack records. Each new
 * attack passed to addAttack is checked against the attacks list. It is then filed into one of
 * three grouping maps by its direction relative to this combatant. Finally it is folded into
 * running totals: healing done, damage dealt or taken split into melee, non-melee and unknown, and
 * hit, swing, crit and min/max counters per category. The own Duration is widened by each attack's
 * timestamp, so getDPS reflects damage over this combatant's active span, while getExtendedDPS
 * divides by an encounter-wide Duration that must be supplied first. Instances also act as a
 * Comparator that orders combatants by descending extended DPS.
 */
package com.melnelia.eq2.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class Combatant implements Comparator, Serializable {

	/**
	 * Fixed serialization id, so saved instances stay readable as long as the field layout still
	 * matches.
	 */
	static final long serialVersionUID = 910113719800965776L;
	
	/**
	 * Every attack accepted so far. addAttack tests membership here with contains, so Attack's
	 * equality decides what counts as a duplicate, and each check is a linear scan.
	 */
	private ArrayList attacks;
	
	/**
	 * Keyed by an attack's string form. Each value is an AttackHashMap that maps that string to
	 * the list of matching Attack instances, plus the group's direction, type and class.
	 */
	private HashMap incomingAttackHash;
	
	private HashMap outgoingAttackHash;
	
	private HashMap selfAttackHash;

	/**
	 * Written by setTraumaticSwiped; lastSwiper remembers who applied the swipe, so only that
	 * caster can clear it.
	 */
	private boolean hasTraumaticSwipe;
	
	private String lastSwiper;
	
	/**
	 * Own active span, started by the first outgoing or healing attack and extended by later ones.
	 */
	private Duration duration;
	/**
	 * Stays null until setEncounterDuration or setTotalDamageDealtForZonewide runs, and
	 * getExtendedDPS dereferences it.
	 */
	private Duration encounterDuration;
	
	/**
	 * Recomputed after each non-heal attack, and left at 0.0 until the own span is longer than
	 * zero seconds.
	 */
	private double dps = 0.0;
	
	private int totalDamageDealt = 0;
	private int totalDamageTaken = 0;
	private int totalHealingDone = 0;
	
	private String name;
	
	private String career;
	
	private int outgoingMeleeMaxHit	= 0;
	/**
	 * Minimums start at 99999999 so the first landed hit in a category always replaces them. A
	 * category with zero hits keeps this value, so readers of the min getters should check the
	 * matching hit count first.
	 */
	private int outgoingMeleeMinHit	= 99999999;
	private int outgoingNonMeleeMaxHit = 0;
	private int outgoingNonMeleeMinHit = 99999999;
	private int outgoingUnknownMaxHit = 0;
	private int outgoingUnknownMinHit = 99999999;
	
	private int incomingMeleeMaxHit	= 0;
	private int incomingMeleeMinHit	= 99999999;
	private int incomingNonMeleeMaxHit = 0;
	private int incomingNonMeleeMinHit = 99999999;
	private int incomingUnknownMaxHit = 0;
	private int incomingUnknownMinHit = 99999999;
	
	private int meleeDamageDealt = 0;
	private int nonMeleeDamageDealt = 0;
	private int unknownDamageDealt = 0;
	private int meleeDamageTaken = 0;
	private int nonMeleeDamageTaken = 0;
	private int unknownDamageTaken = 0;
	
	/**
	 * Hits count only attacks that were not avoided. Swings below count every attack in the
	 * category, and crits are counted whether or not the attack was avoided.
	 */
	private int totalIncomingMeleeHits = 0;
	private int totalIncomingNonMeleeHits = 0;
	private int totalIncomingUnknownHits = 0;
	
	private int totalOutgoingMeleeHits = 0;
	private int totalOutgoingNonMeleeHits = 0;
	private int totalOutgoingUnknownHits = 0;
	
	private int totalIncomingMeleeSwings = 0;
	private int totalIncomingNonMeleeSwings = 0;
	private int totalIncomingUnknownSwings = 0;
	
	private int totalOutgoingMeleeSwings = 0;
	private int totalOutgoingNonMeleeSwings = 0;
	private int totalOutgoingUnknownSwings = 0;
	
	private int totalIncomingMeleeCrits = 0;
	private int totalIncomingNonMeleeCrits = 0;
	private int totalIncomingUnknownCrits = 0;
	
	private int totalOutgoingMeleeCrits = 0;
	private int totalOutgoingNonMeleeCrits = 0;
	private int totalOutgoingUnknownCrits = 0;
	
	/**
	 * Changed only by addMeleeSwing, and independent of totalOutgoingMeleeSwings, which addAttack
	 * maintains.
	 */
	private int meleeSwings = 0;
	
	public Combatant() {
		this.outgoingAttackHash = new HashMap();
		this.incomingAttackHash = new HashMap();
		this.selfAttackHash = new HashMap();
		this.attacks = new ArrayList();
		this.duration = new Duration();
	}
	
	/**
	 * The combatant is named after the attack's attacker. The start time is seeded here only when
	 * the attack's absolute direction is outgoing, before addAttack classifies it relative to this
	 * combatant.
	 */
	public Combatant(Attack attack, boolean zonewide) {
		outgoingAttackHash = new HashMap();
		incomingAttackHash = new HashMap();
		selfAttackHash = new HashMap();
		this.name = attack.getAttacker();
		this.attacks = new ArrayList();
		this.duration = new Duration();

		if(attack.getAttackDirectionInt() == Attack.ATTACK_TYPE_OUTGOING) {
			duration.setDurationStartAsDate(new Date(attack
					.getTimeStamp()));
		}
		this.addAttack(attack,zonewide);
	}

	/**
	 * A clear request takes effect only when the caster equals lastSwiper ignoring case, so clears
	 * from other casters, or before any swipe is recorded, are ignored. A null caster on a clear
	 * throws NullPointerException. A set request records the caster as lastSwiper.
	 */
	public void setTraumaticSwiped(boolean swiped, String caster) {
		if(!swiped) {
			if(caster.equalsIgnoreCase(lastSwiper)) {
				this.hasTraumaticSwipe = swiped;
			}
		} else {
			if(swiped)
				this.hasTraumaticSwipe = swiped;
				this.lastSwiper = caster;
		}
	}
	
	public boolean hasTraumaticSwipe() {
		return false;
	}
	
	public String getCareer() {
		return career;
	}
	
	public void setCareer(String career) {
		this.career = career;
	}
	
	public void addMeleeSwing() {
		this.meleeSwings++;
	}
	
	/**
	 * Renders as "Name (Career)" when career is non-null and non-empty, otherwise just the name. A
	 * null name prints as "null" here, unlike getName.
	 */
	public String toString() {
		return name + ((this.career != null && !this.career.equalsIgnoreCase("")) ? " ("
				+ this.career + ")"
				: "");
	}
	
	
	public int getOutgoingUnknownMinHit() {
		return this.outgoingUnknownMinHit;
	}

	public int getOutgoingUnknownMaxHit() {
		return this.outgoingUnknownMaxHit;
	}

	public int getOutgoingNonMeleeMinHit() {
		return this.outgoingNonMeleeMinHit;
	}

	public int getOutgoingNonMeleeMaxHit() {
		return this.outgoingNonMeleeMaxHit;
	}

	public int getOutgoingMeleeMinHit() {
		return this.outgoingMeleeMinHit;
	}

	public int getOutgoingMeleeMaxHit() {
		return this.outgoingMeleeMaxHit;
	}
	
	public int getMeleeDamageDealt() {
		return this.meleeDamageDealt;
	}
	
	public int getNonMeleeDamageDealt() {
		return this.nonMeleeDamageDealt;
	}
	
	public int getUnknownDamageDealt() {
		return this.unknownDamageDealt;
	}

	public int getMeleeDamageTaken() {
		return this.meleeDamageTaken;
	}
	
	public int getNonMeleeDamageTaken() {
		return this.nonMeleeDamageTaken;
	}
	
	public int getUnknownDamageTaken() {
		return this.unknownDamageTaken;
	}
	
	public Duration getDuration() {
		return this.duration;
	}
	
	public int getTotalDamageDealt() {
		return totalDamageDealt;
	}

	public int getTotalHealingDone() {
		return totalHealingDone;
	}

	public int getDamageTaken() {
		return totalDamageTaken;
	}

	public ArrayList getAttacks() {
		return attacks;
	}
	
	/**
	 * Replaces the accumulated total rather than adding to it, and later addAttack calls add on
	 * top of this value. It also supplies the span getExtendedDPS divides by.
	 */
	public void setTotalDamageDealtForZonewide(int totalDmg, Duration zonewide) {
		this.totalDamageDealt = totalDmg;
		this.encounterDuration = zonewide;

	}
	
	public void setTotalDamageDealt(int totalDmg) {
		this.totalDamageDealt = totalDmg;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Falls back to "Unknown" when no name has been set.
	 */
	public String getName() {
		String rval = "Unknown";
		if(name != null) {
			rval = name;
		}
		return rval; 
	}

	public double getDPS() {
		return dps;
	}

	/**
	 * Divides total damage dealt by the given span, for example 6000 over 120 seconds gives 50.0.
	 * A span of zero or less returns 0.0.
	 */
	public double getExtDPS(Duration duration) {
		double rval = 0.0;
			double seconds = duration.getDurationInSeconds();
			if (seconds > 0) {
				rval = totalDamageDealt / seconds;
			}
		return rval;
	}
	
	
	/**
	 * Attacks that are not true-self and not outgoing relative to this combatant go to the
	 * incoming map when incoming, otherwise to the self map. True-self attacks and outgoing
	 * attacks both land in the outgoing map.
	 */
	private void addToHashMap(Attack attack) {
		
		if(!attack.isTrueSelf() && attack.getAttackDirectionIntRelativeToCombatant(this) != Attack.ATTACK_TYPE_OUTGOING) {
			if (attack.getAttackDirectionIntRelativeToCombatant(this) == Attack.ATTACK_TYPE_INCOMING) {

				if (incomingAttackHash.containsKey(attack.toString())) {

					AttackHashMap map = (AttackHashMap) incomingAttackHash
							.get(attack.toString());

					// A group first recorded with unknown type adopts the type and class of the
					// first attack that has a known type. Once the group has a known type, it is
					// left unchanged.
					if (attack.getAttackTypeInt() != Attack.ATTACK_TYPE_UNKNOWN
							&& map.getAttackTypeInt() == Attack.ATTACK_TYPE_UNKNOWN) {
						map.setAttackTypeInt(attack.getAttackTypeInt());
						if (attack.getAttackClassInt() != map.getAttackClassInt())
							map.setAttackClassInt(attack.getAttackClassInt());
					}
					// The inner list is looked up by the attack's string, and the contains check
					// keeps the same attack from appearing twice in a group.
					ArrayList list = (ArrayList) map.get(attack.toString());
					if (!list.contains(attack))
						list.add(attack);
					map.put(attack.toString(), list);
					incomingAttackHash.put(map.toString(), map);

				} else {

					AttackHashMap map = new AttackHashMap();

					ArrayList list = new ArrayList();

					map.setAttackClassInt(attack.getAttackClassInt());
					map.setDirection(Attack.ATTACK_TYPE_INCOMING);
					map.setMainAttackString(attack.toString());

					map.setAttackTypeInt(attack.getAttackTypeInt());
					if (!list.contains(attack))
						list.add(attack);
					map.put(attack.toString(), list);

					incomingAttackHash.put(attack.toString(), map);
				}
			} else if (selfAttackHash.containsKey(attack.toString())) {
				AttackHashMap map = (AttackHashMap) selfAttackHash.get(attack
						.toString());
				ArrayList list = (ArrayList) map.get(attack.toString());
				if (!list.contains(attack))
					list.add(attack);
				map.put(attack.toString(), list);
				selfAttackHash.put(map.toString(), map);
			} else {
				AttackHashMap map = new AttackHashMap();
				ArrayList list = new ArrayList();
				map.setAttackClassInt(attack.getAttackClassInt());
				map.setDirection(Attack.ATTACK_TYPE_SELF);

				map.setMainAttackString(attack.toString());
				if (!list.contains(attack))
					list.add(attack);
				map.put(attack.toString(), list);
				selfAttackHash.put(attack.toString(), map);
			}
		} else if (outgoingAttackHash.containsKey(attack.toString())) {
			AttackHashMap map = (AttackHashMap) outgoingAttackHash
					.get(attack.toString());

			if (attack.getAttackTypeInt() != Attack.ATTACK_TYPE_UNKNOWN
					&& map.getAttackTypeInt() == Attack.ATTACK_TYPE_UNKNOWN) {
				map.setAttackTypeInt(attack.getAttackTypeInt());
				if (attack.getAttackClassInt() != map.getAttackClassInt())
					map.setAttackClassInt(attack.getAttackClassInt());

			}
			ArrayList list = (ArrayList) map.get(attack.toString());
			if (!list.contains(attack))
				list.add(attack);
			map.put(attack.toString(), list);
			outgoingAttackHash.put(map.toString(), map);
		} else {

			AttackHashMap map = new AttackHashMap();

			ArrayList list = new ArrayList();

			map.setAttackClassInt(attack.getAttackClassInt());
			map.setDirection(Attack.ATTACK_TYPE_OUTGOING);
			map.setMainAttackString(attack.toString());

			map.setAttackTypeInt(attack.getAttackTypeInt());
			if (!list.contains(attack))
				list.add(attack);
			map.put(attack.toString(), list);

			outgoingAttackHash.put(map.toString(), map);
		}
	}

	/**
	 * Returns a new list of the group maps. Their order follows HashMap iteration and is
	 * unspecified, so callers must sort if order matters.
	 */
	public ArrayList getIncomingAttackHashMaps() {
		ArrayList rval = new ArrayList();
		Iterator iter = incomingAttackHash.keySet().iterator();
		while (iter.hasNext()) {
			rval.add(incomingAttackHash.get(iter.next()));
		}
		return rval;
	}

	public ArrayList getOutgoingAttackHashMaps() {
		ArrayList rval = new ArrayList();
		Iterator iter = outgoingAttackHash.keySet().iterator();
		while (iter.hasNext()) {
			rval.add(outgoingAttackHash.get(iter.next()));
		}

		return rval;
	}
	
	/**
	 * If a NullPointerException occurs while collecting, whatever was gathered before it is
	 * returned.
	 */
	public ArrayList getSelfAttackHashMaps() {
		ArrayList rval = new ArrayList();
		try {
			Iterator iter = selfAttackHash.keySet().iterator();
			while (iter.hasNext()) {
				rval.add(selfAttackHash.get(iter.next()));
			}
		} catch (NullPointerException ex) {
		}
		return rval;
	}
	
	/**
	 * Grouping runs before the statistics, and the attack is appended to attacks last, so the
	 * membership test at the top guards the whole update. Heals affect only healing done and the
	 * duration. Every non-heal attack that is not outgoing, whether incoming or self, counts as
	 * damage taken.
	 */
	public void addAttack(Attack attack,boolean zonewide) {

		if (!attacks.contains(attack)) {

			int amount = attack.getAmountOfAttackDamage();
			
			this.addToHashMap(attack);
			
			int direction = attack.getAttackDirectionIntRelativeToCombatant(this);
			
			if (attack.isHeal()) {
				// outgoing or self heals count as healing done
				if (direction == Attack.ATTACK_TYPE_OUTGOING || direction == Attack.ATTACK_TYPE_SELF)
					this.totalHealingDone += amount;
				// Heals also stretch the active span: the first sets the start and later ones move
				// the end.
				if (this.duration.getStartDate() == null)
					this.duration.setDurationStartAsDate(new Date(attack
							.getTimeStamp()));
				else
					this.duration.setDurationEndAsDate(new Date(attack
							.getTimeStamp()));
			} else { 
				
				// An outgoing attack that is neither melee, non-melee nor unknown still adds to
				// totalDamageDealt and the duration, but touches no category counter.
				if (direction == Attack.ATTACK_TYPE_OUTGOING) {
					if (attack.isMelee()) {
						
						if(attack.isCrit())
							totalOutgoingMeleeCrits++;
						
						// Avoided attacks count as swings but not as hits, and never affect
						// min/max. Their amount is still added to the category's damage.
						if(!attack.isAvoided()) {
							totalOutgoingMeleeHits++;
							
							if(amount < this.outgoingMeleeMinHit) {
								this.outgoingMeleeMinHit = amount;
							}
							if(amount > this.outgoingMeleeMaxHit) {
								this.outgoingMeleeMaxHit = amount;	
							}
							
						}
						
						this.totalOutgoingMeleeSwings++;
						
						this.meleeDamageDealt += amount;
						
					} else if (attack.isNonMelee()) {
						
						if(attack.isCrit())
							totalOutgoingNonMeleeCrits++;
						
						if(!attack.isAvoided()) {
							totalOutgoingNonMeleeHits++;
							
							if(amount < this.outgoingNonMeleeMinHit) {
								this.outgoingNonMeleeMinHit = amount;
							}
							if(amount > this.outgoingNonMeleeMaxHit) {
								this.outgoingNonMeleeMaxHit = amount;	
							}
						}
						
						this.totalOutgoingNonMeleeSwings++;
						
						this.nonMeleeDamageDealt += amount;
						
					} else if (attack.isUnknown()) {
						
						if(attack.isCrit())
							totalOutgoingUnknownCrits++;
						
						if(!attack.isAvoided()) {
							totalOutgoingUnknownHits++;
							
							if(amount < this.outgoingUnknownMinHit) {
								this.outgoingUnknownMinHit = amount;
							}
							if(amount > this.outgoingUnknownMaxHit) {
								this.outgoingUnknownMaxHit = amount;	
							}
						}
						
						this.totalOutgoingUnknownSwings++;
						
						this.unknownDamageDealt += amount;
						
					}

					// The overall total sums all three categories plus any uncategorised outgoing
					// amount.
					this.totalDamageDealt += amount;
					
					// Only outgoing damage or heals can set the start. A combatant that only
					// receives damage keeps a null start, so its end is never set and its dps
					// stays 0.0.
					if (this.duration.getStartDate() == null)
						this.duration.setDurationStartAsDate(new Date(attack
								.getTimeStamp()));
					else
						this.duration.setDurationEndAsDate(new Date(attack
								.getTimeStamp()));

					
				} else {
					if (attack.isMelee()) {
						
						if(attack.isCrit())
							totalIncomingMeleeCrits++;
						
						if(!attack.isAvoided()) {
							totalIncomingMeleeHits++;
							
							if(amount < this.incomingMeleeMinHit) {
								this.incomingMeleeMinHit = amount;
							}
							if(amount > this.incomingMeleeMaxHit) {
								this.incomingMeleeMaxHit = amount;	
							}
						}
						
						this.totalIncomingMeleeSwings++;
						
						this.meleeDamageTaken += amount;
						
					} else if (attack.isNonMelee()) {
						
						if(attack.isCrit())
							totalIncomingNonMeleeCrits++;
						
						if(!attack.isAvoided()) {
							totalIncomingNonMeleeHits++;
							
							if(amount < this.incomingNonMeleeMinHit) {
								this.incomingNonMeleeMinHit = amount;
							}
							if(amount > this.incomingNonMeleeMaxHit) {
								this.incomingNonMeleeMaxHit = amount;	
							}
						}
						
						this.totalIncomingNonMeleeSwings++;
						
						this.nonMeleeDamageTaken += amount;
						
					} else if (attack.isUnknown()) {
						
						if(attack.isCrit())
							totalIncomingUnknownCrits++;
						
						if(!attack.isAvoided()) {
							totalIncomingUnknownHits++;
							
							if(amount < this.incomingUnknownMinHit) {
								this.incomingUnknownMinHit = amount;
							}
							if(amount > this.incomingUnknownMaxHit) {
								this.incomingUnknownMaxHit = amount;	
							}
						}
						
						this.totalIncomingUnknownSwings++;
						
						this.unknownDamageTaken += amount;
						
					}
					
					this.totalDamageTaken += amount;
				
				}
				
				// The end moves to this attack's time whenever a start exists. For the first
				// outgoing attack, start and end become the same instant, the span is zero, and
				// dps is not updated.
				if (this.duration.getStartDate() != null)
					this.duration.setDurationEndAsDate(new Date(attack
							.getTimeStamp()));
				
				double seconds = duration.getDurationInSeconds();
				
				// Example: 3000 damage dealt over a 60-second span gives dps 50.0. With a zero
				// span, the previous dps value is kept.
				if (seconds > 0) {
					this.dps = this.totalDamageDealt / seconds;
				}
			}
			this.attacks.add(attack);
		}
	}

	/**
	 * Prints one summary line for the attack to standard output.
	 */
	public void debugAttack(Attack attack) {
		System.out.println("Combatant::debugAttack() - " + attack.getAttacker()
				+ " dealt " + attack.getAmountOfAttackDamage() + " "
				+ attack.getAttackDirectionRelativeToCombatant(this)
				+ " damage to " + attack.getTarget() + " with "
				+ attack.getAttackName() + ", " + attack.getAttackType() + " "
				+ attack.getAttackClass() + " damage.");
	}

	public void setEncounterDuration(Duration duration) {
		this.encounterDuration = duration;
	}
	
	/**
	 * Requires encounterDuration to be set, otherwise a NullPointerException is thrown. A span of
	 * zero or less yields 0.0.
	 */
	public double getExtendedDPS() {
		double rval = 0.0;
		
		double seconds = encounterDuration.getDurationInSeconds();
		if(seconds > 0) {
			rval = totalDamageDealt/seconds;
		}
			
		return rval;
	}
	
	/**
	 * Sorts higher extended DPS first: 80.0 against 50.0 returns -1, and equal values return 0.
	 * Both arguments must be Combatants with encounter durations set.
	 */
	public int compare(Object o1, Object o2) {
		int rval = 0;
		if(((Combatant)o1).getExtendedDPS() > ((Combatant)o2).getExtendedDPS()) {
			rval = -1;
		} else if(((Combatant)o1).getExtendedDPS() < ((Combatant)o2).getExtendedDPS())
			rval = 1;
		return rval;
	}
	
	public int getIncomingNonMeleeMaxHit() {
		return incomingNonMeleeMaxHit;
	}

	public int getIncomingNonMeleeMinHit() {
		return incomingNonMeleeMinHit;
	}

	public int getIncomingMeleeMaxHit() {
		return incomingMeleeMaxHit;
	}

	public int getIncomingMeleeMinHit() {
		return incomingMeleeMinHit;
	}

	public int getIncomingUnknownMinHit() {
	
		return incomingUnknownMinHit;
	}

	public int getIncomingUnknownMaxHit() {
	
		return incomingUnknownMaxHit;
	}

	public int getTotalIncomingMeleeCrits() {
		return totalIncomingMeleeCrits;
	}

	public int getTotalIncomingMeleeHits() {
		return totalIncomingMeleeHits;
	}

	public int getTotalIncomingMeleeSwings() {
		return totalIncomingMeleeSwings;
	}

	public int getTotalIncomingNonMeleeCrits() {
		return totalIncomingNonMeleeCrits;
	}

	public int getTotalIncomingNonMeleeSwings() {
		return totalIncomingNonMeleeSwings;
	}

	public int getTotalIncomingNonMeleeHits() {
		return totalIncomingNonMeleeHits;
	}

	public int getTotalIncomingUnknownCrits() {
		return totalIncomingUnknownCrits;
	}

	public int getTotalIncomingUnknownHits() {
		return totalIncomingUnknownHits;
	}

	public int getTotalIncomingUnknownSwings() {
		return totalIncomingUnknownSwings;
	}

	public int getTotalOutgoingMeleeCrits() {
		return totalOutgoingMeleeCrits;
	}

	public int getTotalOutgoingMeleeHits() {
		return totalOutgoingMeleeHits;
	}

	public int getTotalOutgoingMeleeSwings() {
		return totalOutgoingMeleeSwings;
	}

	public int getTotalOutgoingNonMeleeCrits() {
		return totalOutgoingNonMeleeCrits;
	}

	public int getTotalOutgoingNonMeleeHits() {
		return totalOutgoingNonMeleeHits;
	}

	public int getTotalOutgoingNonMeleeSwings() {
		return totalOutgoingNonMeleeSwings;
	}

	public int getTotalOutgoingUnknownCrits() {
		return totalOutgoingUnknownCrits;
	}

	public int getTotalOutgoingUnknownHits() {
		return totalOutgoingUnknownHits;
	}

	public int getTotalOutgoingUnknownSwings() {
		return totalOutgoingUnknownSwings;
	}

	public int getMeleeSwings() {
		return meleeSwings;
	}
}
