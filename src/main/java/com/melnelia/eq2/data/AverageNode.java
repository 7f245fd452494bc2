package com.melnelia.eq2.data;

import java.util.ArrayList;

/**
 * this class holds sets of AttackHashMap nodes. These nodes are categorized so
 * for instance, there might be an average node that holds nothing but melee attacks,
 * while another average node might hold healing or outgoing attacks.
 */
public class AverageNode 
{

	private int type;
	private ArrayList attackHashMapList = new ArrayList();
	
	// the duration of the encounter that these attacks encompass
	private Duration encounterDuration;
		
	/**
	 * type should be one of the Attack constants that toString names, otherwise toString returns
	 * null.
	 */
	public AverageNode(int type, Duration encounterDuration)
	{
		this.type = type;
		this.encounterDuration = encounterDuration;
	}
	
	public void addToAttackHashList(AttackHashMap map)
	{
		this.attackHashMapList.add(map);
	}
	
	/**
	 * Returns the live list, so callers that change it change this node.
	 */
	public ArrayList getAttackHashMaps()
	{
		return this.attackHashMapList;
	}
	
	public Duration getDuration()
	{
		return this.encounterDuration;
	}
	
	public int getType()
	{
		return this.type;
	}
	
	/**
	 * Melee and Non-Melee use class codes, while Incoming and Outgoing use direction codes.
	 */
	public String toString()
	{
		String rval = null;
		switch (type)
		{
			case (Attack.ATTACK_TYPE_INCOMING):
			{
				rval = "Total Incoming Damage";
				break;
			}
			case (Attack.ATTACK_TYPE_OUTGOING):
			{
				rval = "Total Outgoing Damage";
				break;
			}
			case (Attack.ATTACK_TYPE_MELEE):
			{
				rval = "Melee";
				break;
			}
			case (Attack.ATTACK_TYPE_NON_MELEE):
			{
				rval = "Non-Melee";
				break;
			}
			case (Attack.ATTACK_TYPE_NON_MELEE_HEALING):
			{
				rval = "Healing";
				break;
			}
			case (Attack.ATTACK_TYPE_UNKNOWN):
			{
				rval = "Unknown Type";
				break;
			}
		}
		return rval;
	}
}
