/*
 * Stand-in for the native device SDK: a login that dropped.
 */
package com.company.NetSDK;

public interface CB_fDisConnect {
	void invoke(long lLoginID, String pchDVRIP, int nDVRPort);
}
