/*
 * Models one combat event: attacker, target, damage, mitigation, crit, double-attack, AoE and
 * avoidance flags, several clocks and the raw log line. Two static maps shared by all instances
 * turn log words such as "slashing" or "zaps" into integer codes, and turn codes back into one
 * name; each constructor rebuilds them. getAttackClassInt folds a type code into melee, non-melee,
 * healing or unknown and caches the result in attackTypeInt, which hashCode reads. Equality joins
 * that hash with a 500-unit timestamp window, and compare orders events by timestamp alone.
 */
package com.melnelia.eq2.data;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;

/**
 * As a raw Comparator, any Attack can order others by timestamp; compare ignores the instance it
 * is called on.
 */
public class Attack extends LogEvent implements Serializable, Comparator {
	static final long serialVersionUID = 754194893450739751L;
	
	/**
	 * Avoid codes -15 to -5 sit below 0, outside the 0 to 15 span that getAttackClassInt treats as
	 * damage types.
	 */
	public static final int AVOID_TYPE_NO_DAMAGE = -15;
	public static final int AVOID_TYPE_COUNTER = -14;
	public static final int AVOID_TYPE_MELEE_REFLECT = -13;
	public static final int AVOID_TYPE_MELEE_DEFLECT = -12;
	public static final int AVOID_TYPE_MELEE_RIPOSTE = -11;
	public static final int AVOID_TYPE_MELEE_DODGE = -10;
	public static final int AVOID_TYPE_MELEE_PARRY = -9;
	public static final int AVOID_TYPE_MELEE_BLOCK = -8;
	public static final int AVOID_TYPE_MELEE_MISS = -7;
	public static final int AVOID_TYPE_NON_MELEE_RESIST = -6;
	public static final int AVOID_TYPE_NON_MELEE_REFLECT = -5;
	
	public static final int ATTACK_TYPE_NON_MELEE = -4;
	public static final int ATTACK_TYPE_MELEE = -3;
	public static final int ATTACK_TYPE_OUTGOING = -2;
	public static final int ATTACK_TYPE_SELF = -16;
	public static final int ATTACK_TYPE_INCOMING = -1;
	
	/**
	 * getAttackClassInt counts 0 to 3 as melee and 4 to 9 as non-melee, but getAttackClass splits
	 * only at 3.
	 */
	public static final int ATTACK_TYPE_MELEE_PIERCE = 0;
	public static final int ATTACK_TYPE_MELEE_CRUSH = 1;
	public static final int ATTACK_TYPE_MELEE_SLASH = 2;
	public static final int ATTACK_TYPE_MELEE_MELEE = 3;
	
	public static final int ATTACK_TYPE_NON_MELEE_HEAT = 4;
	public static final int ATTACK_TYPE_NON_MELEE_COLD = 5;
	public static final int ATTACK_TYPE_NON_MELEE_POISON = 6;
	public static final int ATTACK_TYPE_NON_MELEE_DISEASE = 7;
	public static final int ATTACK_TYPE_NON_MELEE_MAGIC = 8;
	public static final int ATTACK_TYPE_NON_MELEE_MENTAL = 9;

	/**
	 * Sits between the non-melee ranges, so getAttackClassInt gives it its own class instead of
	 * counting it as non-melee.
	 */
	public static final int ATTACK_TYPE_UNKNOWN = 10;
	
	public static final int ATTACK_TYPE_NON_MELEE_HEALING = 11;
	
	public static final int ATTACK_TYPE_NON_MELEE_DIVINE = 12;
	
	/**
	 * Shares 12 with DIVINE, so the two cannot be told apart after lookup; in attackTypeNames the
	 * later divine entry replaces focus, so 12 reads back as "divine".
	 */
	public static final int ATTACK_TYPE_NON_MELEE_FOCUS = 12;
	
	/**
	 * 99 means the class is not yet computed; getAttackClassInt replaces it, and setAttackTypeInt
	 * with any other value makes that value the class.
	 */
	private int attackTypeInt = 99;

	/**
	 * Static, so one pair of maps serves every instance and each constructor call replaces both;
	 * several synonym words map to one Integer code.
	 */
	private static HashMap attackTypes;
	/**
	 * Codes with no entry here, for example -15 or 10, read back as "Unknown".
	 */
	private static HashMap<Integer, String> attackTypeNames;
	
