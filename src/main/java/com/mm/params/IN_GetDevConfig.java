/*
 * Input holder only: the caller sets both public fields before the call.
 */
package com.mm.params;

/** CommonConfigServer.getDevConfig: an SDK config command and its channel. */
public class IN_GetDevConfig {
	public int nCommand;
	public int nChannelID;
}
