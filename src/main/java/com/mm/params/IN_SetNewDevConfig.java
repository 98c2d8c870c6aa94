/*
 * Fields only; nCommandObject is typed Object, so any config struct fits.
 */
package com.mm.params;

/** CommonConfigServer.setNewDevConfig: config name, the struct (or array) to write, channel (-1: the device). */
public class IN_SetNewDevConfig {
	public String nCommand;
	public Object nCommandObject;
	public int nChannelID;
}
