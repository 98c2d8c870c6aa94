package com.mm.android.direct.remoteconfig;

import static com.mm.android.direct.devicemanager.DevmgrTestUtil.clickForToast;
import static com.mm.android.direct.devicemanager.DevmgrTestUtil.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.company.NetSDK.CFG_ALARMOUT_INFO;
import com.company.NetSDK.NET_DEVICEINFO;
import com.mm.android.direct.devicemanager.DevmgrTestUtil;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.remoteconfig.account.ModifyPasswordActivity;
import com.mm.android.direct.remoteconfig.alarmout.AlarmOutActivity;
import com.mm.buss.BussTestUtil;
import com.mm.buss.login.LoginModule;
import com.mm.db.AlarmChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A device's remote settings: alarm-output modes and the device password. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

	/** Opens the alarm outputs from the settings list; returns the AlarmOutActivity intent. */
	private static Intent openAlarmOut(int deviceId) throws InterruptedException {
		TeleConfigListActivity list = Robolectric.buildActivity(TeleConfigListActivity.class,
				new Intent().putExtra("id", deviceId)).setup().get();
		list.findViewById(R.id.tele_config_alarm_out).performClick();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(list).getNextStartedActivity()) != null);
		assertEquals(AlarmOutActivity.class.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	@SuppressWarnings("unchecked")
	private static List<CFG_ALARMOUT_INFO> outputs(Intent intent) {
		return (List<CFG_ALARMOUT_INFO>) intent.getSerializableExtra("alarmOutInfo");
	}

	@Test
	public void alarmOutModeChange() throws InterruptedException {
		Device nvr = DevmgrTestUtil.storeNvr();
		Intent intent = openAlarmOut(nvr.getId());
		assertEquals(2, outputs(intent).size());
		int mode = (outputs(intent).get(1).nOutputMode + 1) % 3;

		AlarmOutActivity screen = Robolectric.buildActivity(AlarmOutActivity.class, intent).setup().get();
		ListView list = screen.getListView();
		View row = list.getAdapter().getView(1, null, list);
		int[] buttons = { R.id.device_alarm_trigger_auto, R.id.device_alarm_trigger_manual, R.id.device_alarm_trigger_off };
		assertEquals("Configuration saved.", clickForToast(row.findViewById(buttons[mode])));
		assertEquals(mode, AlarmChannelManager.instance().getAlarmChannelsByDev(nvr.getId()).get(1).getState());
		assertEquals(mode, outputs(openAlarmOut(nvr.getId())).get(1).nOutputMode);
	}

	private static String changePassword(int deviceId, String old, String pwd) throws InterruptedException {
		ModifyPasswordActivity a = Robolectric.buildActivity(ModifyPasswordActivity.class,
				new Intent().putExtra("deviceId", deviceId)).setup().get();
		((EditText) a.findViewById(R.id.password_old_text)).setText(old);
		((EditText) a.findViewById(R.id.password_new_text)).setText(pwd);
		((EditText) a.findViewById(R.id.password_confirm_text)).setText(pwd);
		return clickForToast(a.findViewById(R.id.title_right_image));
	}

	@Test
	public void devicePasswordChange() throws InterruptedException {
		Device ipc = BussTestUtil.device("ipc.localhost", "ipc12345");
		ipc.setDeviceName("IPC");
		DevmgrTestUtil.storeNvr();
		DeviceManager.instance().insertCloudDevice(ipc, "Channel", "Alarm output");

		assertEquals("The password is wrong.", changePassword(ipc.getId(), "wrong", "new12345"));
		assertEquals("Password changed.", changePassword(ipc.getId(), "ipc12345", "new12345"));
		Device stored = DeviceManager.instance().getDeviceByID(ipc.getId());
		assertEquals("new12345", stored.getPassWord());
		assertEquals(0, LoginModule.instance().getDeviceInfo(stored, new NET_DEVICEINFO()));

		changePassword(ipc.getId(), "new12345", "ipc12345");
		assertEquals("ipc12345", DeviceManager.instance().getDeviceByID(ipc.getId()).getPassWord());
	}
}
