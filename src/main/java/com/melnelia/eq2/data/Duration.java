package com.melnelia.eq2.data;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The duration class is used by the Encounter class to keep the Encounter start/end time
 * clean. Calling setStart...() and setEnd...() has the Duration object automatically do all of the dirty work
 * setting the Hour, Min, and Sec for you. If you didn't want to be bothered with that you
 * could always just construct it from a HH:MM:SS string and call it good.
 * 
 *
 */
public class Duration implements Serializable {
	static final long serialVersionUID = -7606256117598145404L;
	private short hour,min,sec;
	private Date startDate;
	/**
	 * -1 means "not set": the getters then format the hour, min and sec fields, and any other
	 * value overrides those fields.
	 */
	private long totalSeconds=-1;

	/**
	 * Constructor that takes a string in the format of HH:MM:SS, MM:SS or only just MM
	 * 
	 * @param duration
	 */
	public Duration(String duration) {
		if(duration.contains(":")) {
			// Two colons mean HH:MM:SS and one colon means MM:SS, so "1:02:03" gives hour 1, min
			// 2, sec 3.
			if(duration.lastIndexOf(":") > duration.indexOf(":")) {
				String[] split = duration.split(":");
				setHour(Short.parseShort(split[0]));
				setMin(Short.parseShort(split[1]));
				setSec(Short.parseShort(split[2]));
			} else {
				String[] split = duration.split(":");
				setMin(Short.parseShort(split[0]));
				setSec(Short.parseShort(split[1]));
			}
		} else {
			// With no colon the whole string is minutes, so "5" gives a duration of 05:00.
			setMin(Short.parseShort(duration));
		}
	}

	/**
	 * Add the duration of duration to our current duration.
	 * 
	 * @param duration
	 */
	public void addDuration(Duration duration) {
		// Both sides are summed in seconds, which switches this object to total-seconds mode.
		// After that, setHour, setMin and setSec no longer change the output.
		setTotalSeconds(getDurationInSeconds()+duration.getDurationInSeconds());
	}

	/**
	 * Create a blank duration
	 *
	 */
	public Duration() {
	}

	/**
	 * Sets our hour
	 * 
	 * @param hour
	 */
	public void setHour(short hour) {
		this.hour = hour;
	}

	/**
	 * Sets our min
	 * 
	 * @param min
	 */
	public void setMin(short min) {
		this.min = min;
	}

	/**
	 * Sets our sec
	 * 
	 * @param sec
	 */
	public void setSec(short sec) {
		this.sec = sec;
	}

	/**
	 * Sets our total seconds, will be used to provide HH:MM:SS if not -1
	 * 
	 * @param sec
	 */
	public void setTotalSeconds(long sec) {
		totalSeconds = sec;
	}

	/**
	 * Sets our start date as a Date class, so it can be used to determine
	 * duration given the endTime.
	 * 
	 * @param start
	 */
	public void setDurationStartAsDate(Date start) {
		startDate = start;
	}

	/**
	 * Returns the start date.
	 * 
	 * @return
	 */
	public Date getStartDate() {
		return startDate;
	}

