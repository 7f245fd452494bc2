package com.melnelia.eq2.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Base class for Group data structure
 * 
 */
public class Group implements Serializable {
	static final long serialVersionUID = -7174989444646765961L;
	
	private String groupID;

	/**
	 * Meant to hold one of the constants below, but neither the constructor nor the setter checks
	 * the value.
	 */
	private short groupType;
	/**
	 * Group joined
	 */
	public static final short GROUP_JOINED = 0;

	/**
	 * Group player left
	 */

	public static final short GROUP_PLAYER_LEFT = 1;

	/**
	 * Group player joined
	 */
	public static final short GROUP_PLAYER_JOINED = 2;

	/**
	 * Group created succsessfully 
	 */
	public static final short GROUP_CREATED = 3;

	/**
	 * Group exists
	 */
	public static final short GROUP_EXISTS = 4;

	/**
	 * Group doesn't exist
	 */
	public static final short NO_GROUP_EXISTS = 5;

	/**
	 * Null until setGroupMembers or addMember is called, so getGroupMembers may return null.
	 * addMember keeps duplicates.
	 */
	ArrayList groupMembers;

	/**
	 * 
	 * @param groupID
	 * @param type
	 */
	public Group(String groupID, short type) {
		this.groupID = groupID;
		this.groupType = type;
	}

	/**
	 *  Sets groupMembers, which is an ArrayList of Strings.
	 * 
	 * 
	 * @param list
	 */
	public void setGroupMembers(ArrayList list) {
		// The list is stored as given, so later changes the caller makes to it show up here.
		groupMembers = list;
	}

	/**
	 * Sets our group type.
	 * 
	 * @param type
	 */
	public void setGroupType(short type) {
		groupType = type;
	}

	/**
	 * @return List of current group members
	 */
	public ArrayList getGroupMembers() {
		return groupMembers;
	}

	/**
	 * 
	 * @param memberID
	 */
	public void addMember(String memberID) {
		if (groupMembers == null)
			groupMembers = new ArrayList();
		groupMembers.add(memberID);
	}

	/**
	 * @return This Group's ID
	 */
	public String getGroupID() {
		return groupID;
	}

	/**
	 * @return This Group's type
	 */
	public short getGroupType() {
		return groupType;
	}
}
