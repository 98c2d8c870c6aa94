/*
 * Exercises the door screens on simulated stations. setUp stores the "Gate" station, and each test
 * builds DoorActivity, or the call screen, from an intent, keeping its controller in mScreen.
 * tearDown destroys that screen, puts the station back online and logs out. Views inside pop-ups
 * are found through the application's latest pop-up window. Forms that return a result are built
 * by hand from the recorded intent while the door screen is paused and stopped, and their result
 * is handed back before it resumes. "Playing" means the first window streams with the expected
 * device id in the camera's login.
 */
package com.mm.android.direct.door;

import static com.mm.android.direct.devicemanager.DevmgrTestUtil.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import com.company.NetSDK.SimDevices;
import com.mm.Api.DirectBaseCamera;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.devicemanager.DeviceManagerJobsTest;
import com.mm.android.direct.door.eventmassage.DoorMessageFragment;
import com.mm.android.direct.door.eventmassage.DoorMessageManager;
import com.mm.android.direct.door.localfile.DoorLocalFileTabFragment;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.push.PushHelper;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.buss.login.LoginModule;
import com.mm.buss.talk.TalkModule;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;
import com.mm.uc.PlayWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/** The door screens on the simulated door station (vto.localhost, talk ends when it hangs up). */
@RunWith(RobolectricTestRunner.class)
public class DoorScreensTest {
	/**
	 * Set by preview() or the call test; tearDown pauses, stops and destroys it, so every test
	 * must build a screen.
	 */
	private ActivityController<? extends android.app.Activity> mScreen;
	private int mVto;

	@Before
	public void setUp() {
		mVto = door("Gate", "vto.localhost", "vto12345");
	}

	/** Closes the screen, which gives back its logins and talk (shared across tests). */
	@After
	public void tearDown() {
		mScreen.pause().stop().destroy();
		// Lets the tasks started by destroying the screen run before the logins are dropped.
		shadowOf(Looper.getMainLooper()).idle();
		// Tests that take the station offline can fail before turning it back on, so this restores
		// it for the next test.
		SimDevices.setOnline("vto.localhost", true);
		LoginModule.instance().logOutAll();
	}

	/**
	 * Stores a one-channel door device on port 37777 with user "admin" and device type 3, and
	 * returns the id the database gives it.
	 */
	private static int door(String name, String address, String password) {
		DoorDevice d = new DoorDevice();
		d.setDeviceName(name);
		d.setIp(address);
		d.setPort(37777);
		d.setUserName("admin");
		d.setPassWord(password);
		d.setDeviceType(3);
		d.setChannelCount(1);
		return DeviceManager.instance().insertDevice(d, "Channel");
	}

	private String call() {
		// A pushed-call message with "::" between fields; its fourth field is Gate's id, which is
		// how both call tests end up talking to Gate.
		return "0::NoAnswerCall::call::" + mVto + "::C1::1::2024-05-06 07:10:00::0";
	}