	/**
	 * Sets the endDate given a Date class, and automatically configures the
	 * HH:MM:SS.
	 * 
	 * @param end
	 */
	public void setDurationEndAsDate(Date end) {
		// startDate must be set through setDurationStartAsDate before this call. Example: day 10
		// at 23:59:50 to day 11 at 00:00:10 gives 950410 - 950390 = 20 seconds.
		SimpleDateFormat dayFormat = new SimpleDateFormat("D");
		SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
		SimpleDateFormat minFormat = new SimpleDateFormat("mm");
		SimpleDateFormat secFormat = new SimpleDateFormat("ss");
		
		int startedDay = Integer.parseInt(dayFormat.format(startDate));
		int startedHour = Integer.parseInt(hourFormat.format(startDate));
		int startedMin = Integer.parseInt(minFormat.format(startDate));
		int startedSec = Integer.parseInt(secFormat.format(startDate));
		
		int endedDay = Integer.parseInt(dayFormat.format(end));
		int endedHour = Integer.parseInt(hourFormat.format(end));
		int endedMin = Integer.parseInt(minFormat.format(end));
		int endedSec = Integer.parseInt(secFormat.format(end));
		// An end in the next year counts on from the last day of the start's year.
		Calendar startYear = Calendar.getInstance();
		startYear.setTime(startDate);
		if (endedDay < startedDay)
			endedDay += startYear.getActualMaximum(Calendar.DAY_OF_YEAR);
		
		long startedTotal = (startedDay*24*3600)+(startedHour*3600)+(startedMin*60)+startedSec;
		long endedTotal = (endedDay*24*3600)+(endedHour*3600)+(endedMin*60)+endedSec;
		setTotalSeconds(endedTotal-startedTotal);
	}

	/**
	 * Returns a String that has formated our hour in HH format with prepended 0s if less
	 * than 10
	 * 
	 * @return
	 */
	public String getHour() {
		String rval = null;
		if(totalSeconds==-1) {
			rval = hour < 10 ? "0" + hour : hour + "";
		} else {
			if(totalSeconds < 3600) {
				rval = "00";
			} else {
				// Whole hours, for example 7384 seconds gives offset 184 and 2 hours.
				long offset = totalSeconds % 3600;
				long hours = (totalSeconds-offset)/3600;
				rval = hours < 10 ? "0" + hours : hours + "";
			}
		}
		return rval;
	}

	/**
	 * Returns a String that has formated our min in MM format with prepended
	 * 0's if <10
	 * 
	 * @return
	 */
	public String getMin() {
		String rval = null;
		if(totalSeconds==-1) {
			rval = min < 10 ? "0" + min : min + "";
		} else {
			if(totalSeconds < 60) {
				rval = "00";
			} else {
				//see if there's a hour entry, then a minute entry
				long offset = 0;
				long minutes = 0;
				offset = totalSeconds % 3600;
				// The offset equals the total only when there is less than an hour. For 7384 the
				// offset is 184, which gives 3 minutes.
				if(offset==totalSeconds) {
					//we have no hours
					offset = totalSeconds %60;
					minutes = (totalSeconds-offset)/60;
				} else {
					//we have some hours and some minutes.
					long tmpOffset = offset % 60;
					minutes = (offset-tmpOffset)/60;
				}
				
				rval = minutes < 10 ? "0" + minutes : minutes + "";
			}
		}
		return rval;
	}

	/**
	 * Returns a String that has formated our sec in SS format with prepended
	 * 0's if <10
	 * 
	 * @return
	 */
	public String getSec() {
		String rval = null;
		if(totalSeconds==-1) {
			rval = sec < 10 ? "0" + sec : sec + "";
		} else {
			if(totalSeconds < 60) {
				//we have less than a minute
				rval = totalSeconds < 10 ? "0" + totalSeconds : totalSeconds + "";
			} else {
				long remainder = totalSeconds % 60;
				rval = remainder < 10 ? "0" + remainder : remainder+"";
			}
		}
		return rval;
	}

	public String getDuration() {
		// The hour part is shown only when it is not "00", so 7384 gives "02:03:04" and 184 gives
		// "03:04".
		String tmp = getHour().equalsIgnoreCase("00") ? "" : getHour()+":";
		return tmp+getMin() + ":" + getSec();
	}
	
	public long getDurationInSeconds() {
		long rval = -1;
		if(totalSeconds!=-1) {
			rval = totalSeconds;
		} else {
			// Used only in field mode, for example 1:02:03 gives 3723.
			rval = (hour*3600) + (min*60) + sec;
		}
		return rval;
	}

	@Override
	public String toString() {
		return "Current Zone - [" + getDuration() + "]";
	}
}
