/*
 * Shared helpers for the device and door tests. storeNvr puts the simulated NVR into the database.
 * waitFor pumps the main looper while background work finishes, and clickForToast builds on it to
 * catch the toast that a click leads to.
 */
package com.mm.android.direct.devicemanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.mm.buss.BussTestUtil;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** A fresh database holding the simulated NVR; waiting on the main looper. */
public class DevmgrTestUtil {

	/** Stores the NVR (localhost:37777, serial NVR4CH0001, 4 channels, 2 alarm outputs). */
	public static Device storeNvr() {
		Device nvr = BussTestUtil.device("localhost", "admin123");
		nvr.setDeviceName("NVR");
		nvr.setUid("NVR4CH0001");
		nvr.setChannelCount(4);
		nvr.setAlarmOutCount(2);
		DeviceManager.instance().insertCloudDevice(nvr, "Channel", "Alarm output");
		return nvr;
	}

	/** Runs the main looper until done holds (tasks finish on other threads). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// A 10-second deadline; past it the assertion fails with "timed out" instead of hanging
		// the test.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Each pass runs what other threads have posted to the main looper, then sleeps 5 ms
			// so those threads can go on.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/** Clicks the view and returns the toast that follows. */
	public static String clickForToast(View view) throws InterruptedException {
		// Clearing first keeps a toast from before the click from being returned; the first toast
		// shown after it is the one read.
		ShadowToast.reset();
		view.performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
