/*
 * Reports connectivity through the system ConnectivityManager.
 */
package com.mm.logic.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtility {

	/** True when a network is connected. */
	public static boolean checkNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which counts as not
		// connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
