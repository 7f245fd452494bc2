package com.melnelia.eq2.data;

import java.io.Serializable;

public class Line implements Serializable {
	static final long serialVersionUID =  -4905035724724531943L;

	/**
	 * Type codes for getType. The constructor accepts any short without checking it.
	 */
	public static final short CONNECT = 1;

	public static final short DISCONNECT = 2;

	public static final short PARTY_JOIN = 3;

	public static final short PARTY_LEAVE = 4;

	public static final short DATA = 5;

	public static final short ENCOUNTER_END = 6;

	public static final short PARTY_CREATE = 7;

	public static final short RANK_INCREASE = 8;

	public static final short RENOWN_RANK_INCREASE = 9;

	private String line;

	private String server;

	private short type;

	private String character;

	private double timeDelta;

	private String groupID;

	private long localTime;

	public Line(String line, short type) {
		// Stamped in wall-clock milliseconds when the Line is built. setLocalTime can replace it.
		this.localTime = System.currentTimeMillis();
		this.type = type;
		this.line = line;
	}

	/**
	 * @return the localTime
	 */
	public long getLocalTime() {
		return localTime;
	}

	/**
	 * @param localTime
	 *            the localTime to set
	 */
	public void setLocalTime(long localTime) {
		this.localTime = localTime;
	}

	/**
	 * @return the timeDelta
	 */
	public double getTimeDelta() {
		return timeDelta;
	}

	/**
	 * @param timeDelta
	 *            the timeDelta to set
	 */
	public void setTimeDelta(double timeDelta) {
		this.timeDelta = timeDelta;
	}

	/**
	 * @return the groupID
	 */
	public String getGroupID() {
		return groupID;
	}

	/**
	 * @param groupID
	 *            the groupID to set
	 */
	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	/**
	 * @return the type
	 */
	public short getType() {
		return type;
	}

	/**
	 * @return the character
	 */
	public String getCharacter() {
		return character;
	}

	/**
	 * @param character
	 *            the character to set
	 */
	public void setCharacter(String character) {
		this.character = character;
	}

	/**
	 * @return the server
	 */
	public String getServer() {
		return server;
	}

	/**
	 * @param server
	 *            the server to set
	 */
	public void setServer(String server) {
		this.server = server;
	}

	/**
	 * @return the line
	 */
	public String getLine() {
		return line;
	}

	/**
	 * @param line
	 *            the line to set
	 */
	public void setLine(String line) {
		this.line = line;
	}

}
