/*
 * Stand-in for the native device SDK: hard-disk state (sizes in MB, dwStatus 0 normal, 1 sleeping, 2 faulty).
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_HARDDISK_STATE implements Serializable {
	public int dwDiskNum;
	public Disk[] stDisks = new Disk[0];

	public static class Disk implements Serializable {
		public int dwVolume;
		public int dwFreeSpace;
		public int dwStatus;
	}
}
