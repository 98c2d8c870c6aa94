/*
 * Stand-in for the native device SDK: one device of a cloud account (QueryDevListByAccount).
 */
package com.company.NetSDK;

public class NET_CLOUD_DEVICE_INFO {
	public String szName;
	public String szAddress;
	public int nPort;
	public String szSerial;
	public String szUser;
	public String szPassword;
	public int nChannelCount;
	public int nAlarmOutCount;
}
