/*
 * Stand-in for the native device SDK: a channel's encode capabilities (GetDevConfig with NET_DEV_ENCODE_CAPS).
 */
package com.company.NetSDK;

public class NET_STREAM_CFG_CAPS {
	public int dwEncodeModeMask;
	public int nFPSMax;
	public boolean abIndivResolution;
	public int[] nIndivResolutionNums = new int[9];
	public Size[][] stuIndivResolutionTypes = new Size[9][0];
	public int nResolutionTypeNum;
	public Size[] stuResolutionTypes = new Size[0];
	public int nH264ProfileRankNum;
	public int[] bH264ProfileRank = new int[0];

	public static class Size {
		public int snWidth;
		public int snHight;
	}
}
