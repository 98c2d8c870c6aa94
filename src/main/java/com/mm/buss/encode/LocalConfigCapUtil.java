/*
 * Turns encoder capability data from a device into the choices offered for encoding settings:
 * resolution, compression format and bit rate. Bit masks and size lists are mapped to names
 * through the RSNAME, ECNAME and MODEPROFILE tables, whose array order is the device's index
 * order. Bit-rate bounds are estimated from frame rate, I-frame interval and picture size, then
 * merged with a fixed table of rates. All methods are static and keep no state, and
 * resolutionInttoSize is the only one that changes its argument.
 */
package com.mm.buss.encode;

import com.company.NetSDK.NET_STREAM_CFG_CAPS;
import com.mm.params.VideoStandar;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明 编码能力配置
 */
public class LocalConfigCapUtil {

	/**
	 * Used only by getBitRateScope. 3 adds extra frames to the frame count and scales the MJPEG
	 * minimum, while 7 and 40 set the per-frame size for the minimum and maximum rates.
	 */
	private static final int IFRAME_PFRAME_QUOTIENT = 3, MIN_CIF_PFRAME_SIZE = 7, MAX_CIF_PFRAME_SIZE = 40;
	
	/**
	 * Index i is resolution code i, as returned by resolutionInttoSize and as bit i of a
	 * resolution mask in getResolutionType.
	 */
	public static final String [] RSNAME = {
        "D1", "HD1", "BCIF", "CIF", "QCIF", "VGA", "QVGA", 
        "SVCD", "QQVGA", "SVGA", "XVGA", "WXGA", "SXGA", 
        "WSXGA", "UXGA", "WUXGA", "LFT", "720", "1080",
        "1.3M (1280*960)", "2.5M (1872*1408)", "5M (3744*1408)"
		,"3M (2048*1536)", "5M (2432*2050)","1.2M (1216*1024)","1408*1024"
		,"8M (3296*2472)","5M (2560*1920)","960H","960*720","NHD","QNHD","QQNHD"        
	};
	
	/** 编码模式 **/
	public static final String[] ECNAME =	{
        "MPEG4", "MS-MPEG4", "MPEG2", "MPEG1", "H.263", "MJPEG", "FCC-MPEG4"	, "H.264", "H.265"
	};
	
	public static final String[] MODEPROFILE = {
		"H.264B", "H.264", "H.264E", "H.264H"
	};
	
    /**
     * Candidate bit rates in ascending order; getBitRateStrs relies on that order when inserting
     * the current value.
     */
    private static final String[] BITRATE = {
        "10", "20", "32", "48", "64", "80", "96", "128", "160", "192",
        "224", "256", "320", "384", "448", "512", "640", "768", "896",
        "1024", "1280", "1536", "1792", "2048", "4096", "6144", "8192",
        "10240", "12288", "14336", "16384"
    };
	
