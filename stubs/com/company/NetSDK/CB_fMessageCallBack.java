/*
 * Stand-in for the native device SDK: device messages (12291 the device ended a talk, 12299 a talk failed).
 */
package com.company.NetSDK;

public interface CB_fMessageCallBack {
	boolean invoke(int lCommand, long lLoginID, Object param, String pchDVRIP, int nDVRPort);
}
