/*
 * A Date subclass that mirrors its millisecond value in a GregorianCalendar and sends the Date
 * field getters and setters through that calendar, with a 1-based month and a full year rather
 * than one offset from 1900. Each setter changes one calendar field and copies the recomputed time
 * back into the Date. setTime goes the other way, so both sides stay in step under the instance
 * lock. Formatting and parsing use copies of per-pattern SimpleDateFormat instances from a shared
 * static cache. Static helpers measure intervals in days or seconds, and instance helpers shift
 * the date by days.
 */
package com.garvalor.icc.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class DateTime extends Date {
	private static final long serialVersionUID = -1356090848890182218L;
	/**
	 * One formatter per pattern, shared by every DateTime instance; each use takes its own copy.
	 */
	private static Map<String, SimpleDateFormat> formatMap = new HashMap<String, SimpleDateFormat>();

	/**
	 * Every constructor reaches setTime, so this initial value is always replaced.
	 */
	private GregorianCalendar calendar = new GregorianCalendar(1970, 1, 1);

	/**
	 * month is 1-based and year is the full year. Fields are set largest first from a zeroed base,
	 * so for example month 3 stores Calendar.MONTH 2.
	 */
	public DateTime(int year, int month, int date, int hrs, int min, int sec) {
		super();
		setTime(0);
		// 先定到1日：UTC以西的时区里 0 是12月31日，换月时31日会滚进下个月
		setDate(1);
		setYear(year);
		setMonth(month);
		setDate(date);
		setHours(hrs);
		setMinutes(min);
		setSeconds(sec);
		setMillisecond(0);
	}

	public DateTime(long date) {
		super();
		setTime(date);
	}

	/**
	 * Parse failures propagate from here; parseDateTime wraps this constructor and swallows them.
	 */
	public DateTime(String pattern, String source) throws Exception {
		super();
		SimpleDateFormat formatter = getDateFormat(pattern);
		Date time = formatter.parse(source);
		setTime(time.getTime());
	}

	public DateTime() {
		this(System.currentTimeMillis());
	}

	public DateTime(Date src) {
		this(src.getTime());
	}

	public DateTime(int year, int month, int date) {
		this(year, month, date, 0, 0, 0);
	}

	public DateTime(int year, int month, int date, int hrs, int min) {
		this(year, month, date, hrs, min, 0);
	}

	@Override
	public int getYear() {
		return getCalendarTime(Calendar.YEAR);
	}

	@Override
	public void setYear(int year) {
		setCalendarTime(Calendar.YEAR, year);
	}

	@Override
	public int getMonth() {
		// Calendar months start at 0, so 1 is added here and removed again in setMonth; January
		// reads as 1.
		return getCalendarTime(Calendar.MONTH) + 1;
	}

	@Override
	public void setMonth(int month) {
		setCalendarTime(Calendar.MONTH, month - 1);
	}

	@Override
	public int getDate() {
		return getCalendarTime(Calendar.DAY_OF_MONTH);
	}

	@Override
	public void setDate(int date) {
		setCalendarTime(Calendar.DAY_OF_MONTH, date);
	}

	@Override
	public int getDay() {
		// DAY_OF_WEEK is 1 for Sunday, so this yields Sunday 0 through Saturday 6, as Date.getDay
		// does.
		return getCalendarTime(Calendar.DAY_OF_WEEK) - 1;
	}

	@Override
	public int getHours() {
		return getCalendarTime(Calendar.HOUR_OF_DAY);
	}

	@Override
	public void setHours(int hours) {
		setCalendarTime(Calendar.HOUR_OF_DAY, hours);
	}

	@Override
	public int getMinutes() {
		return getCalendarTime(Calendar.MINUTE);
	}

	@Override
	public void setMinutes(int minutes) {
		setCalendarTime(Calendar.MINUTE, minutes);
	}

	@Override
	public int getSeconds() {
		return getCalendarTime(Calendar.SECOND);
	}

	@Override
	public void setSeconds(int seconds) {
		setCalendarTime(Calendar.SECOND, seconds);
	}

	public int getMillisecond() {
		return getCalendarTime(Calendar.MILLISECOND);
	}

	public void setMillisecond(int millisecond) {
		setCalendarTime(Calendar.MILLISECOND, millisecond);
	}

	public synchronized void setCalendarTime(int field, int value) {
		// The lenient calendar normalizes out-of-range values, so day 32 of a 31-day month becomes
		// day 1 of the next month; the result is copied into the Date's own millisecond value.
		calendar.set(field, value);
		long time = calendar.getTime().getTime();
		super.setTime(time);
	}

	@Override
	public synchronized void setTime(long time) {
		// Setting both values together keeps the Date value and the calendar fields in step.
		super.setTime(time);
		calendar.setTimeInMillis(time);
	}

	public synchronized int getCalendarTime(int field) {
		return calendar.get(field);
	}

	@Override
	public String toString() {
		return format("yyyy-MM-dd HH:mm:ss");
	}

	public String toDate() {
		return format("yyyy-MM-dd");
	}

	/**
	 * Formats the date as yyyy-MM-dd and parses it back, giving midnight of this day in the
	 * default time zone.
	 */
	public long getDateTimeMillis() {
		return parseDate(toDate()).getTime();
	}

	public String toTime() {
		return format("HH:mm:ss");
	}

	public String toWeek() {
		// EE gives the short weekday name in the default locale.
		return format("EE");
	}

	/**
	 * SSSS pads milliseconds to four digits, so 45 ms prints as 0045.
	 */
	public String toMillisecond() {
		return format("yyyy-MM-dd HH:mm:ss:SSSS");
	}

	public Timestamp toTimestamp() {
		return new Timestamp(getTime());
	}

	public synchronized String format(String pattern) {
		return getDateFormat(pattern).format(this);
	}

	public static DateTime parseDateTime(String source) {
		return parseDateTime("yyyy-MM-dd HH:mm:ss", source, null);
	}

	public static DateTime parseDate(String source) {
		return parseDateTime("yyyy-MM-dd", source, null);
	}

	public static DateTime parseDateTime(String pattern, String source) {
		return parseDateTime(pattern, source, null);
	}

	/**
	 * Any failure, including an unparsable source, is printed and defaultValue is returned; the
	 * shorter overloads pass null.
	 */
	public static DateTime parseDateTime(String pattern, String source,
			DateTime defaultValue) {
		DateTime time;
		try {
			time = new DateTime(pattern, source);
		} catch (Exception ex) {
			ex.printStackTrace();
			time = defaultValue;
		}
		return time;
	}

	/**
	 * synchronized guards the shared HashMap. A clone is returned because a SimpleDateFormat keeps
	 * mutable parse state and cannot be shared across threads.
	 */
	private static synchronized SimpleDateFormat getDateFormat(String pattern) {
		SimpleDateFormat df = formatMap.get(pattern);
		if (df == null) {
			df = new SimpleDateFormat(pattern);
			formatMap.put(pattern, df);
		}
		return (SimpleDateFormat) df.clone();
	}

	/**
	 * Whole days between the two midnights, rounded so a daylight-saving hour does not count; end
	 * before start gives -1. Example: 1 Mar to 3 Mar is 172800000 ms / 86400000 = 2.
	 */
	public static int getIntervalDays(DateTime startDay, DateTime endDay) {
		long sl = startDay.getDateTimeMillis();
		long el = endDay.getDateTimeMillis();
		long ei = el - sl;
		if (ei < 0)
			ei = -1;
		else
			ei = Math.round(ei / (1000 * 60 * 60 * 24.0));
		return (int) ei;
	}

	/**
	 * Truncates to whole seconds, so 2500 ms gives 2; an end before the start gives -1.
	 */
	public static long getIntervalSecond(DateTime startDay, DateTime endDay) {
		long sl = startDay.getTime();
		long el = endDay.getTime();
		long ei = el - sl;
		if (ei < 0)
			ei = -1;
		else
			ei = ei / 1000;
		return ei;
	}

	/**
	 * Copies this instant and moves the day of month by days. The lenient calendar carries any
	 * overflow into later months, so day 30 plus 5 in a 31-day month lands on day 4.
	 */
	public DateTime getAfterDate(int days) {
		long millis = getTime();
		DateTime dst = new DateTime(millis);
		dst.setDate(getDate() + days);
		return dst;
	}

	/**
	 * Mirror of getAfterDate, subtracting days; day 3 minus 5 rolls back into the previous month.
	 */
	public DateTime getBeforeDate(int days) {
		long millis = getTime();
		DateTime dst = new DateTime(millis);
		dst.setDate(getDate() - days);
		return dst;
	}
}
