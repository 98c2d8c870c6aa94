/*
 * Chains two mappings: preview 1 gives live 2 and then playback 1; any other preview gives live 3
 * and then playback 2.
 */
package com.mm.logic.utility;

/**
 * Player stream types: live 2 main (HD), 3 extra (SD); playback 1 main, 2 extra. A device's
 * preview type is 0 for the extra stream, 1 for the main stream.
 */
public class StreamTypeUtils {

	public static int getRealPlayType(int previewType) {
		return previewType == 1 ? 2 : 3;
	}

	/** Zero-channel types (7, 10) play back the main stream. */
	public static int getPlayBackTypeByRealPlayType(int realPlayType) {
		return realPlayType == 3 ? 2 : 1;
	}
}
