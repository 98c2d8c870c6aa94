/*
 * Tells whether external storage is mounted writable and has at least 100 MiB (104857600 bytes)
 * free, and gives its root path.
 */
package com.mm.android.direct.utility;

import android.os.Environment;

import java.io.File;

/**
 * External storage, where snapshots and recordings are saved.
 */
public class SDCardUtil {
	/** Below this many free bytes the card counts as full. */
	private static final long MIN_FREE_BYTES = 100L * 1024 * 1024;

	public static boolean isSDCardUseable() {
		// Only the fully mounted state counts; a card mounted read-only does not.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** True when the card is mounted and has room for snapshots and recordings. */
	public static boolean checkSDCard() {
		// Free space is checked only when mounted. getUsableSpace returns 0 for a path it cannot
		// read, which counts as full.
		return isSDCardUseable() && new File(getSDCardPath()).getUsableSpace() >= MIN_FREE_BYTES;
	}

	/** The storage root, without a trailing "/". */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}
}
