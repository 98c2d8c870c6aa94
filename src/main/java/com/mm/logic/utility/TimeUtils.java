/*
 * Builds NET_TIME values from fields, turns them into epoch seconds and Dates through Time, and
 * rewrites time text into a compact digit form.
 */
package com.mm.logic.utility;

import com.company.NetSDK.NET_TIME;
import com.mm.Api.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Device times (NET_TIME, local time, month 1..12) to and from dates and epoch seconds. */
public class TimeUtils {

	public static NET_TIME toNetTime(int year, int month, int day, int hour, int minute, int second) {
		// The fields are copied as given, with no range check.
		NET_TIME t = new NET_TIME();
		t.dwYear = year;
		t.dwMonth = month;
		t.dwDay = day;
		t.dwHour = hour;
		t.dwMinute = minute;
		t.dwSecond = second;
		return t;
	}

	public static Date NetTimeToData(NET_TIME time) {
		return new Date(NetTimeToSecode(time) * 1000L);
	}

	public static long NetTimeToSecode(NET_TIME time) {
		return new Time(time).toSeconds();
	}

	/** A time written in pattern as yyyyMMddHHmmss (a folder name); text that does not parse comes back as it is. */
	public static String getConStringByString(String time, String pattern) {
		try {
			// Fresh formatters on each call keep the static method free of shared SimpleDateFormat
			// state. parse reads from the start of the text and may leave trailing text unused.
			// Locale.US keeps the digits ASCII.
			Date date = new SimpleDateFormat(pattern, Locale.US).parse(time);
			return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(date);
		} catch (ParseException e) {
			return time;
		}
	}
}
