/*
 * Stand-in for the native device SDK: one record file found by QueryRecordFile.
 */
package com.company.NetSDK;

public class NET_RECORDFILE_INFO {
	public int ch;
	public NET_TIME starttime = new NET_TIME();
	public NET_TIME endtime = new NET_TIME();
}
