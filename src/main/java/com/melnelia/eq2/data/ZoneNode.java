/*
 * Pairs a zone name with an id; toString returns just the name, for use as a display label.
 */
package com.melnelia.eq2.data;

public class ZoneNode
{
	private String zone = null;
	private String id;

	public ZoneNode(String name, String id)
	{
		this.zone = name;
		this.id = id;
	}
	
	public String getID()
	{
		return id;
	}
	
	public String toString()
	{
		return zone;
	}
}
