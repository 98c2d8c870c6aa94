/*
 * TalkModule implements this and attaches through LoginModule, which passes the device id as text
 * to both methods.
 */
package com.mm.buss.login;

/** Hears of device logins that drop (on an SDK thread) and of logouts about to be made. */
public interface ILoginStateChangeListener {
	void onDisconnect(String devIp, int devPort, String deviceId);

	void onBeforeLogout(String deviceId);
}
