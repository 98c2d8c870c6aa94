package com.mm.buss;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
		long end = System.currentTimeMillis() + 10000;
		while (result[0] == null) {
			assertTrue("no callback", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		Object[] r = result.clone();
		Arrays.fill(result, null);
		return r;
	}
}
