/*
 * Public fields only, set by the caller; nothing here checks the channel value.
 */
package com.mm.params;

/** CommonConfigServer.getNewDevConfig / queryNewSystemInfo: a config name (or system-info command) and channel (-1: the device). */
public class IN_GetNewDevConfig {
	public String nStrCommand;
	public int nChannelID;
}
