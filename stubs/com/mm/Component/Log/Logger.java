/*
 * Stand-in for the native log library: level 0 is silent, above 0 the stand-ins log to logcat
 * (the path argument of the native library is not used).
 */
package com.mm.Component.Log;

public final class Logger {
	private static volatile int sLevel;

	private Logger() {
	}

	public static void setLogLevel(int level, String path) {
		sLevel = level;
	}

	public static void d(String tag, String msg) {
		if (sLevel > 0) {
			android.util.Log.d(tag, msg);
		}
	}
}
