/*
 * Stand-in for the native device SDK: a channel's "Encode" config: main (HD) and extra (SD) stream formats.
 */
package com.company.NetSDK;

public class CFG_ENCODE_INFO {
	public int nChannelID;
	public VideoFormat stuMainStream = new VideoFormat();
	public VideoFormat stuExtraStream = new VideoFormat();

	/** emCompression indexes the encode list (7 H.264, 8 H.265); bit rate in kbps. */
	public static class VideoFormat {
		public int emCompression;
		public int nWidth;
		public int nHeight;
		public int nFrameRate;
		public int nIFrameInterval;
		public int nBitRate;
	}
}
