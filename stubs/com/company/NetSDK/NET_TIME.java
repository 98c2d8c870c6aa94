/*
 * Stand-in for the native device SDK: a local date and time (month 1..12).
 */
package com.company.NetSDK;

public class NET_TIME {
	public int dwYear;
	public int dwMonth;
	public int dwDay;
	public int dwHour;
	public int dwMinute;
	public int dwSecond;
}
