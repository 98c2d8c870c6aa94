/*
 * Drives DevicePushActivity against the simulated NVR stored in setUp with a uid and four
 * channels. Types and channels are chosen in two multi-choice dialogs. A second path starts the
 * screen with isAutoRePush. Results are checked in three places: the items PushManager stores
 * locally, PushHelper's type-to-channels map, and the subscription the device holds for this
 * phone's registration token.
 */
package com.mm.android.direct.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.company.NetSDK.SimDevices;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.devicemanager.DevmgrTestUtil;
import com.mm.android.direct.gdmssphone.R;
import com.mm.buss.BussTestUtil;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.buss.login.LoginModule;
import com.mm.buss.push.PushConfigServer;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_PushAlarm;
import com.mm.params.OUT_GetNewDevConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class DevicePushActivityTest {
	private Context mContext;
	private Device mNvr;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		mNvr = BussTestUtil.device("localhost", "admin123");
		mNvr.setDeviceName("NVR");
		mNvr.setUid("NVR4CH0001");
		mNvr.setChannelCount(4);
		DeviceManager.instance().insertDevice(mNvr, "Channel");
	}

	/** Clicks the items of the latest dialog, then its OK button. */
	private static void choose(int... items) {
		// Idling first lets the dialog appear; each index toggles that item before OK is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int item : items) {
			shadowOf(dialog).clickOnItem(item);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void awaitToast(int resId) throws InterruptedException {
		DevmgrTestUtil.waitFor(() -> ShadowToast.getLatestToast() != null);
		// The toast text must match the given string resource.
		assertEquals(RuntimeEnvironment.getApplication().getString(resId), ShadowToast.getTextOfLatestToast());
		// Resetting makes the next awaitToast wait for a fresh toast instead of accepting this
		// one.
		ShadowToast.reset();
	}

	/** This phone's subscription stored on the simulated device, or null. */
	private IN_PushAlarm subscription() {
		LoginHandle login = LoginModule.instance().getLoginHandle(mNvr);
		IN_GetNewDevConfig in = new IN_GetNewDevConfig();
		in.nStrCommand = "MobilePushNotification";
		// Channel -1 asks for the device-wide notification config, which lists every subscriber.
		in.nChannelID = -1;
		OUT_GetNewDevConfig out = new OUT_GetNewDevConfig();
		PushConfigServer.PushConfig config = new PushConfigServer.PushConfig();
		out.outData = config;
		CommonConfigServer.instance().getNewDevConfig(login.handle, in, out);
		LoginManager.instance().release(login.deviceId);
		for (IN_PushAlarm subscriber : config.subscribers) {
			// The subscriber is matched by this phone's registration token; null means no
			// subscription is stored.
			if (subscriber.strRegisterId.equals(FirebaseInstanceId.getInstance().getToken())) {
				return subscriber;
			}
		}
		return null;
	}

	private static String sorted(HashMap<String, ArrayList<Integer>> map) {
		// A TreeMap orders keys, so the text does not depend on HashMap iteration order.
		return new TreeMap<String, ArrayList<Integer>>(map).toString();
	}

	@Test
	public void subscribesAndUnsubscribesChosenTypesAndChannels() throws Exception {
		DevicePushActivity activity = Robolectric.buildActivity(DevicePushActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.device_push_list);
		shadowOf(list).performItemClick(0);
		choose(0, 4); // motion detection and no storage
		// Channels are zero-based in the result: leaving out the second and fourth keeps 0 and 2.
		choose(1, 3); // of channels 1-4, leave out 2 and 4
		awaitToast(R.string.push_config_success);

		assertEquals(6, PushManager.instance().getPushItemsByDid(mNvr.getId()).size());
		String expected = "{StorageNotExist=null, VideoMotion=[0, 2]}";
		assertEquals(expected, sorted(PushHelper.instance().getPushMap(mNvr.getId())));
		IN_PushAlarm subscription = subscription();
		assertEquals("NVR4CH0001", subscription.strDevID);
		assertEquals(expected, sorted(subscription.mapPushList));

		// An unreachable device keeps the stored choice.
		SimDevices.setOnline("localhost", false);
		shadowOf(list).performItemClick(0);
		// The dialogs open with the stored choice checked, so clicking the same items again
		// unchecks them; offline, that change fails and the stored items stay.
		choose(0, 4);
		awaitToast(R.string.push_config_failed);
		assertEquals(6, PushManager.instance().getPushItemsByDid(mNvr.getId()).size());
		SimDevices.setOnline("localhost", true);

		shadowOf(list).performItemClick(0);
		choose(0, 4); // nothing chosen: no channel dialog, unsubscribed
		awaitToast(R.string.push_config_success);
		assertTrue(PushManager.instance().getPushItemsByDid(mNvr.getId()).isEmpty());
		assertNull(subscription());
	}

	@Test
	public void rePushSubscribesStoredDevicesOnce() throws Exception {
		PushItem item = new PushItem();
		item.setChannelId(ChannelManager.instance().getChannelByDIDAndNum(mNvr.getId(), 1).getId());
		item.setType("VideoBlind");
		item.setPushType(2);
		// One stored item for channel number 1 is enough for re-push to rebuild the subscription.
		PushManager.instance().updatePushItemsByDid(mNvr.getId(), Arrays.asList(item));

		Intent intent = new Intent(mContext, DevicePushActivity.class).putExtra("isAutoRePush", true);
		Robolectric.buildActivity(DevicePushActivity.class, intent).setup();
		awaitToast(R.string.push_config_success);
		assertEquals("{VideoBlind=[1]}", sorted(subscription().mapPushList));
		// After a successful re-push no device is left waiting for one.
		assertEquals(new ArrayList<Integer>(), PushHelper.instance().getRePushDeviceID(mContext));
	}
}
