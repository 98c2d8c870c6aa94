/*
 * Drives the device manager of the CCTV host through Robolectric against the simulated devices.
 * Each test stores devices straight into the database, then calls devices() to start the app past
 * its gate and open the device list from the left menu. From there, entry() taps a row and picks a
 * job from the pop-up menu. Screens a job starts are caught from the shadow's record with next()
 * and built from that intent. Screens that return a result need back() to hand it over, because
 * Robolectric never links the two on its own.
 */
package com.mm.android.direct.devicemanager;

import static com.mm.android.direct.devicemanager.DevmgrTestUtil.clickForToast;
import static com.mm.android.direct.devicemanager.DevmgrTestUtil.waitFor;
import static com.mm.android.direct.gdmssphone.AppStartTest.content;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.company.NetSDK.*;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.c2dm.ReceivePushMsgServiceTest;
import com.mm.android.direct.gdmssphone.*;
import com.mm.android.direct.push.PushHelper;
import com.mm.android.direct.remoteconfig.TeleConfigListActivity;
import com.mm.android.direct.remoteconfig.account.ModifyPasswordActivity;
import com.mm.android.direct.remoteconfig.alarmout.AlarmOutActivity;
import com.mm.android.direct.remoteconfig.disk.DiskStateActivity;
import com.mm.buss.BussTestUtil;
import com.mm.buss.login.LoginModule;
import com.mm.db.*;
import com.mm.uc.PlayWindow;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.TimeUnit;

