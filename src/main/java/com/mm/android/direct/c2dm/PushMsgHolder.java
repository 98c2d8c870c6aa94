/*
 * Plain holder with public fields and no logic; its parser fills it, and readers take the fields
 * directly.
 */
package com.mm.android.direct.c2dm;

/**
 * One parsed push message: the header fields, the device it belongs to and the call or sensor
 * detail.
 */
public class PushMsgHolder {
	public boolean mIsBelong;
	public String mStrDevName;
	public String mStrUID;
	public String mStrChnNum;
	public String mStrAlarmType;
	public String mStrDateTime;
	public String mTarget;
	public String mCallID;
	public String mSenseMethod;
	public int mDeviceId;
}
