/*
 * Goes through the CCTV host. It plays channel num 2 of the stored NVR and takes a snapshot, then
 * opens Local files (group 0, child 3), expecting exactly that one file. It then opens More (group
 * 1, child 0), whose first row starts PassWordSettingActivity.
 */
package com.mm.android.direct.localfile;

import static com.mm.android.direct.gdmssphone.AppStartTest.content;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.mm.android.direct.devicemanager.DeviceManagerJobsTest;
import com.mm.android.direct.devicemanager.DevmgrTestUtil;
import com.mm.android.direct.gdmssphone.*;
import com.mm.db.ChannelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The menu's Local files (what live preview saved) and More (the app lock). */
@RunWith(RobolectricTestRunner.class)
public class LocalFileFragmentTest {

	@Test
	public void localFilesOpenALiveSnapshotAndMoreOpensTheAppLock() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The snapshot is written to external storage, which needs the card mounted and write
		// permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// play takes the channel's database id, found from the NVR's id and channel num 2.
		int channel = ChannelManager.instance().getChannelByDIDAndNum(DevmgrTestUtil.storeNvr().getId(), 2).getId();
		CCTVMainActivity cctv = AppStartTest.startBehindTheGate();
		DeviceManagerJobsTest.play(cctv, channel);
		// Capture in live preview saves the picture that Local files lists next.
		content(cctv).getView().findViewById(R.id.menu_capture).performClick();

		DeviceManagerJobsTest.menu(cctv, 0, 3);
		ListView list = (ListView) content(cctv).getView().findViewById(R.id.page_list);
		// Exactly one entry, the capture just taken.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Intent view = shadowOf(cctv).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The file is opened with an image MIME type and a read grant, so the viewing app can read
		// its URI.
		assertTrue(view.getType().startsWith("image/"));
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

		DeviceManagerJobsTest.menu(cctv, 1, 0);
		((ListView) content(cctv).getView().findViewById(R.id.page_list)).performItemClick(null, 0, 0);
		assertEquals(PassWordSettingActivity.class.getName(), shadowOf(cctv).getNextStartedActivity().getComponent().getClassName());
	}
}