	/**
	 * Maps a width and height to its RSNAME index, returning 0 when nothing matches. The first
	 * five sizes of each group also fix the video standard: 704x576 gives 0 with standard 0, and
	 * 352x240 gives 3 with standard 1. Other sizes keep the standard passed in. That standard
	 * decides only one case, index 28, which is matched as 960x576 under standard 0 and as 960x480
	 * under any other standard.
	 */
	public static int resolutionInttoSize(int nWidth, int nHeight,
			VideoStandar videoStandard) {
		int nResolution = 0;
		int standar = videoStandard.videoStandar;
		// / PAL 制
		if (nWidth == 704 && nHeight == 576) {
			nResolution = 0;
			standar = 0;
		} else if (nWidth == 352 && nHeight == 576) {
			nResolution = 1;
			standar = 0;
		} else if (nWidth == 704 && nHeight == 288) {
			nResolution = 2;
			standar = 0;
		} else if (nWidth == 352 && nHeight == 288) {
			nResolution = 3;
			standar = 0;
		} else if (nWidth == 176 && nHeight == 144) {
			nResolution = 4;
			standar = 0;
		}

		else if (nWidth == 704 && nHeight == 480) {
			nResolution = 0;
			standar = 1;
		} else if (nWidth == 352 && nHeight == 480) {
			nResolution = 1;
			standar = 1;
		} else if (nWidth == 704 && nHeight == 240) {
			nResolution = 2;
			standar = 1;
		}

		else if (nWidth == 352 && nHeight == 240) {
			nResolution = 3;
			standar = 1;
		}

		else if (nWidth == 176 && nHeight == 120) {
			nResolution = 4;
			standar = 1;
		}

		if (standar == 0) {
			if (nWidth == 640 && nHeight == 480) {
				nResolution = 5;
			} else if (nWidth == 320 && nHeight == 240) {
				nResolution = 6;
			} else if (nWidth == 480 && nHeight == 480) {
				nResolution = 7;
			} else if (nWidth == 160 && nHeight == 128) {
				nResolution = 8;
			} else if (nWidth == 800 && nHeight == 592) {
				nResolution = 9;
			} else if (nWidth == 1024 && nHeight == 768) {
				nResolution = 10;
			} else if (nWidth == 1280 && nHeight == 800) {
				nResolution = 11;
			} else if (nWidth == 1280 && nHeight == 1024) {
				nResolution = 12;
			} else if (nWidth == 1600 && nHeight == 1024) {
				nResolution = 13;
			} else if (nWidth == 1600 && nHeight == 1200) {
				nResolution = 14;
			} else if (nWidth == 1920 && nHeight == 1200) {
				nResolution = 15;
			} else if (nWidth == 240 && nHeight == 192) {
				nResolution = 16;
			} else if (nWidth == 1280 && nHeight == 720) {
				nResolution = 17;
			} else if (nWidth == 1920 && nHeight == 1080) {
				nResolution = 18;
			} else if( nWidth == 1280 && nHeight == 960) {
				nResolution = 19;
			} else if( nWidth == 1872 && nHeight == 1408){
				nResolution = 20;
			}else if(nWidth == 3744 && nHeight == 1408){
				nResolution = 21;
			}else if(nWidth == 2048 && nHeight == 1536){
				nResolution = 22;
			}else if(nWidth == 2432 && nHeight == 2050){
				nResolution = 23;
			}else if(nWidth == 1216 && nHeight == 1024){
				nResolution = 24;
			}else if(nWidth == 1408 && nHeight == 1024){
				nResolution = 25;
			}else if(nWidth == 3296 && nHeight == 2472){
				nResolution = 26;
			}else if(nWidth == 2560 && nHeight==1920 ){
				nResolution = 27;
			}else if(nWidth == 960 && nHeight == 576){
				nResolution = 28;
			}else if(nWidth == 960 && nHeight == 720){
				nResolution = 29;
			}else if(nWidth == 640 && nHeight == 360){
				nResolution = 30;
			}else if(nWidth == 320 && nHeight == 180){
				nResolution = 31;
			}else if(nWidth == 160 && nHeight == 90){
				nResolution = 32;
			}
		} else {
			if (nWidth == 640 && nHeight == 480) {
				nResolution = 5;
			} else if (nWidth == 320 && nHeight == 240) {
				nResolution = 6;
			} else if (nWidth == 480 && nHeight == 480) {
				nResolution = 7;
			} else if (nWidth == 160 && nHeight == 128) {
				nResolution = 8;
			} else if (nWidth == 800 && nHeight == 592) {
				nResolution = 9;
			} else if (nWidth == 1024 && nHeight == 768) {
				nResolution = 10;
			} else if (nWidth == 1280 && nHeight == 800) {
				nResolution = 11;
			} else if (nWidth == 1280 && nHeight == 1024) {
				nResolution = 12;
			} else if (nWidth == 1600 && nHeight == 1024) {
				nResolution = 13;
			} else if (nWidth == 1600 && nHeight == 1200) {
				nResolution = 14;
			} else if (nWidth == 1920 && nHeight == 1200) {
				nResolution = 15;
			} else if (nWidth == 240 && nHeight == 192) {
				nResolution = 16;
			} else if (nWidth == 1280 && nHeight == 720) {
				nResolution = 17;
			} else if (nWidth == 1920 && nHeight == 1080) {
				nResolution = 18;
			} else if( nWidth == 1280 && nHeight == 960) {
				nResolution = 19;
			} else if( nWidth == 1872 && nHeight == 1408){
				nResolution = 20;
			}else if(nWidth == 3744 && nHeight == 1408){
				nResolution = 21;
			}else if(nWidth == 2048 && nHeight == 1536){
				nResolution = 22;
			}else if(nWidth == 2432 && nHeight == 2050){
				nResolution = 23;
			}else if(nWidth == 1216 && nHeight == 1024){
				nResolution = 24;
			}else if(nWidth == 1408 && nHeight == 1024){
				nResolution = 25;
			}else if(nWidth == 3296 && nHeight == 2472){
				nResolution = 26;
			}else if(nWidth == 2560 && nHeight==1920 ){
				nResolution = 27;
			}else if(nWidth == 960 && nHeight == 480){
				nResolution = 28;
			}else if(nWidth == 960 && nHeight == 720){
				nResolution = 29;
			}else if(nWidth == 640 && nHeight == 360){
				nResolution = 30;
			}else if(nWidth == 320 && nHeight == 180){
				nResolution = 31;
			}else if(nWidth == 160 && nHeight == 90){
				nResolution = 32;
			}
		}
		// The standard is written back even when it is unchanged, so callers read it from
		// videoStandard after the call.
		videoStandard.videoStandar = standar;
		return nResolution;
	}
	
