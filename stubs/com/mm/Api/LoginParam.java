/*
 * Stand-in for the player SDK: how to log in to a device. deviceID is the app's device id (a
 * number as text) and names the shared login in LoginManager. loginType LOGIN_TYPE_IP uses
 * address and port, LOGIN_TYPE_P2P the serial. iP2PMode is kept as the caller sets it.
 */
package com.mm.Api;

public class LoginParam {
	public static final int LOGIN_TYPE_P2P = 0;
	public static final int LOGIN_TYPE_IP = 3;

	public String deviceID;
	public String address;
	public int port;
	public String user;
	public String password;
	public String serial;
	public int loginType = LOGIN_TYPE_IP;
	public int iP2PMode;
}
