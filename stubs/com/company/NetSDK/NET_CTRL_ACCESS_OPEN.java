/*
 * Stand-in for the native device SDK: door unlock parameter of ControlDevice(.., 254, ..).
 */
package com.company.NetSDK;

public class NET_CTRL_ACCESS_OPEN {
	public int nChannelID;
	public String szTargetID;
}