	public static List<String> getResolutionType(int dwImageSizeMask) {
		List<String> resolutionType = new ArrayList<String>();
		// Only the first 32 names can be reached, since an int mask has 32 bits, so RSNAME's 33rd
		// entry never appears. For mask 0b1001 the list is D1 and CIF.
		for (int i = 0; i < Math.min(RSNAME.length, Integer.SIZE); i++) {
			if ((1 << i & dwImageSizeMask) != 0) {
				resolutionType.add(RSNAME[i]);
			}
		}
		return resolutionType;
	}
	
	/**
	 * Lists resolution names for one compression index. They come from the per-format list when
	 * abIndivResolution is set, and from the shared list otherwise.
	 */
	public static List<String> getF6Resolution(int compression,
			NET_STREAM_CFG_CAPS streamCaps) {
		List<String> resolutionType = new ArrayList<String>();
		String resolutionStr;
		int width, height;
		// Indexes above 8, the last ECNAME position, yield an empty list.
		if (compression > 8) {
			return resolutionType;
		}
		if (streamCaps.abIndivResolution) {
			for (int i = 0; i < streamCaps.nIndivResolutionNums[compression]; i++) {
				width = streamCaps.stuIndivResolutionTypes[compression][i].snWidth;
				height = streamCaps.stuIndivResolutionTypes[compression][i].snHight;
				// Zero-sized entries are skipped, so the list can be shorter than the reported
				// count.
				if (width == 0 || height == 0) {
					continue;
				}
				resolutionStr = ResolutionTransform.getImageSizeStr(width,
						height);
				resolutionType.add(resolutionStr);
			}
			return resolutionType;
		}
		for (int i = 0; i < streamCaps.nResolutionTypeNum; i++) {
			width = streamCaps.stuResolutionTypes[i].snWidth;
			height = streamCaps.stuResolutionTypes[i].snHight;
			if (width == 0 || height == 0) {
				continue;
			}
			resolutionStr = ResolutionTransform.getImageSizeStr(width, height);
			resolutionType.add(resolutionStr);
		}
		return resolutionType;
	}

	
		/**
		 * Lists format names for each set bit of encodeModeMask, in ECNAME order. When H.264 is
		 * set and the caps report profile ranks, H.264 is replaced by profile names. Rank r
		 * selects MODEPROFILE[r-1], so ranks {3,1} give H.264B then H.264E, in table order, and
		 * ranks outside 1 to 4 add nothing. With no ranks, plain H.264 is listed.
		 */
		public static List<String> getEncode(int encodeModeMask,
			NET_STREAM_CFG_CAPS formatCaps) {
		List<String> baseEncode = new ArrayList<String>();

		for (int j = 0, len = ECNAME.length; j < len; j++) {
			if ((1 << j & encodeModeMask) != 0) {
				if (ECNAME[j].equals("H.264")
						&& formatCaps.nH264ProfileRankNum > 0) {
					boolean contaims = false;
					for (int i = 0; i < MODEPROFILE.length; i++) {
						contaims = false;
						for (int k = 0; k < formatCaps.nH264ProfileRankNum; k++) {					
							if (i == (formatCaps.bH264ProfileRank[k] - 1)) {
								contaims = true;
								break;
							}
						}
					
						if (contaims) {
							baseEncode.add(MODEPROFILE[i]);
						} 
					}
				} else {
					baseEncode.add(ECNAME[j]);
				}
			}
		}
		return baseEncode;
	}
	
