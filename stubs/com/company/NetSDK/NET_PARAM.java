/*
 * Stand-in for the native device SDK: network timeouts (nothing to tune in memory).
 */
package com.company.NetSDK;

public class NET_PARAM {
	public int nWaittime;
	public int nConnectTime;
	public int nSubConnectSpaceTime;
	public int nGetConnInfoTime;
	public int byNetType;
}
