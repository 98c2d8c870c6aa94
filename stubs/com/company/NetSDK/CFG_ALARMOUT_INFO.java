/*
 * Stand-in for the native device SDK: one entry of the "AlarmOut" config (mode 0 auto, 1 manual, 2 off; name NUL-padded UTF-8).
 */
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_ALARMOUT_INFO implements Serializable {
	public int nChannelID;
	public int nOutputMode;
	public byte[] szChnName = new byte[64];
}
