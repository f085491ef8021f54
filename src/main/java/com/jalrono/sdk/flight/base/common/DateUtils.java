package com.jalrono.sdk.flight.base.common;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utility for date operations
 *
 */
public final class DateUtils
{
	/**
	 * All products fit in int. For example, MILLIS_PER_DAY is 86,400,000 and SECONDS_PER_30_DAYS
	 * is 2,592,000.
	 */
	public static long MILLIS_PER_SECOND = 1000L;
	public static long MILLIS_PER_MINUTE = 1000 * 60;
	public static long MILLIS_PER_HOUR   = 1000 * 60 * 60;
	public static long MILLIS_PER_DAY    = 1000 * 60 * 60 * 24;
	
	public static int SECONDS_PER_DAY = 60 * 60 * 24;
	public static int SECONDS_PER_30_DAYS = 60 * 60 * 24 * 30;
	
	public static final Date EPOCH;
	public static final long EPOCH_MILLIS;
	
	
	static {
		Calendar calendar = Calendar.getInstance();
		// clear() leaves local midnight of 1 January 1970 in the default time zone, so
		// EPOCH_MILLIS is 0 only when that zone is UTC.
		calendar.clear();
		
		EPOCH = calendar.getTime();
		EPOCH_MILLIS = EPOCH.getTime();
	}
	
	
	/**
	 * Retrieves the current time as a <code>Date</code> object.
	 * 
	 * @return The current time.
	 */
	public static Date now()
	{
		return new Date();
	}
	
	/**
	 * Parses the given date string using the given format and timezone.
	 * 
	 * @param dateString The date string.
	 * @param format The format to use.
	 * @param timeZone The time zone.
	 * @return A <code>Date</code> object; the current time if parsing fails.
	 */
	public static Date parseDate(String dateString, String format, String timeZone)
	{
		DateFormat f = new SimpleDateFormat(format);
		// An unknown time zone id makes TimeZone fall back to GMT. A parse failure returns the
		// current time, not null.
		f.setTimeZone(TimeZone.getTimeZone(timeZone));
		
		try	{
			return f.parse(dateString);
		} catch (ParseException pe) {
			return now();
		}
	}
	
	/**
	 * Formats the given date using the given format and timezone.
	 * 
	 * @param date The input Date object
	 * @param format The format to use.
	 * @param timeZone The time zone.
	 * @return The formatted date string.
	 */
	public static String formatDate(Date date, String format, String timeZone)
	{
		DateFormat f = new SimpleDateFormat(format);
		
		// A null or empty zone formats in the device default time zone.
		if (StringUtils.isNotNullOrEmpty(timeZone))
			f.setTimeZone(TimeZone.getTimeZone(timeZone));
		
		return f.format(date);
	}
	
