/*
 * Stand-in for the native device SDK: door-station call state (emCallState 7: the station hung up).
 */
package com.company.NetSDK;

public interface CB_fVTPCallStateCallBack {
	void invoke(long lTalkHandle, NET_VTP_CALL_STATE_INFO info);
}
