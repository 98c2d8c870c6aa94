/*
 * Fields only, filled by the caller. Nothing here checks that a door talk also sets
 * mCallStateCallBack or mCallID.
 */
package com.mm.params;

import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.mm.db.Device;

/**
 * Starts a talk with mLoginDevice. mIndex is the caller's window (-1: a talk with the whole
 * device), echoed in the result. A door-station talk (mIsVTO) reports the call state to
 * mCallStateCallBack.
 */
public class IN_StartTalkParam {
	public int mIndex;
	public Device mLoginDevice;
	public boolean mIsVTO;
	public byte[] mCallID;
	public boolean mTalkWithChannel;
	public String mTargetID;
	public CB_fVTPCallStateCallBack mCallStateCallBack;
}
