/*
 * Stand-in for the player SDK's time value: epoch seconds, convertible to and from the device
 * SDK's local NET_TIME.
 */
package com.mm.Api;

import com.company.NetSDK.NET_TIME;

import java.util.Calendar;

public class Time {
	private final long mSeconds;

	public Time(long seconds) {
		mSeconds = seconds;
	}

	public Time(NET_TIME t) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(t.dwYear, t.dwMonth - 1, t.dwDay, t.dwHour, t.dwMinute, t.dwSecond);
		mSeconds = c.getTimeInMillis() / 1000;
	}

	public long toSeconds() {
		return mSeconds;
	}

	public NET_TIME toNetTime() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mSeconds * 1000);
		NET_TIME t = new NET_TIME();
		t.dwYear = c.get(Calendar.YEAR);
		t.dwMonth = c.get(Calendar.MONTH) + 1;
		t.dwDay = c.get(Calendar.DAY_OF_MONTH);
		t.dwHour = c.get(Calendar.HOUR_OF_DAY);
		t.dwMinute = c.get(Calendar.MINUTE);
		t.dwSecond = c.get(Calendar.SECOND);
		return t;
	}
}
