/*
 * Each connectivity broadcast starts or stops the pre-login service, depending on what
 * NetWorkUtility reports. A broadcast while the network is down stops it, and any later one while
 * it is up starts it again.
 */
package com.mm.buss.prelogin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mm.Component.NameSolution.INameSolution;
import com.mm.logic.utility.NetWorkUtility;

/** On connectivity changes: the pre-login service runs while a network is up. */
public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (NetWorkUtility.checkNetworkInfo(context)) {
			INameSolution.instance().startPreLoginService(5);
		} else {
			INameSolution.instance().stopPreLoginService();
		}
	}
}
