/*
 * Pairs a Swing tree node with a display name, and acts as a Comparator that orders such pairs
 * alphabetically by name, ignoring case.
 */
package com.melnelia.eq2.data;

import java.util.Comparator;

import javax.swing.tree.DefaultMutableTreeNode;

public class CombatantNode implements Comparator {

	DefaultMutableTreeNode node = null;
	String name = null;
	
	public CombatantNode() {}
	
	public CombatantNode(DefaultMutableTreeNode node, String name) {
		this.name = name;
		this.node = node;
	}
	
	public DefaultMutableTreeNode getNode() {
		return this.node;
	}
	
	public String getName() {
		return this.name;
	}
	
	/**
	 * The case-insensitive result is reduced to -1, 0 or 1, so "alpha" against "Beta" gives -1. A
	 * null name throws NullPointerException.
	 */
	public int compare(Object o1, Object o2) {
		CombatantNode c1 = (CombatantNode) o1;
		CombatantNode c2 = (CombatantNode) o2;
		int rval = 0;
		if (c1.getName().compareToIgnoreCase(c2.getName()) > 0)
			rval = 1;
		else if (c1.getName().compareToIgnoreCase(c2.getName()) < 0)
			rval = -1;
		else
			rval = 0;
		return rval;
	}
	
}
