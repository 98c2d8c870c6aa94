/*
 * Helpers for the buss tests. device builds a login target on port 37777 as user admin with device
 * type 3, and await snapshots a callback mailbox.
 */
package com.mm.buss;

import com.mm.android.direct.devicemanager.DevmgrTestUtil;
import com.mm.db.Device;

import java.util.Arrays;

/** Simulated devices reached by address, and waiting for AsyncTask results on the main looper. */
public class BussTestUtil {

	public static Device device(String address, String password) {
		Device d = new Device();
		d.setIp(address);
		d.setPort(37777);
		d.setUserName("admin");
		d.setPassWord(password);
		d.setDeviceType(3);
		return d;
	}

	/** Runs the main looper until a callback has filled result[0]; returns the results and clears them. */
	public static Object[] await(Object[] result) throws InterruptedException {
		// Slot 0 is the signal, so callbacks must store their other slots before writing it.
		DevmgrTestUtil.waitFor(() -> result[0] != null);
		Object[] r = result.clone();
		// Clearing lets the same array serve the next await.
		Arrays.fill(result, null);
		return r;
	}
}
