/*
 * The caller fills in the user name and the right number; nothing more.
 */
package com.mm.params;

/** Does the device user nUserName hold the right number right? */
public class IN_QueryRights {
	public String nUserName;
	public int right;
}
