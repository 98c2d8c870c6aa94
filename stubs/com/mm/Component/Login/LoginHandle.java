/*
 * Stand-in for the player SDK's login result: handle 0 means the login failed with errorCode
 * (an INetSDK error code); deviceId names the shared login to release.
 */
package com.mm.Component.Login;

public class LoginHandle {
	public long handle;
	public int errorCode;
	public String deviceId;
}
