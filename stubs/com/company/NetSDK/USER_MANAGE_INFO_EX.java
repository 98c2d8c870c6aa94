/*
 * Stand-in for the native device SDK: the device's users (name as exact UTF-8 bytes) and their rights.
 */
package com.company.NetSDK;

public class USER_MANAGE_INFO_EX {
	public User[] userList = new User[0];

	public static class User {
		public byte[] name;
		public int[] rights;
	}
}