	private DoorPreviewFragment preview(Intent intent) {
		ActivityController<DoorActivity> screen = Robolectric.buildActivity(DoorActivity.class, intent).setup();
		mScreen = screen;
		// Idling lets the fragment that setup() added be attached before it is looked up in the
		// content container.
		shadowOf(Looper.getMainLooper()).idle();
		return (DoorPreviewFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private View view(int id) {
		return mScreen.get().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private PlayWindow window() {
		return (PlayWindow) view(R.id.playwindow);
	}

	private static View popupView(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** Opens the device list from the portrait bar. */
	private ListView list() {
		view(R.id.menu_devicelist).performClick();
		// The device list is a pop-up, so it is read from the latest pop-up window.
		return shown((ListView) popupView(R.id.device_listview));
	}

	private static ListView shown(ListView list) {
		// Makes the list create its child views, so getChildAt and item clicks work without a
		// layout pass.
		shadowOf(list).populateItems();
		return list;
	}

	private void waitPlaying(int id) throws InterruptedException {
		// Also checking the camera's device id keeps a station that was already playing from
		// satisfying the wait.
		waitFor(() -> window().isStreamPlayed(0)
				&& String.valueOf(id).equals(((DirectBaseCamera) window().getCamera(0)).loginParam.deviceID));
	}

	/** Taps the first station in the device list and waits until it plays. */
	private void playGate() throws InterruptedException {
		ListView list = list();
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitPlaying(mVto);
	}

	/** Opens the station form the preview asks for (the door screen stops meanwhile), fills and saves it, hands back its result. */
	private void answer(Runnable open, String... values) throws InterruptedException {
		open.run();
		// The preview starts the form for a result, so the request comes from the for-result
		// record.
		IntentForResult started = shadowOf(mScreen.get()).getNextStartedActivityForResult();
		assertEquals(DoorDeviceDetailActivity.class.getName(), started.intent.getComponent().getClassName());
		// The door screen is covered while the form shows, as it would be on a device.
		mScreen.pause().stop();
		Activity form = Robolectric.buildActivity(DoorDeviceDetailActivity.class, started.intent).setup().get();
		int[] fields = { R.id.device_name, R.id.device_address, R.id.device_user, R.id.device_password };
		// Values fill name, address, user and password in that order; fields past the last value
		// keep what the form opened with, so a single "Front gate" only renames.
		for (int i = 0; i < values.length; i++) {
			((EditText) form.findViewById(fields[i])).setText(values[i]);
		}
		form.findViewById(R.id.title_right_image).performClick();
		waitFor(form::isFinishing);
		// Restart, then the result, then resume follows the order in which Android hands a result
		// to a stopped screen.
		mScreen.restart();
		shadowOf(mScreen.get()).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		mScreen.resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listAddsAStationThatPlaysEditsOneAndPlaysTheOneTapped() throws Exception {
		preview(new Intent());
		list();
		answer(() -> {
			// The pop-up's title opens the add menu, and its IP/domain entry opens the blank
			// station form.
			popupView(com.zxing.captureview.R.id.title).performClick();
			popupView(R.id.bar_IPdomain).performClick();
		}, "Porch", "vto.localhost", "admin", "vto12345");
		// For argument 1 the device list holds Gate first and Porch second, while the list for
		// argument 0 stays empty.
		DoorDevice porch = (DoorDevice) DeviceManager.instance().getAllDevice(1).get(1);
		assertTrue(porch.isHasVTO() && porch.getSoundOnly() == 0 && porch.getChannelCount() == 1);
		assertTrue(DeviceManager.instance().getAllDevice(0).isEmpty());
		waitPlaying(porch.getId());
		assertEquals("Porch", text(R.id.device_title));

		// The arrow on row 0 opens Gate's edit form; only the name is changed.
		answer(() -> list().getChildAt(0).findViewById(R.id.device_arrow).performClick(), "Front gate");
		// After the form, the device list pop-up is showing again.
		ListView list = shown((ListView) popupView(R.id.device_listview));
		assertEquals("Front gate", ((TextView) list.getChildAt(0).findViewById(R.id.device_item_desc)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitPlaying(mVto);
		assertEquals("Front gate", text(R.id.device_title));
	}

	@Test
	public void deletingASubscribedStationUnsubscribesItFirstAndNotWhileItIsOffLine() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		DoorDevice gate = (DoorDevice) DeviceManager.instance().getDeviceByID(mVto);
		// Gate gets a uid and the subscribed flag, is registered for unanswered-call push with
		// this app's id, and a stored door message naming its id is seeded, so deleting it has
		// both to undo.
		gate.setUid("VTO0000001");
		gate.setSubscribe(1);
		DeviceManager.instance().updateDevice(gate, "Channel");
		HashMap<String, ArrayList<Integer>> calls = new HashMap<String, ArrayList<Integer>>();
		calls.put("CallNoAnswered", new ArrayList<Integer>(Arrays.asList(0)));
		LoginHandle login = LoginModule.instance().getLoginHandle(gate);
		assertTrue(PushHelper.instance().startPushAlarmCfg(login.handle, PushHelper.instance().getRegisterID(app),
				app.getPackageName(), 1000L, calls, "VTO0000001", "Gate"));
		LoginManager.instance().release(login.deviceId);
		app.getSharedPreferences("door_pushMessages", Context.MODE_PRIVATE).edit().putInt("first", 0).putInt("last", 1)
				.putString("0", "0::CallNoAnswered::call::" + mVto + "::C1::NULL::2026-05-06 07:10:00::0").commit();
		preview(new Intent());

		// The first pass deletes while the station is offline. It expects the push warning and
		// Gate kept, then turns the station back on so the second pass deletes it and the list
		// empties.
		SimDevices.setOnline("vto.localhost", false);
		ListView list = list();
		for (String toast : new String[] { app.getString(R.string.dev_msg_device_with_push), null }) {
			ShadowToast.reset();
			list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(() -> toast == null ? list.getCount() == 0 : toast.equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(toast == null, DeviceManager.instance().getDeviceByID(mVto) == null);
			SimDevices.setOnline("vto.localhost", true);
		}
		// After the delete, the station's push config no longer holds this phone, and Gate's door
		// messages are gone.
		assertFalse(DeviceManagerJobsTest.subscribed(gate));
		assertTrue(DoorMessageManager.instance().getDoorMessages(app).isEmpty());
	}

	@Test
	public void userTalksToTheShownStationAndHangsUp() throws Exception {
		DoorPreviewFragment fragment = preview(new Intent());
		playGate();
		view(R.id.menu_starttalk).performClick();
		// The talk button toggles: the first tap starts talk with Gate, and the second ends it,
		// leaving no talk device (-1).
		waitFor(() -> fragment.isTalking() && TalkModule.instance().getDeviceId() == mVto);
		view(R.id.menu_starttalk).performClick();
		waitFor(() -> !fragment.isTalking() && TalkModule.instance().getDeviceId() == -1);
	}

	@Test
	public void aStationThatDropsEndsTalkAndPreviewAndSaysSo() throws Exception {
		DoorPreviewFragment fragment = preview(new Intent());
		playGate();
		view(R.id.menu_starttalk).performClick();
		waitFor(fragment::isTalking);
		// Dropping the station mid-talk must show the disconnected toast and end both talk and the
		// stream.
		SimDevices.setOnline("vto.localhost", false);
		waitFor(() -> fragment.getString(R.string.dev_state_disconnected).equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> !fragment.isTalking() && !window().isStreamPlayed(0) && TalkModule.instance().getDeviceId() == -1);
	}

	@Test
	public void streamButtonSwitchesBetweenSmoothAndClear() throws Exception {
		preview(new Intent());
		playGate();
		int[] types = { 2, 3 };
		int[] icons = { R.drawable.door_body_smooth, R.drawable.door_body_clear };
		for (int i = 0; i < types.length; i++) {
			// Each tap restarts the stream with the other type, so the wait for playing follows
			// every tap; the types go 2 then 3 with the smooth then clear icon.
			view(R.id.preview_stream).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			waitPlaying(mVto);
			assertEquals(types[i], ((DirectBaseCamera) window().getCamera(0)).getStreamType());
			assertEquals(icons[i], shadowOf(((ImageView) view(R.id.preview_stream)).getDrawable()).getCreatedFromResId());
		}
	}

	/** Picks a page from the title's drop-down (a tap right after it closed only closes it). */
	private Fragment page(int bar, int title) throws InterruptedException {
		Thread.sleep(150);
		view(R.id.title_center).performClick();
		popupView(bar).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(mScreen.get().getString(title), text(R.id.title_center));
		// The page shown is the fragment in the content container, after the title has been
		// checked to match it.
		return ((DoorActivity) mScreen.get()).getSupportFragmentManager().findFragmentById(R.id.content);
	}

	@Test
	public void snapshotAndRecordingShowInTheLocalFilesTabAndTheTabsSwitch() throws Exception {
		// Mounted storage and the write permission let the snapshot and the recording be saved
		// under the SD card path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		DoorPreviewFragment fragment = preview(new Intent());
		playGate();
		view(R.id.preview_snapshot).performClick();
		view(R.id.preview_record).performClick();
		File door = new File(SDCardUtil.getSDCardPath(), "snapshot/door");
		// The recording's file shows up as soon as recording starts; the wait then needs bytes in
		// it and the record icon showing.
		File video = new File(door, "video").listFiles()[0];
		waitFor(() -> video.length() > 0 && view(R.id.record_icon).getVisibility() == View.VISIBLE);
		view(R.id.preview_record).performClick();
		waitFor(() -> fragment.getString(R.string.pb_record_finish).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, view(R.id.record_icon).getVisibility());
		assertTrue(new File(door, "image").listFiles()[0].getName().endsWith(".png"));

		assertTrue(page(R.id.bar_record, R.string.fun_playback) instanceof DoorLocalFileTabFragment);
		ListView files = (ListView) view(R.id.page_list);
		// The local-files page lists two entries, with the recording first.
		assertEquals(video.getName(), files.getItemAtPosition(0));
		assertEquals(2, files.getCount());
		assertTrue(page(R.id.bar_msg, R.string.fun_event_list) instanceof DoorMessageFragment);
		assertTrue(page(R.id.bar_preview, R.string.fun_preview) instanceof DoorPreviewFragment);
	}

	@Test
	public void backClosesTheOpenListFirstThenAsksBeforeExitAndMainMenuOnlyLeaves() {
		preview(new Intent());
		list();
		PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back only closes the open device list, with no exit dialog.
		mScreen.get().dispatchKeyEvent(back);
		assertFalse(shown.isShowing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		mScreen.get().dispatchKeyEvent(back);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mScreen.get().getString(R.string.common_msg_exit_app), shadowOf(ask).getMessage().toString());
		// Declining the exit question leaves the screen open, while the title's left button
		// finishes it without asking.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing() || mScreen.get().isFinishing());
		view(R.id.title_left_image).performClick();
		assertTrue(mScreen.get().isFinishing());
	}

	@Test
	public void unlockOpensTheShownStationsDoorAndReportsAStationWithoutOne() throws Exception {
		// A second station at ipc.localhost that has no door, so unlocking it reports failure.
		int noDoor = door("Camera", "ipc.localhost", "ipc12345");
		final DoorPreviewFragment fragment = preview(new Intent());
		final PlayWindow window = (PlayWindow) fragment.getView().findViewById(R.id.playwindow);
		int[] devices = { mVto, noDoor };
		int[] toasts = { R.string.open_door_success, R.string.open_door_failed };
		for (int i = 0; i < devices.length; i++) {
			// Each device is played directly and then unlocked through the confirm dialog, and the
			// toast tells success or failure.
			fragment.playWithDeviceID(devices[i]);
			waitFor(() -> window.isStreamPlayed(0));
			ShadowToast.reset();
			fragment.getView().findViewById(R.id.menu_unlock).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals(fragment.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void answersThePushedCallAndEndsTheTalkWhenTheStationHangsUp() throws Exception {
		// These extras make the preview answer the pushed call at once by starting talk with the
		// station the message names.
		final DoorPreviewFragment fragment = preview(new Intent().putExtra("type", true).putExtra("msg", call())
				.putExtra("NoAnswerCall", true));
		waitFor(fragment::isTalking);
		assertEquals(mVto, TalkModule.instance().getDeviceId());
		assertEquals("Gate", ((TextView) fragment.getView().findViewById(R.id.device_title)).getText().toString());

		// The simulated station hangs up, which must end talk and leave no talk device.
		SimDevices.hangUp("vto.localhost");
		waitFor(() -> !fragment.isTalking());
		assertEquals(-1, TalkModule.instance().getDeviceId());
	}

	@Test
	public void callScreenRingsAndAnsweringOpensMainActivityWithTheCall() {
		final ShadowMediaPlayer[] ring = new ShadowMediaPlayer[1];
		// Every media source reports a 1000 ms length so the player can prepare, and the create
		// listener keeps the ring's shadow for the checks below.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> ring[0] = shadow);
		ActivityController<DoorCallActivity> screen = Robolectric.buildActivity(DoorCallActivity.class,
				new Intent().putExtra("type", true).putExtra("msg", call()).putExtra("NoAnswerCall", true)).setup();
		mScreen = screen;
		assertEquals("Gate", ((TextView) screen.get().findViewById(R.id.device_name)).getText().toString());
		// Idling 200 ms lets the ring start playing.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(R.raw.b, ring[0].getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, ring[0].getState());

		screen.get().findViewById(R.id.answer).performClick();
		// Answering passes the call on to MainActivity with source 9 and the same extras, as a new
		// task that clears the activities above it, and closes the call screen.
		Intent main = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(9, main.getIntExtra("source", 0));
		assertEquals(call(), main.getStringExtra("msg"));
		assertTrue(main.getBooleanExtra("type", false) && main.getBooleanExtra("NoAnswerCall", false));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
		assertTrue(screen.get().isFinishing());
	}
}
