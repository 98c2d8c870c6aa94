/*
 * Stand-in for the native device SDK: a channel's "VideoColor" config (each 0..100).
 */
package com.company.NetSDK;

public class AV_CFG_VideoColor {
	public int nBrightness;
	public int nContrast;
	public int nHue;
	public int nSaturation;
}
