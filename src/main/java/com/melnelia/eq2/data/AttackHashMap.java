/*
 * Extends a raw HashMap with a display label, a direction code, and Attack class and type codes.
 * The is-methods test the stored class against Attack's class constants, and compare orders maps
 * by label alone.
 */
package com.melnelia.eq2.data;

import java.util.Comparator;
import java.util.HashMap;

public class AttackHashMap extends HashMap implements Comparator{
	
	private String attackString;
	private int direction;
	private int attackClass;
	private int attackType;
	
	public void setMainAttackString(String attackString)
	{
		this.attackString = attackString;
	}
	
	public void setAttackClassInt(int attackClass)
	{
		this.attackClass = attackClass;
	}
	
	public void setAttackTypeInt(int attackType)
	{
		this.attackType = attackType;
	}
	
	public int getAttackTypeInt(){
		return this.attackType; 
	}
	
	public int getAttackClassInt()
	{
		return this.attackClass;
	}
	
	public void setDirection(int direction)
	{
		this.direction = direction;
	}
	
	public int getDirection()
	{
		return this.direction;
	}
		
	public String toString()
	{
		return this.attackString;
	}
	
	public boolean isHeal()
	{
		boolean rval = false;
		if (this.attackClass == Attack.ATTACK_TYPE_NON_MELEE_HEALING)
		{
			rval = true;
		}
		return rval;
	}
	
	public boolean isMelee()
	{
		boolean rval = false;
		if (this.attackClass == Attack.ATTACK_TYPE_MELEE)
		{
			rval = true;
		}
		return rval;
	}
	
	public boolean isNonMelee()
	{
		boolean rval = false;
		if (this.attackClass == Attack.ATTACK_TYPE_NON_MELEE)
		{
			rval = true;
		}
		return rval;
	}
	
	/**
	 * Ignores the map entries and the codes; labels compare lexically and the result is clamped to
	 * -1, 0 or 1. A map whose label was never set returns null from toString and makes the
	 * comparison throw NullPointerException.
	 */
	public int compare(Object o1, Object o2)
	{
		AttackHashMap m1 = (AttackHashMap)o1;
		AttackHashMap m2 = (AttackHashMap)o2;
		
		int rval = 0;
		if (m1.toString().compareTo(m2.toString()) > 0)
		{
			rval = 1;
		}
		else if (m1.toString().compareTo(m2.toString()) < 0)
		{
			rval = -1;
		}
		else
		{
			rval = 0;
		}

		return rval;
	}	
}
