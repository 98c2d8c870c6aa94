/*
 * Fields only, set by the caller to identify the talk to end.
 */
package com.mm.params;

/** Ends the current talk (mIsDisConnect: the device dropped or the user hung up). */
public class IN_StopTalkParam {
	public String mTargetID;
	public boolean mIsDisConnect;
	public byte[] mCallId;
	public boolean mIsVTO;
}
