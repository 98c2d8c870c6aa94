package com.mm.android.direct.door;

import static com.mm.android.direct.devicemanager.DevmgrTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.mm.android.direct.gdmssphone.R;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DoorDeviceDetailActivityTest {

	@Test
	public void addsADoorStationByAddressAndHandsItToThePreview() throws InterruptedException {
		DBHelper.instance().init(RuntimeEnvironment.getApplication());
		DoorDeviceDetailActivity form = Robolectric.buildActivity(DoorDeviceDetailActivity.class,
				new Intent().putExtra("type", "add").putExtra("deviceType", 3)).setup().get();
		String[] values = { "Gate", "vto.localhost", "admin", "vto12345" };
		int[] fields = { R.id.device_name, R.id.device_address, R.id.device_user, R.id.device_password };
		for (int i = 0; i < fields.length; i++) {
			((EditText) form.findViewById(fields[i])).setText(values[i]);
		}
		form.findViewById(R.id.title_right_image).performClick();
		waitFor(form::isFinishing);

		List<Device> doors = DeviceManager.instance().getAllDevice(1);
		assertEquals(1, doors.size());
		DoorDevice gate = (DoorDevice) doors.get(0);
		assertEquals(100, shadowOf(form).getResultCode());
		assertEquals(gate.getId(), shadowOf(form).getResultIntent().getIntExtra("gIds", -1));
		assertEquals("Gate", gate.getDeviceName());
		assertEquals(1, gate.getChannelCount());
		assertEquals(0, gate.getSoundOnly());
		assertTrue(gate.isHasVTO());
		assertEquals(0, DeviceManager.instance().getAllDevice(0).size());
	}
}
