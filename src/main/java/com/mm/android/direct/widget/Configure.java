/*
 * Holds process-wide screen values as static fields, written once at start-up and read by the
 * layout code.
 */
package com.mm.android.direct.widget;

/**
 * Screen values set by UIUtility.checkInit at start-up, before the preview classes load.
 */
public class Configure {
	/**
	 * Stays 1.0 until checkInit replaces it with the real density.
	 */
	public static float screenDensity = 1.0f;
}
