/*
 * Drives ReceivePushMsgService under Robolectric with real device and subscription rows. It then
 * checks what the service stores in SharedPreferences, the notification it posts and the listener
 * it calls. addDevice and subscribe build the rows, push starts the service with one message text,
 * and notification reads the latest post back by its id.
 */
package com.mm.android.direct.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.mm.android.direct.door.eventmassage.DoorMessageBean;
import com.mm.android.direct.door.eventmassage.DoorMessageManager;
import com.mm.android.direct.utility.StringUtility;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceivePushMsgServiceTest {
	private Context mContext;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
	}

	public static Device addDevice(String name, String uid, int type, int channels) {
		Device device = new Device();
		device.setDeviceName(name);
		device.setUid(uid);
		device.setType(type);
		device.setChannelCount(channels);
		DeviceManager.instance().insertDevice(device, "Channel");
		return device;
	}

	/** Subscribes the device's channels to the types (type, channel number, push type each); returns the items' ids. */
	public static List<Integer> subscribe(Device device, Object... items) {
		List<PushItem> list = new ArrayList<PushItem>();
		// Items come in threes, and each channel number is looked up among the device's channel
		// rows, so it must be below the count given to addDevice.
		for (int i = 0; i < items.length; i += 3) {
			PushItem item = new PushItem();
			item.setType((String) items[i]);
			item.setChannelId(ChannelManager.instance().getChannelByDIDAndNum(device.getId(), (Integer) items[i + 1]).getId());
			item.setPushType((Integer) items[i + 2]);
			list.add(item);
		}
		PushManager.instance().updatePushItemsByDid(device.getId(), list);
		List<Integer> ids = new ArrayList<Integer>();
		// Ids are read back ordered by id, which follows the order of items for a device with no
		// earlier subscriptions.
		for (PushItem item : PushManager.instance().getPushItemsByDid(device.getId())) {
			ids.add(item.getId());
		}
		return ids;
	}

	/** Delivers a push as the push service does. */
	public static void push(String msg) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceivePushMsgService.class).putExtra("msg", msg);
		// create then startCommand delivers the intent as a started service receives it, with
		// flags 0 and start id 1.
		Robolectric.buildService(ReceivePushMsgService.class, intent).create().startCommand(0, 1);
	}

	private Notification notification() {
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again under the same id replaces the notification, so this returns the newest
		// one.
		return shadowOf(nm).getNotification(com.mm.photoview.R.string.app_name);
	}

	@Test
	public void cctvAlarmsWithAndWithoutDetailAreStoredAndNotified() {
		Device nvr = addDevice("NVR", "NVR4CH0001", 0, 4);
		// Channel 1 gets VideoMotion with push type 2, and channel 0 gets NoAnswerCall with push
		// type 3; items holds their ids in that order.
		List<Integer> items = subscribe(nvr, "VideoMotion", 1, 2, "NoAnswerCall", 0, 3);
		final int[] heard = {0};
		CCTVDataCenter.instance().setReciveListener(new C2DMReciveListenter() {
			@Override
			public void onReceive() {
				heard[0]++;
			}
		});
		push("Cam::NVR4CH0001::1::VideoMotion::2024-05-06 07:08:09");
		String motion = "NVR::" + nvr.getId() + "::1::VideoMotion::2024-05-06 07:08:09::" + items.get(0) + "::2::0::0";
		// The stored text carries the device id, the matched item's id and its push type 2 in
		// place of the uid.
		assertEquals(motion, shadowOf(notification().contentIntent).getSavedIntent().getStringExtra("msg"));

		// The JSON after room101 supplies the call id c7 as a separate stored field.
		push("Cam::NVR4CH0001::0::NoAnswerCall::2024-05-06 07:09:00::room101{\"EventDetail\":{\"CallId\":\"c7\"}}");
		push("Cam::NVR4CH0001::2::VideoMotion::2024-05-06 07:10:00"); // channel 2 is not subscribed
		// A uid that matches no device, like the unsubscribed channel above, must leave the store
		// and the listener count unchanged.
		push("Cam::UNKNOWN::0::VideoMotion::2024-05-06 07:10:00");
		CCTVDataCenter.instance().setReciveListener(null);

		SharedPreferences sp = mContext.getSharedPreferences("pushMessage", Context.MODE_PRIVATE);
		assertEquals(motion, sp.getString("0", null));
		assertEquals("NVR::" + nvr.getId() + "::0::NoAnswerCall::2024-05-06 07:09:00::" + items.get(1)
				+ "::3::1::room101::c7::0", sp.getString("1", null));
		// Two messages stored under keys 0 and 1 give last 2, matching two listener calls.
		assertEquals(2, sp.getInt("last", 0));
		assertEquals(2, heard[0]);
		// The latest notification is still the call, so the two ignored pushes posted nothing.
		Intent call = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(true, call.getBooleanExtra("NoAnswerCall", false));
		assertEquals(3, call.getIntExtra("pushType", 0));
	}

	@Test
	public void doorAlarmReachesTheDoorStore() {
		Device vto = addDevice("VTO", "VTO0000001", 1, 1);
		push("Door::VTO0000001::0::ProfileAlarmTransmit::2024-05-06 07:11:00{\"EventDetail\":{\"SenseMethod\":\"DoorMagnetism\"}}");

		SharedPreferences sp = mContext.getSharedPreferences("door_pushMessages", Context.MODE_PRIVATE);
		String msg = sp.getString("0", null);
		String label = StringUtility.getAlarmStringByType(mContext, "DoorMagnetism");
		// Fields the push did not supply appear as null in the stored text.
		assertEquals("0::ProfileAlarmTransmit::" + label + "::" + vto.getId() + "::null::null::2024-05-06 07:11:00::0", msg);
		assertEquals(msg, shadowOf(notification().contentIntent).getSavedIntent().getStringExtra("msg"));
		assertEquals("Alarm", notification().getChannelId());
		DoorMessageBean bean = DoorMessageManager.instance().getDoorMessageBean(msg);
		assertEquals(vto.getId(), bean.mDeviceId);
		assertNull(bean.mCallID);
	}
}