/** The device manager's jobs in the CCTV host, opened from the menu, against the simulated devices. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerJobsTest {
	/**
	 * The host of the current test: devices() sets it, and entry() and names() read it, so those
	 * two need devices() to have run first.
	 */
	private CCTVMainActivity mCctv;

	/** Logins are shared per device id, and every test's database starts again at id 1. */
	@Before
	public void noLoginsLeft() {
		// Without this, a login cached by an earlier test would answer for the new device that now
		// has the same id.
		LoginModule.instance().logOutAll();
	}

	/** Taps an entry of the left menu. */
	public static void menu(CCTVMainActivity cctv, int group, int entry) {
		ExpandableListView menu = (ExpandableListView) cctv.findViewById(R.id.mainmenu_leftmenu);
		cctv.getSlidingMenu().showMenu(false);
		// The group and child are packed into one value and turned into the flat index that
		// performItemClick wants; for example, menu(cctv, 0, 2) opens the device list and
		// menu(cctv, 0, 0) opens live preview.
		menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, entry)), 0);
		// Idling a second lets the menu's click handling and the fragment change run before the
		// caller reads the content view.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** Plays the channel in live preview's first window, as its channel chooser returns it. */
	public static void play(CCTVMainActivity cctv, int channelId) throws InterruptedException {
		View preview = content(cctv).getView();
		// The title's right button starts the channel chooser; its result is faked with result
		// code 1 and the channel id as the only entry of "gIds", so the chooser is never built.
		preview.findViewById(R.id.title_right_image).performClick();
		shadowOf(cctv).receiveResult(shadowOf(cctv).getNextStartedActivity(), 1,
				new Intent().putIntegerArrayListExtra("gIds", new ArrayList<Integer>(Arrays.asList(channelId))));
		PlayWindow window = (PlayWindow) preview.findViewById(R.id.playwindow);
		// The stream starts on another thread, so this waits on the main looper until window 0
		// reports playing.
		waitFor(() -> window.isStreamPlayed(0));
	}

	/**
	 * Starts the app, opens entry (0, 2) and returns the content fragment's view, setting mCctv on
	 * the way.
	 */
	private View devices() throws InterruptedException {
		mCctv = AppStartTest.startBehindTheGate();
		menu(mCctv, 0, 2);
		return content(mCctv).getView();
	}

	/**
	 * The two strings passed on insert are the stems of the stored channel and alarm-output names;
	 * that is why the IPC's only channel later reads "IPC - Channel 1".
	 */
	private static Device store(String name, String address, String password, int channels) {
		Device d = BussTestUtil.device(address, password);
		d.setDeviceName(name);
		d.setChannelCount(channels);
		DeviceManager.instance().insertCloudDevice(d, "Channel", "Alarm output");
		return d;
	}

	/** The screen started next from "from" (tasks may still run), checked to be cls and created. */
	private static <T extends Activity> T next(Activity from, Class<T> cls) throws InterruptedException {
		// A one-slot array, because the lambda below cannot assign a local variable.
		Intent[] request = new Intent[1];
		// The screen may be started from a background task's result, so this polls instead of
		// reading once.
		waitFor(() -> (request[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), request[0].getComponent().getClassName());
		// setup() takes the new screen through create, start and resume; it stays unlinked from
		// "from", so any result goes back through back().
		return Robolectric.buildActivity(cls, request[0]).setup().get();
	}

	/** Hands the finishing screen's result to the one that started it. */
	private static void back(Activity to, Activity done) throws InterruptedException {
		waitFor(done::isFinishing);
		// done's own intent is the one that was recorded when "to" started it, which lets
		// Robolectric match the pending request; the result code and data come from what done set
		// before finishing.
		shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps the device's row; returns the entry of the menu that opens over it. */
	private View entry(int row, int id) {
		ListView list = (ListView) content(mCctv).getView().findViewById(R.id.device_listview);
		// Position 0 is a header, so device row n sits at n + 1; the row view comes from the
		// adapter because the list has no laid-out children to click.
		list.performItemClick(list.getAdapter().getView(row + 1, null, list), row + 1, row + 1);
		// The job menu is a pop-up, so the entry is found in the latest pop-up window and not in
		// the activity.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	private List<String> names() {
		ListView list = (ListView) content(mCctv).getView().findViewById(R.id.device_listview);
		List<String> names = new ArrayList<String>();
		// Starts at 1 to skip the header row; every later item is a Device.
		for (int i = 1; i < list.getCount(); i++) {
			names.add(((Device) list.getItemAtPosition(i)).getDeviceName());
		}
		return names;
	}

	@Test
	public void addedDeviceShowsInTheListAndPlaysInLivePreview() throws Exception {
		// The title's right button starts the device-type chooser; the IP entry then opens the
		// blank device form.
		devices().findViewById(R.id.title_right_image).performClick();
		DeviceTypeActivity type = next(mCctv, DeviceTypeActivity.class);
		type.findViewById(R.id.device_type_ip).performClick();
		DeviceDetailActivity form = next(type, DeviceDetailActivity.class);
		fill(form, R.id.device_name, "Shop");
		fill(form, R.id.device_address, "localhost");
		fill(form, R.id.device_user, "admin");
		fill(form, R.id.device_password, "admin123");
		form.findViewById(R.id.title_right_image).performClick();
		// The form's result goes to the type screen, which then asks in a dialog. Confirming makes
		// it finish, so its own result can reach the host.
		back(type, form);
		confirm();
		back(mCctv, type);

		PlayWindow window = (PlayWindow) content(mCctv).getView().findViewById(R.id.playwindow);
		// The host switches to live preview after an add; waiting on both window 0 and window 3
		// means several of the new device's channels must start, not just the first.
		waitFor(() -> window.isStreamPlayed(0) && window.isStreamPlayed(3));
		menu(mCctv, 0, 2);
		assertEquals(Arrays.asList("Shop"), names());
	}

	@Test
	public void editedNameAndPasswordShowInTheListAndTheLogin() throws Exception {
		// The stored password is wrong for the simulated NVR, so the alarm job below must fail
		// with the config error until the form fixes it.
		store("NVR", "localhost", "stale-pw", 0);
		devices();
		String failed = mCctv.getString(R.string.common_msg_get_cfg_failed);
		assertEquals(failed, clickForToast(entry(0, R.id.devicemanager_alarm)));

		entry(0, R.id.devicemanager_rename).performClick();
		DeviceDetailActivity form = next(mCctv, DeviceDetailActivity.class);
		// The edit form opens filled with the stored name.
		assertEquals("NVR", ((EditText) form.findViewById(R.id.device_name)).getText().toString());
		fill(form, R.id.device_name, "Shop");
		fill(form, R.id.device_password, "admin123");
		form.findViewById(R.id.title_right_image).performClick();
		back(mCctv, form);
		assertEquals(Arrays.asList("Shop"), names());
		// Alarm outputs now open, which shows that the saved password is the one the next login
		// uses.
		entry(0, R.id.devicemanager_alarm).performClick();
		next(mCctv, AlarmOutActivity.class);
	}

	/** Whether the device's push config holds this phone. */
	public static boolean subscribed(Device device) {
		LoginHandle login = LoginModule.instance().getLoginHandle(device);
		// The device writes its push config as text into this buffer; the call also gets the
		// buffer's length and a wait of 5000 ms.
		char[] config = new char[65536];
		INetSDK.GetNewDevConfig(login.handle, "MobilePushNotification", -1, config, config.length, new Integer(0), 5000);
		// The login taken above is handed back so that no handle stays held after the check.
		LoginManager.instance().release(login.deviceId);
		// True when this phone's push token appears anywhere in the config text; the unused tail
		// of the buffer holds zero chars, which never match.
		return new String(config).contains(FirebaseInstanceId.getInstance().getToken());
	}

	@Test
	public void deletingADeviceStopsItsPushAndItsChannelsLeaveLivePreview() throws Exception {
		Device nvr = DevmgrTestUtil.storeNvr();
		Device ipc = store("IPC", "ipc.localhost", "ipc12345", 1);
		// The NVR gets a motion subscription and is then registered for push with this phone's
		// token, so deleting it has a push to undo.
		ReceivePushMsgServiceTest.subscribe(nvr, "VideoMotion", 0, 2);
		LoginHandle login = LoginModule.instance().getLoginHandle(nvr);
		assertTrue(PushHelper.instance().startPushAlarm(login.handle, FirebaseInstanceId.getInstance().getToken(), 0,
				PushHelper.instance().getPushMap(nvr.getId()), "uid", "NVR"));
		LoginManager.instance().release(login.deviceId);
		devices();
		// Row 0 is the NVR and row 1 the IPC here.
		entry(0, R.id.devicemanager_delete).performClick();
		confirm();
		// The delete runs in the background behind a progress dialog, so this waits until only the
		// IPC is listed and the dialog has closed.
		waitFor(() -> names().equals(Arrays.asList("IPC")) && !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(subscribed(nvr));
		// Both the device's config and the local push items must be cleared.
		assertTrue(PushManager.instance().getPushItemsByDid(nvr.getId()).isEmpty());

		menu(mCctv, 0, 0);
		content(mCctv).getView().findViewById(R.id.title_right_image).performClick();
		// Live preview's channel chooser must now offer only the IPC's single channel.
		ListView chooser = (ListView) next(mCctv, DeviceListActivity.class).findViewById(R.id.device_list_view);
		assertEquals(1, chooser.getCount());
		assertEquals("IPC - Channel 1", chooser.getItemAtPosition(0));

		menu(mCctv, 0, 2);
		// The IPC has no push to undo, so this delete finishes without waiting.
		entry(0, R.id.devicemanager_delete).performClick();
		confirm();
		assertTrue(names().isEmpty());
		assertNull(DeviceManager.instance().getDeviceByID(ipc.getId()));
	}

	@Test
	public void cloudAccountLogsInRefreshesItsDevicesIntoTheListAndLogsOut() throws Exception {
		View view = devices();
		view.findViewById(R.id.login).performClick();
		DDNSManagerActivity ddns = next(mCctv, DDNSManagerActivity.class);
		fill(ddns, R.id.ddns_name, "cloud@localhost");
		fill(ddns, R.id.ddns_password, "cloud123");
		ddns.findViewById(R.id.ddns_login_button).performClick();
		ListView accountDevices = (ListView) ddns.findViewById(R.id.ddns_device_list);
		// The account's two devices appear once the cloud login completes in the background.
		waitFor(() -> accountDevices.getCount() == 2);
		// The title's left button leaves the account screen; the host then shows the account in
		// place of the login button.
		ddns.findViewById(R.id.title_left_image).performClick();
		back(mCctv, ddns);
		assertEquals(View.GONE, view.findViewById(R.id.login_layout).getVisibility());
		assertEquals("cloud@localhost", ((TextView) view.findViewById(R.id.account_text)).getText().toString());

		// Refreshing twice must leave the same two names, so a refresh replaces the account's
		// devices instead of adding copies.
		for (int i = 0; i < 2; i++) {
			assertEquals(mCctv.getString(R.string.ddns_dev_refresh), clickForToast(view.findViewById(R.id.refrash)));
			assertEquals(Arrays.asList("NVR", "P2P IPC"), names());
		}

		// Tapping the account name reopens the account screen, this time with a logout button.
		view.findViewById(R.id.account_text).performClick();
		DDNSManagerActivity account = next(mCctv, DDNSManagerActivity.class);
		account.findViewById(R.id.ddns_logout_button).performClick();
		back(mCctv, account);
		assertEquals(View.VISIBLE, view.findViewById(R.id.login_layout).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.account_layout).getVisibility());
	}

	/**
	 * Opens password change from the remote-config list, fills old, new and confirm, and returns
	 * the toast that saving shows.
	 */
	private static String changePassword(TeleConfigListActivity config, String old, String pwd) throws Exception {
		config.findViewById(R.id.tele_config_password).performClick();
		ModifyPasswordActivity a = next(config, ModifyPasswordActivity.class);
		fill(a, R.id.password_old_text, old);
		fill(a, R.id.password_new_text, pwd);
		fill(a, R.id.password_confirm_text, pwd);
		return clickForToast(a.findViewById(R.id.title_right_image));
	}

	@Test
	public void deviceMenuShowsTheDisksAndRemoteConfigChangesThePassword() throws Exception {
		DevmgrTestUtil.storeNvr();
		Device ipc = store("IPC", "ipc.localhost", "ipc12345", 1);
		devices();
		entry(0, R.id.devicemanager_disk).performClick();
		// The NVR's disk screen lists two disks; the second one's text starts with its state and
		// sizes.
		ListView disks = (ListView) next(mCctv, DiskStateActivity.class).findViewById(R.id.disk_list);
		assertEquals(2, disks.getCount());
		assertTrue(disks.getItemAtPosition(1).toString().startsWith("Disk 2: Normal\nCapacity 931.5 GB, free 0.0 GB"));

		// Row 1 is the IPC.
		entry(1, R.id.devicemanager_remote).performClick();
		TeleConfigListActivity config = next(mCctv, TeleConfigListActivity.class);
		assertEquals("Password changed.", changePassword(config, "ipc12345", "new12345"));
		// The new password is set on the simulated IPC, so finally changes it back even when a
		// check in between fails, leaving "ipc12345" for later tests.
		try {
			// The stored device takes the new password as well, and alarm outputs still open with
			// it.
			assertEquals("new12345", DeviceManager.instance().getDeviceByID(ipc.getId()).getPassWord());
			config.findViewById(R.id.tele_config_alarm_out).performClick();
			next(config, AlarmOutActivity.class);
		} finally {
			assertEquals("Password changed.", changePassword(config, "new12345", "ipc12345"));
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void alarmOutputsFromTheMenuChangeModeAndTakeANewName() throws Exception {
		Device nvr = DevmgrTestUtil.storeNvr();
		devices();
		entry(0, R.id.devicemanager_alarm).performClick();
		AlarmOutActivity outputs = next(mCctv, AlarmOutActivity.class);
		// Row 1 is the second alarm output, built straight from the adapter.
		View row = outputs.getListView().getAdapter().getView(1, null, outputs.getListView());
		// Picks the next mode after the stored one: a stored 2 gives (2 + 1) % 3 = 0, so the tap
		// goes to the first button of the array below.
		int mode = (((List<CFG_ALARMOUT_INFO>) outputs.getIntent().getSerializableExtra("alarmOutInfo")).get(1).nOutputMode + 1) % 3;
		int[] buttons = { R.id.device_alarm_trigger_auto, R.id.device_alarm_trigger_manual, R.id.device_alarm_trigger_off };
		// buttons[m] is the control for mode m (auto 0, manual 1, off 2); tapping it saves the
		// config on the device.
		assertEquals("Configuration saved.", clickForToast(row.findViewById(buttons[mode])));
		// The local alarm channel for output 2 takes the same mode as its state.
		assertEquals(mode, AlarmChannelManager.instance().getAlarmChannelsByDev(nvr.getId()).get(1).getState());

		row.findViewById(R.id.device_alarm_name).performClick();
		DialogActivity rename = next(outputs, DialogActivity.class);
		// The rename dialog opens with the stored name "Alarm output 2".
		assertEquals("Alarm output 2", ((EditText) rename.findViewById(R.id.dialog_edit)).getText().toString());
		fill(rename, R.id.dialog_edit, "Siren");
		rename.findViewById(R.id.dialog_ok).performClick();
		back(outputs, rename);

		// The stored names are those of live preview's alarm-output switches.
		outputs.finish();
		menu(mCctv, 0, 0);
		// Plays the NVR's first channel, which the alarm pop-up needs before it lists that
		// device's outputs.
		play(mCctv, ChannelManager.instance().getChannelByDIDAndNum(nvr.getId(), 0).getId());
		content(mCctv).getView().findViewById(R.id.menu_alarm).performClick();
		ViewGroup switches = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.alarm_layout);
		// The switches load in the background, one per output.
		waitFor(() -> switches.getChildCount() == 2);
		assertEquals("Siren", ((TextView) switches.getChildAt(1).findViewById(R.id.device_push_desc)).getText().toString());
	}

	@Test
	public void anUnreachableDeviceGivesItsErrorInEachJob() throws Exception {
		// The NVR is subscribed to push, so deleting it must take the push path that needs the
		// device.
		ReceivePushMsgServiceTest.subscribe(DevmgrTestUtil.storeNvr(), "VideoMotion", 0, 2);
		devices();
		String config = mCctv.getString(R.string.common_msg_get_cfg_failed);
		String connect = mCctv.getString(R.string.error_connect);
		// Every job below now fails to reach the NVR; finally brings it back online for later
		// tests.
		SimDevices.setOnline("localhost", false);
		try {
			// Jobs that read config show the config error.
			assertEquals(config, clickForToast(entry(0, R.id.devicemanager_disk)));
			assertEquals(config, clickForToast(entry(0, R.id.devicemanager_alarm)));
			entry(0, R.id.devicemanager_remote).performClick();
			TeleConfigListActivity remote = next(mCctv, TeleConfigListActivity.class);
			assertEquals(config, clickForToast(remote.findViewById(R.id.tele_config_alarm_out)));
			// Jobs that write to the device, such as the password change and the form save, show
			// the connect error.
			assertEquals(connect, changePassword(remote, "admin123", "new12345"));
			entry(0, R.id.devicemanager_rename).performClick();
			DeviceDetailActivity form = next(mCctv, DeviceDetailActivity.class);
			assertEquals(connect, clickForToast(form.findViewById(R.id.title_right_image)));
			entry(0, R.id.devicemanager_delete).performClick();
			confirm();
			// Deleting stops with the push warning, and the NVR stays listed.
			waitFor(() -> mCctv.getString(R.string.dev_msg_device_with_push).equals(
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
			assertEquals(Arrays.asList("NVR"), names());
		} finally {
			SimDevices.setOnline("localhost", true);
		}
	}
}