	/**
	 * 
	 * @param fps
	 *            //帧率
	 * @param iframes
	 *            //帧间隔
	 * @param width
	 * @param height
	 * @param encode
	 *            //编码格式
	 * @param nTmp
	 *            //返回值，分别为最小和最大比特率
	 */
	public static void getBitRateScope(int fps, int iframes, int width,
			int height, int encode, int[] nTmp) {

		if (iframes > 149) {
			iframes = 50;
		}
		double dTmp = 0.0;
		int frameNums = iframes + IFRAME_PFRAME_QUOTIENT - 1;
		// 101376 is 352x288, the CIF size, so a is the picture's size in CIF units divided by the
		// I-frame interval. With frameNums = iframes + 2, each rate is frameNums x fps x per-frame
		// size x a.
		double a = width * height / 101376.0 / iframes;
		// 最小比特率
		if (encode == 5) // Mjpg
			dTmp = frameNums * fps * MIN_CIF_PFRAME_SIZE * IFRAME_PFRAME_QUOTIENT
					* a;
		else { // DivX,H264
			dTmp = frameNums * fps * MIN_CIF_PFRAME_SIZE * a;
		}
		// Each bound is rounded to the nearest multiple of a quarter of the largest power of two
		// not above it. Example with 704x576, 25 fps and interval 50: a = 0.08 and frameNums = 52.
		// The minimum 728 rounds on a step of 128 to 768, and the maximum 4160 rounds on a step of
		// 1024 to 4096.
		nTmp[0] = Round_x((int) dTmp, (1 << (int) log2i(dTmp)) / 4);

		// 最大比特率
		dTmp = frameNums * fps * MAX_CIF_PFRAME_SIZE * a;
		nTmp[1] = Round_x((int) dTmp, (1 << (int) log2i(dTmp)) / 4);
	}

	/**
	 * Returns t unchanged when the step is 0, which happens for estimates from 1 up to below 4,
	 * where a quarter of 1 or 2 truncates to 0.
	 */
	private static int Round_x(int t, int b) {
		if (b != 0)
			return b * roundf((float) t / b);
		return t;
	}

	/**
	 * Rounds half up for non-negative values; for negative ones the int cast truncates toward
	 * zero.
	 */
	private static int roundf(float a) {
		return ((int) (a + 0.5));
	}

	private static double log2i(double i) {
		return Math.log(i) / Math.log(2.0);
	}
	
	/**
	 * Builds the bit-rate choices: the table rates within [min, max], with cur inserted in its
	 * sorted place unless it equals one of them. Example with min 700, max 4200 and cur 1000: 768,
	 * 896, then 1000, then 1024 up to 4096.
	 */
	public static List<String> getBitRateStrs(int min, int cur, int max) {
		List<String> bitRatrList = new ArrayList<String>();
		for (int i = 0; i < BITRATE.length; i++) {
			if (Integer.valueOf(BITRATE[i]) >= min && Integer.valueOf(BITRATE[i]) <= max) {
				bitRatrList.add(BITRATE[i]);
			}
		}

		// When no table rate is in range, the three given values are returned as they are, in min,
		// cur, max order, without sorting.
		if (bitRatrList.size() == 0) {
			bitRatrList.add(String.valueOf(min));
			bitRatrList.add(String.valueOf(cur));
			bitRatrList.add(String.valueOf(max));
			return bitRatrList;
		}

		if (cur < Integer.valueOf(bitRatrList.get(0))) {
			bitRatrList.add(0, String.valueOf(cur));
			return bitRatrList;
		}

		if (cur > Integer.valueOf(bitRatrList.get(bitRatrList.size() - 1))) {
			bitRatrList.add(String.valueOf(cur));
			return bitRatrList;
		}

		// Strict comparisons mean a cur that equals a table rate falls through and is not added
		// twice.
		for (int i = 0; i < bitRatrList.size() - 1; i++) {
			if (Integer.valueOf(bitRatrList.get(i)) < cur
					&& Integer.valueOf(bitRatrList.get(i + 1)) > cur) {
				bitRatrList.add(i + 1, String.valueOf(cur));
				return bitRatrList;
			}
		}
		return bitRatrList;
	}
}
