/*
 * Holds an ability's name, damage type and path as plain mutable strings, with no checks on any of
 * them.
 */
package com.melnelia.eq2.data;

public class Ability {
	private String abilityName;
	private String damageType;
	private String path;
	
	public String getAbilityName()
	{
		return this.abilityName;
	}
	
	public void setAbilityName(String abilityName)
	{
		this.abilityName = abilityName;
	}
	
	public String getDamageType()
	{
		return this.damageType;
	}
	
	public void setDamageType(String damageType)
	{
		this.damageType = damageType;
	}
	
	public String getPath()
	{
		return this.path;
	}
	
	public void setPath(String path)
	{
		this.path = path;
	}
	
	/**
	 * Shows only the name, so it returns null while no name has been set.
	 */
	public String toString()
	{
		return this.getAbilityName();
	}
	
	
}
