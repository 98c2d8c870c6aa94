package com.mm.android.direct.devicemanager;

import static com.mm.android.direct.devicemanager.DevmgrTestUtil.clickForToast;
import static com.mm.android.direct.devicemanager.DevmgrTestUtil.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.List;

/** Adding a device by address and choosing its channels; the cloud account's log-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {

	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static DeviceDetailActivity addForm(String password) {
		DeviceDetailActivity a = Robolectric.buildActivity(DeviceDetailActivity.class,
				new Intent().putExtra("type", "add")).setup().get();
		fill(a, R.id.device_name, "Shop");
		fill(a, R.id.device_address, "localhost");
		fill(a, R.id.device_user, "admin");
		fill(a, R.id.device_password, password);
		return a;
	}

	@Test
	public void addDeviceByAddress() throws InterruptedException {
		DevmgrTestUtil.storeNvr();
		assertEquals("The password is wrong.", clickForToast(addForm("nope").findViewById(R.id.title_right_image)));
		DeviceDetailActivity empty = addForm("admin123");
		fill(empty, R.id.device_port, "");
		assertEquals("Port must not be empty.", clickForToast(empty.findViewById(R.id.title_right_image)));
		assertEquals(1, DeviceManager.instance().getAllDevice(0).size());

		DeviceDetailActivity form = addForm("admin123");
		form.findViewById(R.id.title_right_image).performClick();
		waitFor(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		List<Device> devices = DeviceManager.instance().getAllDevice(0);
		assertEquals(2, devices.size());
		Device shop = devices.get(1);
		assertEquals(shop.getId(), shadowOf(form).getResultIntent().getIntExtra("id", -1));
		assertEquals("Shop", shop.getDeviceName());
		assertEquals(4, shop.getChannelCount());
		assertEquals("Channel 4", ChannelManager.instance().getChannelsByDid(shop.getId()).get(3).getName());

		// DeviceTypeActivity offers live preview of the new device's channels
		DeviceTypeActivity type = Robolectric.buildActivity(DeviceTypeActivity.class).setup().get();
		type.findViewById(R.id.device_type_ip).performClick();
		shadowOf(type).receiveResult(shadowOf(type).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("id", shop.getId()));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(type::isFinishing);
		assertEquals(101, shadowOf(type).getResultCode());
		List<Integer> ids = shadowOf(type).getResultIntent().getIntegerArrayListExtra("gIds");
		assertEquals(4, ids.size());

		// the channel chooser of playback returns a channel and a day (month 1-12)
		DeviceListActivity chooser = Robolectric.buildActivity(DeviceListActivity.class, new Intent()
				.putExtra("type", "singleopen").putExtra("source", "playback")).setup().get();
		ListView channels = (ListView) chooser.findViewById(R.id.device_list_view);
		assertEquals("Shop - Channel 2", channels.getItemAtPosition(5));
		channels.performItemClick(null, 5, 5);
		Intent result = shadowOf(chooser).getResultIntent();
		assertEquals((int) ids.get(1), result.getIntExtra("channelId", -1));
		assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, result.getIntExtra("month", -1));
		assertEquals(23, result.getIntExtra("endHour", -1));
	}

	@Test
	public void cloudLogin() throws InterruptedException {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("dss_config", 0);
		DDNSManagerActivity a = Robolectric.buildActivity(DDNSManagerActivity.class).setup().get();
		fill(a, R.id.ddns_name, "cloud@localhost");
		fill(a, R.id.ddns_password, "wrong");
		assertEquals("The password is wrong.", clickForToast(a.findViewById(R.id.ddns_login_button)));
		assertFalse(prefs.getBoolean("ddnsLogined", false));

		fill(a, R.id.ddns_password, "cloud123");
		a.findViewById(R.id.ddns_login_button).performClick();
		ListView list = (ListView) a.findViewById(R.id.ddns_device_list);
		waitFor(() -> list.getCount() > 0);
		assertEquals(2, list.getCount());
		assertEquals("NVR", list.getItemAtPosition(0));
		assertTrue(prefs.getBoolean("ddnsLogined", false));
		assertEquals("cloud@localhost", prefs.getString("ddnsName", null));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		a.findViewById(R.id.ddns_logout_button).performClick();
		assertFalse(prefs.getBoolean("ddnsLogined", true));
	}
}
