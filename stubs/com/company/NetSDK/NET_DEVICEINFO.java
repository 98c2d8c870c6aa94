/*
 * Stand-in for the native device SDK: what LoginEx reports about the device (nDevType 0 CCTV, 1 door station).
 */
package com.company.NetSDK;

public class NET_DEVICEINFO {
	public int nChanNum;
	public int nAlarmInPortNum;
	public int nAlarmOutPortNum;
	public int nDevType;
	public boolean bVTO;
	public String sSerialNumber;
}