	private String attacker;
	private String target;
	/**
	 * Raw log word used as the attackTypes key; it starts as "Unknown", which resolves to 10.
	 */
	private String attackType;
	private String attackName;
	// the server the attack came from
	private String originatingServer;
	private int direction;
	private int amountOfAttackDamage;
	private long timeStamp;
	private long localTime;
	// this is the offset from what this computer regards as real time to the actual server time
	private double remoteDelta;
	// this comes from an offset from a log text time
	private double localDelta;
	private long serverTime;
	private int amountMitigated;
	
	private boolean trueSelf = false;
	
	private boolean isCrit;
	private boolean isHeal;
	private boolean isDoubleAttack;
	private boolean isAOEAttack;
	private boolean avoided;
	
    private String mainCharacter;
	
	/**
	 * Stays 0 until setAvoided runs, and getReasonAvoidedString gives null for 0.
	 */
	private int reasonAvoided;
	
	private String line;
	
	/**
	 * Rebuilding the maps here replaces the tables that every existing instance reads.
	 */
	public Attack()
	{
		super();
		this.isCrit = false;
		this.isHeal = false;
		this.attackType = "Unknown";
		initAttackTypes();
	}
	
	/**
	 * Past-tense and third-person forms share a code, e.g. "parries" and "parried" both give -9,
	 * while "bash" maps to deflect and "disrupts" to resist. A word missing here makes later
	 * lookups return null, and the unboxing casts then throw NullPointerException.
	 */
	public void initAttackTypes()
	{
		attackTypes = new HashMap();
		attackTypeNames = new HashMap<Integer, String>();
		// Both capitalisations are keys, so the constructor default and a lowercase "unknown" both
		// resolve to 10.
		attackTypes.put("Unknown", ATTACK_TYPE_UNKNOWN);
		attackTypes.put("crush", ATTACK_TYPE_MELEE_CRUSH);
		attackTypes.put("crushing", ATTACK_TYPE_MELEE_CRUSH);
		attackTypes.put("pierce", ATTACK_TYPE_MELEE_PIERCE);
		attackTypes.put("piercing", ATTACK_TYPE_MELEE_PIERCE);
		attackTypes.put("slash", ATTACK_TYPE_MELEE_SLASH);
		attackTypes.put("slashing", ATTACK_TYPE_MELEE_SLASH);
		attackTypes.put("heat", ATTACK_TYPE_NON_MELEE_HEAT);
		attackTypes.put("burn", ATTACK_TYPE_NON_MELEE_HEAT);
		attackTypes.put("burns", ATTACK_TYPE_NON_MELEE_HEAT);
		attackTypes.put("cold", ATTACK_TYPE_NON_MELEE_COLD);
		attackTypes.put("freeze", ATTACK_TYPE_NON_MELEE_COLD);
		attackTypes.put("freezes", ATTACK_TYPE_NON_MELEE_COLD);
		attackTypes.put("poison", ATTACK_TYPE_NON_MELEE_POISON);
		attackTypes.put("poisons", ATTACK_TYPE_NON_MELEE_POISON);
		attackTypes.put("disease", ATTACK_TYPE_NON_MELEE_DISEASE);
		attackTypes.put("diseases", ATTACK_TYPE_NON_MELEE_DISEASE);
		attackTypes.put("magic", ATTACK_TYPE_NON_MELEE_MAGIC);
		attackTypes.put("zap", ATTACK_TYPE_NON_MELEE_MAGIC);
		attackTypes.put("zaps", ATTACK_TYPE_NON_MELEE_MAGIC);
		attackTypes.put("mental", ATTACK_TYPE_NON_MELEE_MENTAL);
		attackTypes.put("confound", ATTACK_TYPE_NON_MELEE_MENTAL);
		attackTypes.put("confounds", ATTACK_TYPE_NON_MELEE_MENTAL);
		attackTypes.put("divine", ATTACK_TYPE_NON_MELEE_DIVINE);
		attackTypes.put("smite", ATTACK_TYPE_NON_MELEE_DIVINE);
		attackTypes.put("smites", ATTACK_TYPE_NON_MELEE_DIVINE);
		attackTypes.put("focus", ATTACK_TYPE_NON_MELEE_FOCUS);
		attackTypes.put("unknown", ATTACK_TYPE_UNKNOWN);
		attackTypes.put("miss", AVOID_TYPE_MELEE_MISS);
		attackTypes.put("misses", AVOID_TYPE_MELEE_MISS);
		attackTypes.put("resist", AVOID_TYPE_NON_MELEE_RESIST);
		attackTypes.put("resists", AVOID_TYPE_NON_MELEE_RESIST);
		attackTypes.put("block", AVOID_TYPE_MELEE_BLOCK);
		attackTypes.put("blocks", AVOID_TYPE_MELEE_BLOCK);
		attackTypes.put("blocked", AVOID_TYPE_MELEE_BLOCK);
		attackTypes.put("dodge", AVOID_TYPE_MELEE_DODGE);
		attackTypes.put("dodges", AVOID_TYPE_MELEE_DODGE);
		attackTypes.put("dodged", AVOID_TYPE_MELEE_DODGE);
		attackTypes.put("disrupts", AVOID_TYPE_NON_MELEE_RESIST);
		attackTypes.put("disrupted", AVOID_TYPE_NON_MELEE_RESIST);
		attackTypes.put("parry", AVOID_TYPE_MELEE_PARRY);
		attackTypes.put("parries", AVOID_TYPE_MELEE_PARRY);
		attackTypes.put("parried", AVOID_TYPE_MELEE_PARRY);
		attackTypes.put("riposte", AVOID_TYPE_MELEE_RIPOSTE);
		attackTypes.put("ripostes", AVOID_TYPE_MELEE_RIPOSTE);
		attackTypes.put("deflect", AVOID_TYPE_MELEE_DEFLECT);
		attackTypes.put("bashes", AVOID_TYPE_MELEE_DEFLECT);
		attackTypes.put("bash", AVOID_TYPE_MELEE_DEFLECT);
		attackTypes.put("deflects", AVOID_TYPE_MELEE_DEFLECT);
		attackTypes.put("healing", ATTACK_TYPE_NON_MELEE_HEALING);
		attackTypes.put("reflect", AVOID_TYPE_NON_MELEE_REFLECT);
		attackTypes.put("reflects", AVOID_TYPE_NON_MELEE_REFLECT);
		attackTypes.put("counters", AVOID_TYPE_COUNTER);
		attackTypeNames.put(AVOID_TYPE_COUNTER, "counter");
		attackTypeNames.put(AVOID_TYPE_MELEE_RIPOSTE, "riposte");
		attackTypeNames.put(AVOID_TYPE_NON_MELEE_REFLECT, "reflect");
		attackTypeNames.put(AVOID_TYPE_MELEE_DEFLECT, "deflect");
		attackTypeNames.put(AVOID_TYPE_MELEE_PARRY, "parry");
		attackTypeNames.put(AVOID_TYPE_MELEE_DODGE, "dodge");
		attackTypeNames.put(AVOID_TYPE_MELEE_BLOCK, "block");
		attackTypeNames.put(AVOID_TYPE_MELEE_MISS, "miss");
		attackTypeNames.put(ATTACK_TYPE_NON_MELEE_FOCUS, "focus");
		attackTypeNames.put(ATTACK_TYPE_NON_MELEE_DIVINE, "divine");
		attackTypeNames.put(ATTACK_TYPE_NON_MELEE_MENTAL, "mental");
		attackTypeNames.put(ATTACK_TYPE_NON_MELEE_MAGIC, "magic");
		attackTypeNames.put(ATTACK_TYPE_NON_MELEE_DISEASE, "disease");
		attackTypeNames.put(ATTACK_TYPE_NON_MELEE_POISON, "poison");
		attackTypeNames.put(ATTACK_TYPE_NON_MELEE_COLD, "cold");
		attackTypeNames.put(ATTACK_TYPE_NON_MELEE_HEAT, "heat");
		attackTypeNames.put(ATTACK_TYPE_MELEE_SLASH, "slashing");
		attackTypeNames.put(ATTACK_TYPE_MELEE_PIERCE, "piercing");
		attackTypeNames.put(ATTACK_TYPE_MELEE_CRUSH, "crushing");
		attackTypeNames.put(ATTACK_TYPE_NON_MELEE_HEALING, "healing");
	}
	
