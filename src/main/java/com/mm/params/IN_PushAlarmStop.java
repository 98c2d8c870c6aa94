/*
 * Three public fields, filled by the caller, make up the stop request.
 */
package com.mm.params;

/** Ends the alarm push to the phone registered as strRegisterID. */
public class IN_PushAlarmStop {
	public int nProtocolVersion;
	public String strRegisterID;
	public String strAppID;
}
