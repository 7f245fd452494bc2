/*
 * A Date built from epoch milliseconds whose toString shows full weekday, month name, day and year
 * in the default locale.
 */
package com.melnelia.eq2.data;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class DateNode extends Date implements Comparator {

	public DateNode(long time) {
		super();
		this.setTime(time);
	}
	
	public String toString() {
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d, yyyy");
		return sdf.format(this);
	}
	
	public int compare(Object o1, Object o2) {
		int rval = 0;
		return rval;
	}
}