	public long getServerTime() {
		return serverTime;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	public long getLocalTime() {
		return localTime;
	}

	public void setLocalTime(long localTime) {
		this.localTime = localTime;
	}

	public double getLocalDelta() {
		return localDelta;
	}

	public void setLocalDelta(double localDelta) {
		this.localDelta = localDelta;
	}

	public double getRemoteDelta() {
		return remoteDelta;
	}

	public void setRemoteDelta(double remoteDelta) {
		this.remoteDelta = remoteDelta;
		
	}
	
	public String getLine()
	{
		return this.line;
	}
	
	public void setLine(String line)
	{
		this.line = line;
	}
	

    /**
     * originatingServer must be set first, since equalsIgnoreCase is called on it; server
     * "Battlegrounds" with character "Name" gives "Battlegrounds.Name", and any other server gives
     * the bare name.
     */
    public String getMainCharacter() {
        String rval = null;
        if (this.originatingServer.equalsIgnoreCase("Battlegrounds")) {
            rval = this.originatingServer + "." + this.mainCharacter;
        } else {
            rval = this.mainCharacter;
        }
        return rval;
    }

    public void setMainCharacter(String mainCharacter) {
        this.mainCharacter = mainCharacter;
    }
    
    public boolean isTrueSelf() {
        return this.trueSelf;
    }

    public void setTrueSelf(boolean trueSelf) {
        this.trueSelf = trueSelf;
    }

	public boolean isAOEAttack()
	{
		return this.isAOEAttack;
	}
	
	public void setIsAOEAttack(boolean isAOEAttack)
	{
		this.isAOEAttack = isAOEAttack;
	}
	
	public boolean isDoubleAttack()
	{
		return this.isDoubleAttack;
	}
	
	public void setIsDoubleAttack(boolean isDoubleAttack)
	{
		this.isDoubleAttack = isDoubleAttack;
	}
	
	public int getAmountMitigated() {
		return amountMitigated;
	}

	public void setAmountMitigated(int amountMitigated) {
		this.amountMitigated = amountMitigated;
	}

	public void setOriginatingServer(String server)
	{
		this.originatingServer = server;
	}
	
	public String getOriginatingServer()
	{
		return this.originatingServer;
	}
	
	/**
	 * The word must be an attackTypes key, e.g. "parries" stores -9; an unknown word throws
	 * NullPointerException on unboxing before avoided is set.
	 */
	public void setAvoided(boolean avoided, String reason)
	{
		this.reasonAvoided = ((Integer)attackTypes.get(reason)).intValue();
		this.avoided = avoided;
	}
	
	/**
	 * Needed for codes that no word maps to, such as AVOID_TYPE_NO_DAMAGE and
	 * AVOID_TYPE_MELEE_REFLECT.
	 */
	public void setAvoided(boolean avoided, int reason)
	{
		this.reasonAvoided = reason;
		this.avoided = avoided;
	}
	
	public int getReasonAvoided()
	{
		return this.reasonAvoided;
	}
	
	/**
	 * Any code without a case, including 0 before setAvoided runs or a damage code passed to the
	 * int overload, yields null.
	 */
	public String getReasonAvoidedString()
	{
		String rval = null;
		switch (this.reasonAvoided)
		{
			case (AVOID_TYPE_COUNTER):
				rval = "counter";
				break;
			case (AVOID_TYPE_MELEE_DEFLECT):
				rval = "deflect";
				break;
			case (AVOID_TYPE_MELEE_DODGE):
				rval = "dodge";
				break;
			case (AVOID_TYPE_MELEE_MISS):
				rval = "miss";
				break;
			case (AVOID_TYPE_MELEE_BLOCK):
				rval = "block";
				break;
			case (AVOID_TYPE_MELEE_PARRY):
				rval = "parry";
				break;
			case (AVOID_TYPE_MELEE_RIPOSTE):
				rval = "riposte";
				break;
			case (AVOID_TYPE_MELEE_REFLECT):
				rval = "melee reflect";
				break;
			case (AVOID_TYPE_NO_DAMAGE):
				rval = "stoneskin";
				break;
			case (AVOID_TYPE_NON_MELEE_REFLECT):
				rval = "spell reflect";
				break;
			case (AVOID_TYPE_NON_MELEE_RESIST):
				rval = "spell resist";
				break;
		}
		
		return rval;
	}
	
	public boolean isAvoided()
	{
		return this.avoided;
	}
	
	public boolean isCrit()
	{
		return this.isCrit;
	}
	
	/**
	 * Reads the type word, not the isHeal field: true only when attackType resolves to 11, e.g.
	 * "healing"; an unmapped word falls back to 10 and gives false.
	 */
	public boolean isHeal()
	{
		boolean rval = false;
		try
		{
			int tmp = this.getAttackTypeInt();
			if (tmp == ATTACK_TYPE_NON_MELEE_HEALING)
			{
				rval = true;
			}
		}
		catch(NullPointerException e)
		{
		}
		return rval;
	}
	
	/**
	 * With no cached class, a type word that maps to an avoid code leaves the class at -99, so
	 * isMelee and isNonMelee are then both false.
	 */
	public boolean isMelee()
	{
		boolean rval = false;
		if (this.getAttackClassInt() == Attack.ATTACK_TYPE_MELEE)
		{
			rval = true;
		}
		return rval;
	}
	
	public boolean isNonMelee()
	{
		boolean rval = false;
		if (this.getAttackClassInt() == Attack.ATTACK_TYPE_NON_MELEE)
		{
			rval = true;
		}
		return rval;
	}
	
	/**
	 * Only class 10 counts; an unmapped type word yields -99 from getAttackClassInt, so it is not
	 * reported as unknown here.
	 */
	public boolean isUnknown()
	{
		boolean rval = false;
		if (this.getAttackClassInt() == Attack.ATTACK_TYPE_UNKNOWN)
		{
			rval = true;
		}
		return rval;		
	}
	
	public void setIsCrit(boolean crit)
	{
		this.isCrit = crit;
	}
	
	public void setAmountOfAttackDamage(int amount)
	{
		this.amountOfAttackDamage = amount;
	}
	
	public void setTarget(String target)
	{
		this.target = target;
	}
	
	public void setAttacker(String attacker) 
	{
		this.attacker = attacker;
	}
	
	public void setAttackName(String attackName)
	{
		this.attackName = attackName;
	}
	
	public String getAttackTypeFromHashMap(int attackType)
	{
		String rval = "Unknown";
		if (attackTypeNames.containsKey(attackType))
		{
			rval = attackTypeNames.get(attackType);
		}
		return rval;		
	}
	
	public void setAttackType(String attackType)
	{
		this.attackType = attackType;
	}
	
	/**
	 * Writes the cache that getAttackClassInt returns, so this value becomes the class and feeds
	 * hashCode; getAttackTypeInt never reads it.
	 */
	public void setAttackTypeInt(int attackType)
	{
		this.attackTypeInt = attackType;
	}

	
	public void setAttackDirection(int direction)
	{
		this.direction = direction;
	}
	
	/**
	 * With no attack name, the canonical type name is shown; otherwise getAttackName may still
	 * swap in the type name.
	 */
	public String toString()
	{
		String rval = null;
		if (this.attackName == null)
		{
			rval = this.getAttackType();
		}
		else
		{
			rval = this.getAttackName();
		}
		return rval;
	}
	 
	/**
	 * Returns "Self" whenever attacker and target match, even if com is neither; otherwise it
	 * returns "Incoming" only when com is the target. attacker must be non-null.
	 */
	public String getAttackDirectionRelativeToCombatant(Combatant com)
	{
		String rval = null;
		if (this.attacker.equalsIgnoreCase(this.target) == false)
		{
			if (com.getName().equalsIgnoreCase(this.target))
			{
				rval = "Incoming";
			}
			else
			{
				rval = "Outgoing";
			}
		}
		else
		{
			rval = "Self";
		}
		return rval;
	}
	
	/**
	 * Defaults to Outgoing
	 * @param name
	 * @return
	 */
	public String getAttackDirectionRelativeToCombatant(String name)
	{
		// Same rules: when attacker and target are equal, any name, even a bystander's, gets
		// "Self".
		String rval = null;
		if (this.attacker.equalsIgnoreCase(this.target) == false)
		{
			if (name.equalsIgnoreCase(this.target))
			{
				rval = "Incoming";
			}
			else
			{
				rval = "Outgoing";
			}
		}
		else
		{
			rval = "Self";
		}
		return rval;
	}

	/**
	 * Defaults to ATTACK_TYPE_OUTGOING
	 * @param name
	 * @return
	 */
	public int getAttackDirectionIntRelativeToCombatant(String name)
	{
		// Unlike the String-returning versions, SELF needs name to equal both attacker and target;
		// an attacker equal to the target with a different name gives OUTGOING.
		int rval = -99;
		if (name.equalsIgnoreCase(this.attacker) && name.equalsIgnoreCase(this.target))
		{
			rval = Attack.ATTACK_TYPE_SELF;
		}
		else if (name.equalsIgnoreCase(this.target))
		{
			rval = Attack.ATTACK_TYPE_INCOMING;
		}
		else
		{
			rval = Attack.ATTACK_TYPE_OUTGOING;
		}
		return rval;
	}
	
	/**
	 * Defaults to ATTACK_TYPE_OUTGOING
	 * @param combatant
	 * @return
	 */
	public int getAttackDirectionIntRelativeToCombatant(Combatant combatant)
	{
		// A null attacker or target just fails its match here, since equalsIgnoreCase returns
		// false for null.
		int rval = -99;
		String name = combatant.getName();
		if (name.equalsIgnoreCase(this.attacker) && name.equalsIgnoreCase(this.target))
		{
			rval = Attack.ATTACK_TYPE_SELF;
		}
		else if (name.equalsIgnoreCase(this.target))
		{
			rval = Attack.ATTACK_TYPE_INCOMING;
		}
		else
		{
			rval = Attack.ATTACK_TYPE_OUTGOING;
		}
		return rval;		
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	
	public long getTimeStamp()
	{
		return this.timeStamp;
	}
	
	/**
	 * Any stored code other than -1, -2 or -16, including the default 0, gives null.
	 */
	public String getAttackDirection()
	{
		String rval = null;
		switch (this.direction)
		{
			case (ATTACK_TYPE_INCOMING):
			{
				rval = "Incoming";
				break;
			}
			case (ATTACK_TYPE_OUTGOING):
			{
				rval = "Outgoing";
				break;
			}
			case (ATTACK_TYPE_SELF):
			{
				rval = "Self";
				break;
			}
		}
		return rval;
	}
	
	public int getAttackDirectionInt()
	{
		return this.direction;
	}
	
	/**
	 * Ignores the cache and splits only at 3: negative avoid codes read as "Melee", and 10 and 11
	 * read as "Non-Melee"; an unmapped word is printed and null is returned.
	 */
	public String getAttackClass()
	{
		String rval = null;
		try
		{
			if (((Integer)this.attackTypes.get(this.attackType)).intValue() > Attack.ATTACK_TYPE_MELEE_MELEE)
			{
				rval = "Non-Melee";
			}
			else
			{
				rval = "Melee";
			}
		}
		catch (NullPointerException ex)
		{
			System.out.println(this.attackType);
			ex.printStackTrace();
		}
		return rval;
	}
	
	/**
	 * After the first successful call attackTypeInt holds the class (-3, -4, 10 or 11) instead of
	 * the type. hashCode reads the class through this method, so the call leaves the hash as it is.
	 */
	public int getAttackClassInt()
	{
		// Nothing is cached for unmapped words or avoid codes, so those cases return -99 and are
		// recomputed on every call.
		int rval = -99;
		if (this.attackTypeInt != 99)
		{
			rval = this.attackTypeInt;
		}
		else
		{
			try
			{
				int type = ((Integer)this.attackTypes.get(this.attackType)).intValue();
				// non-melee damage types...
				if ( (type >= Attack.ATTACK_TYPE_NON_MELEE_HEAT && type <= Attack.ATTACK_TYPE_NON_MELEE_MENTAL) || ( (type >= Attack.ATTACK_TYPE_NON_MELEE_DIVINE && type <= 15)))
				{
					// Codes 4 to 9 and 12 to 15 land here, e.g. "zaps" gives 8 and class -4.
					rval = Attack.ATTACK_TYPE_NON_MELEE;
					this.attackTypeInt = Attack.ATTACK_TYPE_NON_MELEE;
				}
				else if (type <= Attack.ATTACK_TYPE_MELEE_MELEE && type >= Attack.ATTACK_TYPE_MELEE_PIERCE)
				{
					rval = Attack.ATTACK_TYPE_MELEE;
					this.attackTypeInt = Attack.ATTACK_TYPE_MELEE;
				}
				else if (type == Attack.ATTACK_TYPE_NON_MELEE_HEALING)
				{
					rval = Attack.ATTACK_TYPE_NON_MELEE_HEALING;
					this.attackTypeInt = Attack.ATTACK_TYPE_NON_MELEE_HEALING;
				}
				else if (type == Attack.ATTACK_TYPE_UNKNOWN)
				{
					rval = Attack.ATTACK_TYPE_UNKNOWN;
					this.attackTypeInt = Attack.ATTACK_TYPE_UNKNOWN;
				}
			}
			catch (NullPointerException e)
			{
				// no big deal
				System.out.println("Attacker = " + this.getAttacker() + ", Target = " + this.getTarget() + " attack name = " + this.getAttackName() + ", attack type = " + this.getAttackType());
			}
		}
		return rval;
	}

	
	/**
	 * When attackName is itself a log word such as "slashing", the result is the canonical name
	 * for attackType, not for attackName; a null attackName returns null.
	 */
	public String getAttackName()
	{
		String rval = null;
		if (attackTypes.containsKey(this.attackName))
		{
			rval = getAttackTypeFromHashMap(getAttackTypeInt());
		}
		else
		{
			rval = this.attackName;
		}
		return rval;
	}
	
	public String getAttackType()
	{
		// For example, "burns" gives 4 and then "heat".
		String rval = getAttackTypeFromHashMap(getAttackTypeInt());
		return rval;
	}
	
	/**
	 * rval is set to 10 before the lookup, so an unmapped word prints the line and still returns
	 * 10.
	 */
	public int getAttackTypeInt()
	{
		int rval = Attack.ATTACK_TYPE_UNKNOWN;
		try
		{
			// Deserialization does not run the Attack constructor, so without this check a JVM
			// where no Attack was built would hit null maps.
			if (this.attackTypes == null)
			{
				initAttackTypes();
			}
			rval = ((Integer)this.attackTypes.get(this.attackType)).intValue();
		}
		catch (NullPointerException e)
		{
			System.out.println("ERROR, line: " + this.getLine());
			e.printStackTrace();
		}
		return rval;
	}
	
	public String getTarget()
	{
		return this.target;
	}
	
	public int getAmountOfAttackDamage()
	{
		return this.amountOfAttackDamage;
	}
	
	public String getAttacker()
	{
		return this.attacker;
	}
	
	/**
	 * Uses comparisons rather than subtraction, so large long timestamps cannot overflow; equal
	 * timestamps give 0 whatever else differs.
	 */
	public int compare(Object o1, Object o2)
	{
		int rval = 0;
		Attack a1 = (Attack)o1;
		Attack a2 = (Attack)o2;
		if (a1.getTimeStamp() > a2.getTimeStamp())
		{
			rval  = 1;
		}
		else if (a1.getTimeStamp() < a2.getTimeStamp())
		{
			rval = -1;
		}
		else
		{
			rval = 0;
		}
		return rval;
	}
	
	/**
	 * Matches when the hashes agree and this timestamp is 0 to 500 after the other's: this at 1200
	 * and the other at 1000 gives 200 and true, but the reverse call gives -200 and false.
	 */
	public boolean equals(Object o)
	{
		boolean rval = false;
		Attack a = null;
		if (o instanceof Attack)
		{
			a = (Attack)o;
			if (a.hashCode() == this.hashCode())
			{
				long _timeStamp = a.getTimeStamp();
				double _delta = this.getTimeStamp() - _timeStamp;
				if (_delta >= 0 && _delta <= 500)
				{
					rval = true;
				}
			}
		}
		return rval;
	}
	
	/**
	 * Leaves out the timestamps so events inside the equals window can match; it includes mutable
	 * fields, so changing an Attack held in a hash collection changes its hash there.
	 */
	public int hashCode()
	{
		int hash = 3;
        hash = 43 * hash + (this.isCrit ? 1 : 0);
        hash = 43 * hash + (this.isDoubleAttack ? 1 : 0);
        hash = 43 * hash + (this.isAOEAttack ? 1 : 0);
        hash = 43 * hash + (this.avoided ? 1 : 0);
        hash = 43 * hash + (this.isHeal ? 1 : 0);
        hash = 43 * hash + this.reasonAvoided;
        hash = 43 * hash + this.direction;
        hash = 43 * hash + this.getAttackClassInt();
        hash = 43 * hash + (this.attacker != null ? this.attacker.hashCode() : 0);
        hash = 43 * hash + (this.target != null ? this.target.hashCode() : 0);
        hash = 43 * hash + (this.attackType != null ? this.attackType.hashCode() : 0);
        hash = 43 * hash + (this.attackName != null ? this.attackName.hashCode() : 0);
        hash = 43 * hash + (this.originatingServer != null ? this.originatingServer.hashCode() : 0);
        hash = 43 * hash + this.amountOfAttackDamage;
        
        return hash;
	}
}
