/*
 * Drives the app start through real activity builds. SplashActivity shows the forced-update
 * HintDialog, and MainActivity forwards to CCTVMainActivity. The static helpers startBehindTheGate
 * and content are shared with other test classes, which use them to reach the CCTV host and its
 * current content fragment. The tests cover the app lock on a push launch, the left menu's nine
 * entries including the device backup, the gate's download path, a splash recreated during its
 * wait, and the back key on the entry screen. Some steps finish off the main looper, so waitFor
 * polls until a condition holds.
 */
package com.mm.android.direct.gdmssphone;

import static com.mm.android.direct.devicemanager.DevmgrTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mm.android.direct.devicemanager.DeviceManagerFragment;
import com.mm.android.direct.devicemanager.DeviceManagerJobsTest;
import com.mm.android.direct.emap.EMapGridtFragment;
import com.mm.android.direct.favorite.FavoriteListFragment;
import com.mm.android.direct.localfile.LocalFileFragment;
import com.mm.android.direct.more.MoreFragment;
import com.mm.android.direct.playback.PlayBackTabFragment;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.push.PushFragment;
import com.mm.android.direct.utility.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** The start jobs, as Android runs them: launcher, the gate, the router, the CCTV host and its menu. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/** The launcher shows the forced-update gate on this SDK; behind it, Main opens the CCTV host. */
	public static CCTVMainActivity startBehindTheGate() throws InterruptedException {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The gate is not shown by setup itself, so the test polls for it instead of checking
		// once.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof HintDialog);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// This pops the intent MainActivity started, and it is used to build the CCTV host so that
		// its extras reach it.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(CCTVMainActivity.class.getName(), next.getComponent().getClassName());
		CCTVMainActivity cctv = Robolectric.buildActivity(CCTVMainActivity.class, next).setup().get();
		// Runs the work the host posted, so the first content fragment is attached before callers
		// inspect it.
		ShadowLooper.idleMainLooper();
		return cctv;
	}

	public static Fragment content(CCTVMainActivity cctv) {
		// Returns null when nothing occupies the main content container.
		return cctv.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
	}

	@Test
	public void startReachesLivePreviewBehindTheGate() throws Exception {
		CCTVMainActivity cctv = startBehindTheGate();
		HintDialog gate = (HintDialog) ShadowDialog.getLatestDialog();
		assertEquals(cctv.getString(R.string.update_hint_force),
				((TextView) gate.findViewById(R.id.content)).getText().toString());
		assertTrue(content(cctv) instanceof LivePreviewFragment);
		assertFalse(cctv.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void appLockAsksForThePasswordOnAPushLaunch() throws Exception {
		PassWordSettingActivity setting = Robolectric.buildActivity(PassWordSettingActivity.class).setup().get();
		// Turns the lock on. The first save has a mismatched confirmation, "1243", so no password
		// is stored, which the null check proves.
		setting.findViewById(R.id.toggleButton1).performClick();
		((EditText) setting.findViewById(R.id.new_password_edit)).setText("1234");
		((EditText) setting.findViewById(R.id.password_confirm_edit)).setText("1243");
		setting.findViewById(R.id.password_save).performClick();
		SharedPreferences prefs = setting.getSharedPreferences("dss_password", Context.MODE_PRIVATE);
		assertNull(prefs.getString("password", null));
		((EditText) setting.findViewById(R.id.password_confirm_edit)).setText("1234");
		// With matching entries the save stores the password and sets isOpen to 1.
		setting.findViewById(R.id.password_save).performClick();
		assertEquals(1, prefs.getInt("isOpen", 0));

		// A push launch carries type true, the message and a source. With the lock on,
		// MainActivity first starts DialogActivity with type 1 to ask for the password.
		String msg = "NVR::1::0::VideoMotion::2026-12-15 10:00:00::1::2::0::0";
		Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", true)
				.putExtra("msg", msg).putExtra("source", 7);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
		Intent ask = shadowOf(main).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals(1, ask.getIntExtra("type", 0));

		Activity dialog = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
		((EditText) dialog.findViewById(R.id.dialog_edit)).setText("4321");
		// A wrong password leaves the dialog open.
		dialog.findViewById(R.id.dialog_ok).performClick();
		assertFalse(dialog.isFinishing());
		((EditText) dialog.findViewById(R.id.dialog_edit)).setText("1234");
		dialog.findViewById(R.id.dialog_ok).performClick();
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		// MainActivity starts nothing further while the password dialog is pending.
		assertNull(shadowOf(main).getNextStartedActivity());

		// Robolectric does not route the dialog's result back by itself. receiveResult feeds
		// RESULT_OK to MainActivity, which then forwards the original message to CCTVMainActivity.
		shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(CCTVMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(msg, next.getStringExtra("msg"));
	}

	@Test
	public void leftMenuOpensEachOfItsNineEntries() throws Exception {
		// The phone's storage card: there, with room and write permission.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The ninth entry writes a device backup to external storage, which needs the card mounted
		// and this permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		CCTVMainActivity cctv = startBehindTheGate();
		ExpandableListView menu = (ExpandableListView) cctv.findViewById(R.id.mainmenu_leftmenu);
		Class<?>[] screens = { LivePreviewFragment.class, PlayBackTabFragment.class, DeviceManagerFragment.class,
				LocalFileFragment.class, EMapGridtFragment.class, FavoriteListFragment.class, PushFragment.class,
				MoreFragment.class };
		// Group 0 has seven children and group 1 has two. For example, i = 7 maps to group 1,
		// child 0 (More), and i = 8 to group 1, child 1 (the backup). The backup opens no screen,
		// which is why only i < 8 is checked against screens.
		for (int i = 0; i < 9; i++) {
			int group = i < 7 ? 0 : 1;
			int child = i < 7 ? i : i - 7;
			DeviceManagerJobsTest.menu(cctv, group, child);
			if (i < 8) {
				assertTrue(i + ": " + content(cctv), screens[i].isInstance(content(cctv)));
				assertFalse(cctv.getSlidingMenu().isMenuShowing());
			}
		}
		// The ninth entry backs the devices up and says so.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof HintDialog && ShadowDialog.getLatestDialog().isShowing()
				&& cctv.getString(R.string.backUp_ok_hint).equals(((TextView) ShadowDialog.getLatestDialog()
						.findViewById(R.id.content)).getText().toString()));

		// A backup that cannot be written closes the wait and opens the store.
		File backup = new File(Environment.getExternalStorageDirectory(), FileUtils.BACKUP_DIR + "/" + FileUtils.BACKUP_FILE);
		// The first backup left a file at this path. Replacing it with a directory of the same
		// name makes the next write fail, and both calls must succeed for the setup to hold.
		assertTrue(backup.delete() && backup.mkdir());
		// Each menu entry closes the sliding menu, so it is reopened before clicking again.
		cctv.getSlidingMenu().showMenu(false);
		// The flat position of group 1, child 1 is the backup entry again.
		menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof ProgressDialog);
		// The store is opened off the click path, so the test polls with peek. Peeking leaves the
		// intent queued for the following line.
		waitFor(() -> shadowOf(cctv).peekNextStartedActivity() != null);
		assertEquals(Intent.ACTION_VIEW, shadowOf(cctv).getNextStartedActivity().getAction());
		assertFalse(wait.isShowing());
	}

	@Test
	public void gateDownloadBacksTheDevicesUpBeforeTheStore() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof HintDialog);
		// OK on the gate starts the backup instead of finishing the splash.
		ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
		assertFalse(splash.isFinishing());
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof HintDialog && splash.getString(R.string.backUp_ok_hint)
				.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString()));
		// OK on the backup confirmation opens the store with ACTION_VIEW and finishes the splash.
		ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(splash).getNextStartedActivity().getAction());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void aSplashTurnedDuringTheWaitShowsTheGateOnce() throws Exception {
		// recreate rebuilds the splash mid-wait, as a rotation would.
		Robolectric.buildActivity(SplashActivity.class).setup().recreate();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof HintDialog);
		// Advancing the clock a second, sleeping for other threads and idling again gives a second
		// gate every chance to show. Only one dialog may have been shown.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void backOnTheEntryScreenAsksBeforeLeaving() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A full key press, down then up, is sent, as the system delivers it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(main.isFinishing());
	}
}
