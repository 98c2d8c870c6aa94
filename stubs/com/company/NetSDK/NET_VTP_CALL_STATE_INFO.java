/*
 * Stand-in for the native device SDK: call state passed to CB_fVTPCallStateCallBack.
 */
package com.company.NetSDK;

public class NET_VTP_CALL_STATE_INFO {
	public int emCallState;
}
