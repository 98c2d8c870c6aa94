/*
 * Stand-in for the native device SDK: a channel's "Lighting" config (its spotlight or white light).
 */
package com.company.NetSDK;

public class CFG_LIGHTING_INFO {
	/** 0 off, 1 on. */
	public int emMode;
	/** 0..100. */
	public int nBrightness;
}
