/*
 * Stand-in for the native device SDK: the "alarm.getAlarmCaps" reply of QueryNewSystemInfo.
 */
package com.company.NetSDK;

public class CFG_CAP_ALARM_INFO {
	public int nAlarmInCount;
	public int nAlarmOutCount;
}
