package com.mm.android.direct.devicemanager;

import static com.mm.android.direct.devicemanager.DevmgrTestUtil.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.remoteconfig.disk.DiskStateActivity;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The device list: the cloud login entry, a device's menu, its disks and its deletion. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerFragmentTest {

	@Test
	public void listDisksAndDelete() throws InterruptedException {
		Device nvr = DevmgrTestUtil.storeNvr();
		RuntimeEnvironment.getApplication().getSharedPreferences("dss_config", 0).edit()
				.putBoolean("ddnsLogined", false).commit();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DeviceManagerFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		assertEquals(View.VISIBLE, host.findViewById(R.id.login_layout).getVisibility());
		assertEquals(View.GONE, host.findViewById(R.id.account_layout).getVisibility());

		ListView list = (ListView) host.findViewById(R.id.device_listview);
		assertEquals(2, list.getCount());
		assertEquals(nvr.getId(), ((Device) list.getItemAtPosition(1)).getId());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());

		menu.getContentView().findViewById(R.id.devicemanager_disk).performClick();
		Intent[] disks = new Intent[1];
		waitFor(() -> (disks[0] = shadowOf(host).getNextStartedActivity()) != null);
		assertEquals(DiskStateActivity.class.getName(), disks[0].getComponent().getClassName());
		ListView diskList = (ListView) Robolectric.buildActivity(DiskStateActivity.class, disks[0]).setup().get()
				.findViewById(R.id.disk_list);
		assertEquals(2, diskList.getCount());
		assertTrue(diskList.getItemAtPosition(1).toString().startsWith("Disk 2: Normal\nCapacity 931.5 GB, free 0.0 GB"));

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		menu.getContentView().findViewById(R.id.devicemanager_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getCount() == 1);
		assertNull(DeviceManager.instance().getDeviceByID(nvr.getId()));
		assertTrue(ChannelManager.instance().getChannelsByDid(nvr.getId()).isEmpty());
	}
}
