/*
 * Orders Combatant objects by total healing done, highest first, so a sort puts the largest
 * healers at the front; equal totals give 0.
 */
package com.melnelia.eq2.data;

import java.util.Comparator;

public class HealSort implements Comparator {

	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Object o1, Object o2) {
		int rval = 0;
		if(((Combatant)o1).getTotalHealingDone()>
		((Combatant)o2).getTotalHealingDone())
			rval = -1;
		else if(((Combatant)o1).getTotalHealingDone()<
		((Combatant)o2).getTotalHealingDone())
			rval = 1;
		return rval;
	}
	
}
