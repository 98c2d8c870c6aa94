/*
 * Reads and writes a few flags and values in one private preferences file. Each setter commits
 * synchronously and ignores the returned result.
 */
package com.mm.android.direct.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small settings kept in the "dss_config" preferences.
 */
public class SharedPreferUtility {
	private static final String CONFIG = "dss_config";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
	}

	/** Whether the app lock has been passed in this run of the process. */
	public static void setPwdProtectIsChecked(Context context, boolean checked) {
		prefs(context).edit().putBoolean("pwdProtectChecked", checked).commit();
	}

	public static boolean getPwdProtectIsChecked(Context context) {
		// Returns false until set.
		return prefs(context).getBoolean("pwdProtectChecked", false);
	}

	/** The user's analytics consent; the OEM switch decides first. */
	public static boolean enableFlurry(Context context) {
		// Defaults to enabled when never stored.
		return prefs(context).getBoolean("enableFlurry", true);
	}

	public static void neverShowUpdateTip(Context context) {
		// Only ever sets the flag to true; no method here clears it.
		prefs(context).edit().putBoolean("neverShowUpdateTip", true).commit();
	}

	/** Which module ("MAIN", "CCTV", "DOOR") is in front. */
	public static void setInMemoryPosition(Context context, String position) {
		prefs(context).edit().putString("inMemoryPosition", position).commit();
	}
}
