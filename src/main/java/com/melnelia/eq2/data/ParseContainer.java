/*
 * Holds parse results as text: one zonewide and one history buffer each for DPS and healing, plus
 * per-encounter DPS and heal buffers kept in lists. The setters store the given buffer reference
 * as is, and the add methods insert at the front, so index 0 holds the most recently added entry.
 * It also acts as a Comparator over parse line strings, ranking them by the number after their
 * last space, highest first.
 */
package com.melnelia.eq2.data;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * This is a container class that will hold zonewide and history parse results.  Zonewide and
 * history are stored as StringBuffers to easily display them.  Individual encounter parses
 * are stored as StringBuffers in ArrayLists.
 *
 */
public class ParseContainer implements Comparator {

	private StringBuffer zonewideDPSParse, zonewideHealParse;

	private StringBuffer historyDPSParse, historyHealParse;

	private ArrayList dpsParse = new ArrayList();

	private ArrayList healParse = new ArrayList();

	public StringBuffer getHistoryDPSParse() {
		return historyDPSParse;
	}

	public StringBuffer getHistoryHealParse() {
		return historyHealParse;
	}

	public void setHistoryDPSParse(StringBuffer parse) {
		historyDPSParse = parse;
	}

	public void setHistoryHealParse(StringBuffer parse) {
		historyHealParse = parse;
	}
	
	public void setZonewideDPSParse(StringBuffer parse) {
		zonewideDPSParse = parse;
	}

	public void setZonewideHealParse(StringBuffer parse) {
		zonewideHealParse = parse;
	}

	public StringBuffer getZonewideDPSParse() {
		return zonewideDPSParse;
	}

	public StringBuffer getZonewideHealParse() {
		return zonewideHealParse;
	}
	public ArrayList getHealParse() {
		return healParse;
	}

	public ArrayList getDPSParse() {
		return dpsParse;
	}

	public void addToDPSParse(StringBuffer buf) {
		dpsParse.add(0, buf);
	}

	public void addToHealParse(StringBuffer buf) {
		healParse.add(0, buf);
	}

	public StringBuffer getDPSParse(int index) {
		return (StringBuffer) dpsParse.get(index);
	}

	public StringBuffer getHealParse(int index) {
		return (StringBuffer) healParse.get(index);
	}

	public String toString() {
		StringBuffer tmp = new StringBuffer();
		for (int x = 0; x < dpsParse.size(); x++) {
			tmp.append(dpsParse.get(x) + "\n");
		}
		return tmp.toString();
	}

	public int compare(Object o1, Object o2) {
		String s1 = (String) o1;
		String s2 = (String) o2;
		
		int rval = 0;

		// Takes the text after the last space, so "Name 120.5" gives 120.5; a line with no space,
		// or with a non-numeric tail, throws.
		double dps1 = Double.parseDouble(s1
				.substring(s1.lastIndexOf(" ")).trim());
		double dps2 = Double.parseDouble(s2
				.substring(s2.lastIndexOf(" ")).trim());

		if(dps1 > dps2) {
			rval = -1;
		} else if(dps1 < dps2) {
			rval = 1;
		} else {
			rval = 0;
		}
		return rval;
	}
}