	/**
	 * Returns the start of today, with 00:00:00 as the time.
	 * 
	 * @return The start of today.
	 */
	public static Date getStartOfToday()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 
				calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		return calendar.getTime();
	}
	
	public static boolean isToday(Date date){
		// A null date formats to null, so the result is false.
		return formatDateOrNull(getStartOfToday(), "ddMMyyyy").equals(formatDateOrNull(date, "ddMMyyyy"));
	}
	
	public static boolean isTomorrow(Date date){
		return formatDateOrNull(getStartOfTomorrow(), "ddMMyyyy").equals(formatDateOrNull(date, "ddMMyyyy"));
	}
	
	public static Date getStartOfTomorrow()	{
		Calendar calendar = Calendar.getInstance();
		// The Calendar is lenient, so day + 1 rolls over; 31 January becomes 1 February at 00:00.
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 
				calendar.get(Calendar.DAY_OF_MONTH) + 1, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		return calendar.getTime();
	}

	
	/**
	 * Both bounds are exclusive, so a date equal to start or end is outside. A null bound leaves
	 * that side open.
	 */
	public static boolean isBetween(Date date, Date start, Date end) {
		if ( null == start ) {
			return ( date.before(end) );
		}
		
		if ( null == end ) {
			return ( date.after(start) );
		}
		
		return ( date.after(start) && date.before(end) );
	}
	
	/**
	 * Returns the difference between now and the given <code>Date</code>.
	 * 
	 * @param date The date for which the difference must be taken.
	 * @return The difference.
	 */
	public static long getMillisFromNow(Date date) {
		// Negative for dates in the past.
		Calendar now = Calendar.getInstance();
		Calendar dateCal = Calendar.getInstance();
		dateCal.setTime(date);
		
		return (dateCal.getTimeInMillis() - now.getTimeInMillis());
	}
	
	/**
	 * Checks if the given <code>Date</code>s fall within the same day.
	 * 
	 * @param d1
	 *            The first date object.
	 * @param d2
	 *            The second date object.
	 * 
	 * @return True if both the dates are of the same day, False otherwise.
	 */
	public static boolean isSameDay(Date d1, Date d2) {
		
		if (d1 == null || d2 == null) {
			throw new IllegalArgumentException("The date must not be null");
		}
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(d1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(d2);
		
		return isSameDay(cal1, cal2);
	}	
	
	/**
	 * Checks if the given <code>Calendar</code>s fall within the same day.
	 * 
	 * @param cal1
	 *            The first {@link Calendar} object.
	 * @param cal2
	 *            The second {@link Calendar} object.
	 * 
	 * @return True if both the dates are of the same day, False otherwise.
	 */
	public static boolean isSameDay(Calendar cal1, Calendar cal2) {
		
		if (cal1 == null || cal2 == null) {
			throw new IllegalArgumentException("The date must not be null");
		}
		// Compares era, year and day of year in the default time zone.
		return ((cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)) &&
				(cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) &&
				(cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)));
	}	
	
	/**
	 *  Checks if the given <code>Date</code> is before the start of today.
	 *  
	 * @param d The <code>Date</code> to be checked.
	 * 
	 * @return True if before, false otherwise.
	 */
	public static boolean isBeforeToday(Date d) {
		Date startOfToday = getStartOfToday();
		
		// Midnight at the start of today itself is not before today.
		return d.before(startOfToday);
	}
	
	/**
	 * Returns the day of month for the given date as a String.
	 * @param d The <code>Date</code> for which the calculation is to be made.
	 * @return The day of the given date, in a <code>String</code>.
	 */
	public static String getDayOfMonth(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		
		// No zero padding, so the 5th gives "5".
		return ( "" + c.get(Calendar.DAY_OF_MONTH) );
	}
	
	/**
	 * Parses a date string using the given format; returns null if 
	 * any error occurs during the process.
	 * 
	 * @param format The date format to be used.
	 * @param dateString The date string to parse.
	 * 
	 * @return The parsed date.
	 */
	public static Date parseDateOrNull(String format, String dateString) {
		// Note the order: format comes first, then the string.
		if (null == dateString || "".equals(dateString) ) {
			return null;
		}
		if (null == format || "".equals(format) ) {
			return null;
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		try {
			// SimpleDateFormat is lenient by default, so "32/01/2020" with "dd/MM/yyyy" parses to
			// 1 February. Trailing text after a match is ignored.
			return sdf.parse(dateString);
		} 
		catch (ParseException pe) {
			return null; 
		}
		catch (IllegalArgumentException iae) {
			return null;
		}
	}
	
	/**
	 * Formats the given date using the given format; Returns null if 
	 * the date or the format is missing.
	 * 
	 * @param date The date to format.
	 * @param format The format to use.
	 * @return The formatted date string.
	 */
	public static String formatDateOrNull(Date date, String format) 
	{
		if ( null == date || null == format || "".equals(format) )
			return null;
		
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(date);
	}
	
	/**
	 * Returns a formatted duration between the given dates.
	 * 
	 * @param startDate The start date.
	 * @param endDate The end date.
	 * @return The formatted duration.
	 */
	public static String formatDurationBetween(Date startDate, Date endDate) {
		int duration = minutesBetween(startDate, endDate);
		
		return formatMinutes(duration);
	}
	
	/**
	 * Formats the given number of minutes as hours and minutes, prefixed
	 * with the days when there is at least one.
	 * 
	 * @param numMinutes The number of minutes.
	 * @return The formatted string.
	 */
	public static String formatMinutes(int numMinutes) {
		// For example, 90 gives "1h 30m", 120 gives "2h" and 45 gives "45m". 0 gives "0m".
		int hours = numMinutes / 60;
		int minutes = numMinutes % 60;
		int days = hours / 24;
		
		String dateString = "";
		
		if (days != 0) {
			dateString =  days + " day, " + (hours % 24) +"h "+ minutes +"m";
		}
		else if(hours != 0 && minutes != 0){
			dateString = hours +"h "+ minutes +"m";		
		}
		else if(hours != 0 ){
			dateString = hours +"h";		
		}
		else{
			dateString = "" + minutes + "m";
		}
		
		return dateString;
	}

	/**
	 * Formats the given duration.
	 * 
	 * @param duration represents duration in milli seconds
	 * @return The formatted string.
	 */
	public static String formatDuration(long duration) {
		
		// For example, 5,400,000 ms gives 90, then hours 1 and minutes 30, which formats as "1 hr
		// 30 mins".
		int durationInMinutes = (int) (duration/MILLIS_PER_MINUTE);
		
		int hours= durationInMinutes / 60;		
		int minutes = durationInMinutes - (hours*60);
		int days = hours / 24;
		hours = hours % 24;
		
		String daysText = " days ";
		String hoursText = " hrs ";
		String minutesText = " mins";
		
		if(days == 1){
			daysText = " day ";
		}
		if(hours ==1){
			hoursText = " hr ";
		}
		if(minutes == 1){
			minutesText = " min";
		}
		
		// Parts equal to 0 are left out, so a zero duration gives an empty string.
		String durationStr = (days > 0 ? days + daysText : "") + (hours > 0 ? hours + hoursText : "")+ (minutes > 0 ? minutes + minutesText : "");
        return durationStr;
	}
	
	/**
	 * Returns the number of minutes between the given dates.
	 * 
	 * @param date1 The first date.
	 * @param date2 The second date.
	 * 
	 * @return The difference in minutes between the two dates.
	 */
	public static int minutesBetween(Date date1, Date date2) {
		long time1 = date1.getTime();
		long time2 = date2.getTime();
		
		return (int) ((time2 - time1) / MILLIS_PER_MINUTE);
	}
	
	/**
	 * Adds the given amount of time to the given date.
	 * 
	 * @param date The date to which the time should be added.
	 * @param calendarField The field against which the amount of time must be added.
	 * @param amount The amount to add.
	 * @return The modifed date.
	 */
	public static Date addToDate(Date date, int calendarField, int amount) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		
		// Calendar.add carries into larger fields and clamps the day. For example, 31 January plus
		// one MONTH gives the last day of February.
		c.add(calendarField, amount);
		return c.getTime();
	}
	
	/**
	 * Adds the given amount of time to the given date if it falls within 
	 * the given range.
	 * 
	 * @param date The date to which the time should be added.
	 * @param calendarField The field against which the amount of time must be added.
	 * @param amount The amount to add.
	 * @param rangeStart The start date for the range.
	 * @param rangeEnd The end date for the range.
	 * @return The modifed date.
	 */
	public static Date addIfWithin(Date date, int calendarField, int amount, Date rangeStart, Date rangeEnd) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		
		c.add(calendarField, amount);
		// If the shifted date is not strictly inside the range, the input date comes back
		// unchanged.
		if (isBetween(c.getTime(), rangeStart, rangeEnd))
			return c.getTime();
		else 
			return date;
	}


	/**
	 * Returns the given date with its time of day set to 00:00:00.000.
	 */
	public static Date removeTime(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}
}
