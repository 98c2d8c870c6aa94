/*
 * Exercises live preview inside the CCTV host activity against the simulated NVR, driving it only
 * through view clicks, touch gestures on the PlayWindow and the screens it starts for a result.
 * setUp starts the host past its gate and stores the NVR. tearDown brings the device back online,
 * swaps live preview out and logs everything out. The gesture helpers share mDown, the down time
 * of the gesture in progress. answer stops the host while a started screen acts, then restarts it,
 * delivers the result and resumes it, in that order. Stream states and device replies are polled
 * with waitFor rather than asserted at once.
 */
package com.mm.android.direct.preview;

import static android.view.MotionEvent.*;
import static com.mm.android.direct.devicemanager.DevmgrTestUtil.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.company.NetSDK.AV_CFG_VideoColor;
import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_LIGHTING_INFO;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SimDevices;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.devicemanager.DevmgrTestUtil;
import com.mm.android.direct.favorite.FavoriteListFragment;
import com.mm.android.direct.gdmssphone.AppStartTest;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.BussTestUtil;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.buss.login.LoginModule;
import com.mm.buss.talk.TalkModule;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;
import com.mm.uc.PlayWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** Live preview in the CCTV host, driven through its menus and screens, on the simulated NVR. */
@RunWith(RobolectricTestRunner.class)
public class LivePreviewFragmentTest {
	/**
	 * Host activity whose content fragment each test swaps; view() and window() look inside
	 * whatever fragment it currently shows.
	 */
	private CCTVMainActivity mCctv;
	private Device mNvr;
	/**
	 * Down time of the current gesture: touch sets it on ACTION_DOWN and stamps every later MOVE
	 * and UP with it, so they join the same gesture; a MOVE sent before any DOWN carries 0.
	 */
	private long mDown;

	@Before
	public void setUp() throws InterruptedException {
		// Storage is mounted and write and record-audio permissions are granted before the host
		// starts, so snapshots, recordings and talk find them already in place.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.RECORD_AUDIO);
		// Every test begins with the NVR stored and the host showing its content.
		mCctv = AppStartTest.startBehindTheGate();
		mNvr = DevmgrTestUtil.storeNvr();
		// The double-click guard starts on this test's clock.
		UIUtility.isFastDoubleClick();
	}

	/** Leaving live preview closes its windows; other logins end. */
	@After
	public void tearDown() {
		// Undoes the disconnect test's offline switch before the next teardown steps run.
		SimDevices.setOnline("localhost", true);
		// Replacing live preview with a blank fragment runs its leaving path; idling flushes what
		// that posts before the logins are ended.
		mCctv.switchContent(new Fragment());
		ShadowLooper.idleMainLooper();
		LoginManager.instance().logoutAll();
	}

	/**
	 * Valid only while live preview is the content; the cast fails for any other fragment.
	 */
	private PlayWindow window() {
		return (PlayWindow) view(R.id.playwindow);
	}

	/**
	 * Looks in the current content fragment's view; findViewById gives null when that fragment
	 * lacks the id.
	 */
	private View view(int id) {
		return AppStartTest.content(mCctv).getView().findViewById(id);
	}

	/**
	 * The popup most recently shown in the application, which is how menus such as PTZ, stream and
	 * alarm outputs are reached.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** A click apart enough from the last one not to count as a double click. */
	private static void click(View v) {
		// The clock moves a full second before the click, so the double-click guard primed in
		// setUp does not swallow it; idling afterwards runs what the click posted.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Opens a screen (live preview stops meanwhile), lets it act, and hands its result back. */
	private void answer(Runnable open, Consumer<Activity> act) throws Exception {
		// open must start an activity for a result; otherwise started is null and the next lines
		// fail.
		open.run();
		IntentForResult started = shadowOf(mCctv).getNextStartedActivityForResult();
		Instrumentation host = InstrumentationRegistry.getInstrumentation();
		// Pausing and stopping the host mirrors it going behind the new screen, which is when live
		// preview stops.
		host.callActivityOnPause(mCctv);
		host.callActivityOnStop(mCctv);
		// The screen's class comes from the intent's component and is built with that same intent,
		// so it reads the extras the host put there.
		Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(type, started.intent).setup().get();
		act.accept(screen);
		// Restart and start come before the result and resume after it, matching how Android
		// delivers onActivityResult before onResume.
		host.callActivityOnRestart(mCctv);
		host.callActivityOnStart(mCctv);
		shadowOf(mCctv).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		host.callActivityOnResume(mCctv);
		ShadowLooper.idleMainLooper();
	}

	private static void tapRow(Activity screen, int id, int row) {
		ListView list = (ListView) screen.findViewById(id);
		// The list has no laid-out children until populated, so getChildAt(row) would otherwise be
		// null; row serves as both position and id.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(row), row, row);
	}

	/** A touch at ms after the gesture's down. */
	private void touch(int action, float x, float y, long ms) {
		if (action == ACTION_DOWN) {
			mDown = SystemClock.uptimeMillis();
		}
		// Event time is mDown plus ms: tap sends its DOWN at offset 0 and its UP at offset 50,
		// both with the same down time.
		window().dispatchTouchEvent(MotionEvent.obtain(mDown, mDown + ms, action, x, y, 0));
	}

	private void tap(float x, float y) {
		touch(ACTION_DOWN, x, y, 0);
		touch(ACTION_UP, x, y, 50);
		// Idling 100 ms lets a single tap be handled before anything else is sent.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/** Taps a cell at a share of its size (the middle opens an empty one), not as a double tap. */
	private void tap(int win, float at) {
		View cell = window().getChildAt(win);
		// at is a share of the cell from its top-left: in a cell at left 0 and 400 wide, .2 gives
		// x 80 and .5 gives the middle, 200.
		tap(cell.getLeft() + cell.getWidth() * at, cell.getTop() + cell.getHeight() * at);
		// The extra second keeps the next tap from pairing with this one as a double tap.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** What a window shows over its picture. */
	private String text(int win) {
		// String.valueOf turns a missing description into "null", so comparisons fail rather than
		// throw.
		return String.valueOf(window().getChildAt(win).getContentDescription());
	}

	/** Waits until window i plays the NVR channel numbered nums[i]. */
	private void waitPlaying(int... nums) throws InterruptedException {
		for (int win = 0; win < nums.length; win++) {
			int w = win;
			// Channel numbers are zero-based and names one-based: number 2 expects "NVR-Channel
			// 3".
			String name = "NVR-Channel " + (nums[win] + 1);
			// w is a final copy of the loop index for the lambda.
			waitFor(() -> window().isStreamPlayed(w) && text(w).equals(name));
		}
	}

	/** Opens live preview on NVR channels as the device manager and favourites do. */
	private void openLive(int... nums) throws InterruptedException {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (int num : nums) {
			// Looks up each channel's database id by the NVR's id and its number; live preview
			// receives them under "gIds".
			ids.add(ChannelManager.instance().getChannelByDIDAndNum(mNvr.getId(), num).getId());
		}
		Bundle args = new Bundle();
		args.putIntegerArrayList("gIds", ids);
		Fragment live = new LivePreviewFragment();
		live.setArguments(args);
		mCctv.switchContent(live);
		ShadowLooper.idleMainLooper();
		// Window i is expected to play nums[i], in the order given.
		waitPlaying(nums);
	}

	/** A channel config as the NVR holds it. */
	private <T> T config(String command, int channel, T out) {
		// Takes a login for the NVR, has getNewDevConfig fill out through result.outData, asserts
		// the read succeeded and releases the login by device id; out is filled in place and
		// returned typed.
		LoginHandle login = LoginModule.instance().getLoginHandle(mNvr);
		IN_GetNewDevConfig in = new IN_GetNewDevConfig();
		in.nStrCommand = command;
		in.nChannelID = channel;
		OUT_GetNewDevConfig result = new OUT_GetNewDevConfig();
		result.outData = out;
		assertTrue(CommonConfigServer.instance().getNewDevConfig(login.handle, in, result));
		LoginManager.instance().release(login.deviceId);
		return out;
	}

	/**
	 * A one-channel cloud device named IPC; the password given decides whether its login succeeds.
	 */
	public static Device storeIpc(String password) {
		Device ipc = BussTestUtil.device("ipc.localhost", password);
		ipc.setDeviceName("IPC");
		ipc.setChannelCount(1);
		DeviceManager.instance().insertCloudDevice(ipc, "Channel", "Alarm output");
		return ipc;
	}

	@Test
	public void chooserOpensOneOrSeveralChannelsAndAWrongPasswordShowsItsError() throws Exception {
		// The IPC gets a wrong password, so its channel ends in a login error instead of a
		// picture.
		storeIpc("wrong");
		// Tapping the middle of the empty window 0 opens the chooser; row 2 makes window 0 play
		// NVR channel number 2.
		answer(() -> tap(0, .5f), chooser -> tapRow(chooser, R.id.device_list_view, 2));
		waitPlaying(2);
		// The title button reopens the chooser; two rows are picked and the title button confirms
		// the choice.
		answer(() -> click(view(R.id.title_right_image)), chooser -> {
			tapRow(chooser, R.id.device_list_view, 0);
			tapRow(chooser, R.id.device_list_view, 4);
			chooser.findViewById(R.id.title_right_image).performClick();
		});
		waitPlaying(0, 2);
		// Window 2 shows the password error text followed by the IPC channel's name.
		waitFor(() -> text(2).equals(ErrorHelper.getError(INetSDK.NET_LOGIN_ERROR_PASSWORD, mCctv) + " - IPC-Channel 1"));
	}

	@Test
	public void snapshotAndRecordingAreSavedOnTheStorageCard() throws Exception {
		openLive(1);
		// openLive(1) fills only window 0, so selecting window 1 leaves capture nothing to snap
		// and a failure toast is shown.
		tap(1, .2f);
		click(view(R.id.menu_capture));
		assertEquals(mCctv.getString(R.string.preview_snapshot_failed), ShadowToast.getTextOfLatestToast());
		// Tapping at .2 rather than the middle selects window 0 without opening the chooser.
		tap(0, .2f);
		click(view(R.id.menu_capture));
		File[] images = new File(SDCardUtil.getSDCardPath(), "snapshot/image").listFiles();
		// Exactly one non-empty image whose name ends with the NVR's id and the channel number 1
		// passed to openLive.
		assertTrue(images.length == 1 && images[0].getName().endsWith("_" + mNvr.getId() + "_1.png") && images[0].length() > 0);

		click(view(R.id.menu_record));
		// The first click starts a recording whose file appears under snapshot/video; the test
		// waits for bytes and lets a second of real time pass before the second click stops it.
		File video = new File(SDCardUtil.getSDCardPath(), "snapshot/video").listFiles()[0];
		waitFor(() -> video.length() > 0);
		Thread.sleep(1000);
		click(view(R.id.menu_record));
		waitFor(() -> mCctv.getString(R.string.pb_record_finish).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void soundAndTalkWithTheChannelOrAChosenDevice() throws Exception {
		Device ipc = storeIpc("ipc12345");
		openLive(0);
		View sound = view(R.id.menu_hor_sound), talking = view(R.id.menu_hor_talk);
		click(view(R.id.menu_sound));
		// Sound is on first; starting talk with the NVR switches sound off.
		assertTrue(sound.isSelected());
		click(view(R.id.menu_talk));
		waitFor(() -> talking.isSelected() && !sound.isSelected() && TalkModule.instance().getDeviceId() == mNvr.getId());
		// A long press opens the talk chooser, whose intent carries the device currently talking;
		// row 1 switches talk to the IPC.
		answer(() -> view(R.id.menu_talk).performLongClick(), choice -> {
			assertEquals(mNvr.getId(), choice.getIntent().getIntExtra("talkId", -1));
			tapRow(choice, R.id.device_talk_list, 1);
		});
		waitFor(() -> talking.isSelected() && TalkModule.instance().getDeviceId() == ipc.getId());
		click(view(R.id.menu_sound));
		// Turning sound on ends talk, and TalkModule then reports device id -1.
		waitFor(() -> !talking.isSelected() && sound.isSelected() && TalkModule.instance().getDeviceId() == -1);
	}

	@Test
	public void ptzMovesTheNvrChannelAndGoesToAPreset() throws Exception {
		openLive(0, 1);
		// Selects window 1, channel number 1, as the target of the PTZ controls.
		tap(1, .2f);
		click(view(R.id.menu_cloud));
		// A drag 100 px leftward on the window is reported by the simulated NVR as "move 2" for
		// channel 1 while held; lifting the finger stops it.
		touch(ACTION_DOWN, 150, 100, 0);
		touch(ACTION_MOVE, 50, 100, 0);
		assertEquals("move 2", SimDevices.ptz("localhost", 1));
		touch(ACTION_UP, 50, 100, 0);
		assertNull(SimDevices.ptz("localhost", 1));

		// Zoom runs while "+" is held and stops when it is let go.
		click(view(R.id.cloud_ptz_zoom));
		View plus = view(R.id.child_plus);
		ViewGroup pair = (ViewGroup) plus.getParent();
		long t = SystemClock.uptimeMillis();
		// Events go to the parent with coordinates in its own space, 5 px inside "+", so ordinary
		// dispatch routes them to that button.
		pair.dispatchTouchEvent(MotionEvent.obtain(t, t, ACTION_DOWN, plus.getLeft() + 5, plus.getTop() + 5, 0));
		waitFor(() -> SimDevices.ptz("localhost", 1) != null);
		pair.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, ACTION_UP, plus.getLeft() + 5, plus.getTop() + 5, 0));
		waitFor(() -> SimDevices.ptz("localhost", 1) == null);

		click(view(R.id.cloud_ptz_ptz));
		View ptz = popup().getContentView();
		((NumberPicker) ptz.findViewById(R.id.ptz_wheel)).setValue(3);
		click(ptz.findViewById(R.id.conform));
		waitFor(() -> "preset 3".equals(SimDevices.ptz("localhost", 1)));
	}

	/** An alarm output's switch in the open popup, once the states came. */
	private View alarmSwitch(int output) throws InterruptedException {
		// The popup fills its rows once the output states arrive, so the test waits for both rows
		// before returning a switch.
		ViewGroup rows = (ViewGroup) popup().getContentView().findViewById(R.id.alarm_layout);
		waitFor(() -> rows.getChildCount() == 2);
		// The switch's tag holds the drawable id it shows, which the test compares with the on and
		// off drawables.
		return rows.getChildAt(output).findViewById(R.id.device_push_icon);
	}

	@Test
	public void colourStreamLightAndAlarmOutputsReachTheDevice() throws Exception {
		openLive(2);
		// Brightness is read from the device first, so the raised value can be checked against it.
		int brightness = config("VideoColor", 2, new AV_CFG_VideoColor()).nBrightness;
		click(view(R.id.menu_color));
		// The colour menu shows a dialog while loading; once it is dismissed the controls hold the
		// device's values.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		click(view(R.id.color_bri));
		click(view(R.id.child_plus));
		// One "+" raises brightness by 10, capped at 100: 95 becomes 100 and 40 becomes 50.
		waitFor(() -> config("VideoColor", 2, new AV_CFG_VideoColor()).nBrightness == Math.min(100, brightness + 10));

		click(view(R.id.menu_stream));
		click(view(R.id.stream_hd_edit));
		View setting = popup().getContentView();
		Spinner fps = (Spinner) setting.findViewById(R.id.fream_fps);
		waitFor(() -> fps.getAdapter() != null);
		// Spinner items are frame-rate strings; the one shown must match the main stream's stored
		// rate.
		int shown = Integer.parseInt((String) fps.getSelectedItem());
		assertEquals(config("Encode", 2, new CFG_ENCODE_INFO()).stuMainStream.nFrameRate, shown);
		// A rate different from the current one is picked, so the save is observable: a current 10
		// becomes 12, anything else 10.
		int rate = shown == 10 ? 12 : 10;
		// Position rate - 1 relies on item i reading i + 1.
		fps.setSelection(rate - 1);
		click(setting.findViewById(R.id.fream_save));
		waitFor(() -> config("Encode", 2, new CFG_ENCODE_INFO()).stuMainStream.nFrameRate == rate);

		click(view(R.id.menu_flash));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		CFG_LIGHTING_INFO light = config("Lighting", 2, new CFG_LIGHTING_INFO());
		assertEquals(String.valueOf(light.nBrightness), ((TextView) view(R.id.flash_brightness_value)).getText());
		click(view(R.id.flash_switch));
		// emMode flips between 0 and 1, so the expected mode is 1 minus the old one.
		waitFor(() -> config("Lighting", 2, new CFG_LIGHTING_INFO()).emMode == 1 - light.emMode);

		click(view(R.id.menu_alarm));
		View icon = alarmSwitch(1);
		int off = R.drawable.common_body_switchoff_n, on = R.drawable.common_body_switchon_n;
		// The expected tag is the opposite of the current one.
		int next = icon.getTag().equals(off) ? on : off;
		click(icon);
		waitFor(() -> icon.getTag().equals(next));
		// Dismissing and reopening the popup reloads the states from the device, proving the
		// change was stored there.
		popup().dismiss();
		click(view(R.id.menu_alarm));
		assertEquals(next, alarmSwitch(1).getTag());
		// Two switches tapped before the first reply: the second tap is ignored, the shown states stay the device's.
		View first = alarmSwitch(0), second = alarmSwitch(1);
		Object firstWas = first.getTag(), secondWas = second.getTag();
		// Both clicks come before any reply arrives.
		first.performClick();
		second.performClick();
		waitFor(() -> !first.getTag().equals(firstWas));
		Object firstIs = first.getTag();
		popup().dismiss();
		click(view(R.id.menu_alarm));
		assertEquals(firstIs, alarmSwitch(0).getTag());
		assertEquals(secondWas, alarmSwitch(1).getTag());
	}

	/** Whether a hide timer of the landscape menu of the screen is running. */
	public static boolean hideTimerRuns(Class<?> screen) {
		// Matches live threads by class name screen$HideHorMenuThread, so no reference to the
		// thread is needed.
		return Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getClass().getName().equals(screen.getName() + "$HideHorMenuThread"));
	}

	@Test
	public void landscapeShowsItsMenuWhoseTimerEndsInPortrait() throws Exception {
		// Switching qualifiers and forwarding the configuration to the host triggers the landscape
		// layout.
		RuntimeEnvironment.setQualifiers("+land");
		mCctv.onConfigurationChanged(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		assertEquals(View.VISIBLE, view(R.id.preview32_landscape).getVisibility());
		assertTrue(hideTimerRuns(LivePreviewFragment.class));
		RuntimeEnvironment.setQualifiers("+port");
		mCctv.onConfigurationChanged(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		assertEquals(View.GONE, view(R.id.preview32_landscape).getVisibility());
		// The hide timer's thread only ends some time after returning to portrait, so the test
		// waits rather than asserting at once.
		waitFor(() -> !hideTimerRuns(LivePreviewFragment.class));
	}

	@Test
	public void channelJoinsANewFavouriteGroupPlayedFromFavourites() throws Exception {
		openLive(0, 1);
		// Selects window 1, channel number 1, as the channel to store.
		tap(1, .2f);
		click(view(R.id.home_favorite));
		// The add button's id is taken from that package's R.
		View add = popup().getContentView().findViewById(com.zxing.captureview.R.id.add);
		// add starts a naming screen; it names the new group and confirms.
		answer(() -> click(add), dialog -> {
			((EditText) dialog.findViewById(R.id.dialog_edit)).setText("Yard");
			dialog.findViewById(R.id.dialog_ok).performClick();
		});
		assertEquals(mCctv.getString(R.string.fav_channel_success), ShadowToast.getTextOfLatestToast());

		mCctv.switchContent(new FavoriteListFragment());
		ShadowLooper.idleMainLooper();
		ListView groups = (ListView) AppStartTest.content(mCctv).getView().findViewById(R.id.page_list);
		shadowOf(groups).populateItems();
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		ShadowLooper.idleMainLooper();
		// Playing the group puts channel number 1 alone in window 0, and window 1 stays empty.
		waitPlaying(1);
		assertNull(window().getCamera(1));
	}

	@Test
	public void aClosedWindowSplitAndPageAreSavedAndRestored() throws Exception {
		openLive(0, 1, 2, 3);
		View cell = window().getChildAt(1);
		// Holding for a second and then dragging window 1 above the top edge closes it.
		touch(ACTION_DOWN, cell.getLeft() + 50, 50, 0);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		touch(ACTION_MOVE, cell.getLeft() + 50, -100, 1000);
		touch(ACTION_UP, cell.getLeft() + 50, -100, 1000);
		assertNull(window().getCamera(1));

		for (int split : new int[] { 1, 4 }) {
			// Each double tap on window 0 toggles the split: first to 1 cell, then back to 4.
			tap(50f, 50f);
			tap(50f, 50f);
			assertEquals(split, window().getPageCellNumber());
		}
		click(view(R.id.home_sixteen_windows));
		assertEquals(16, window().getPageCellNumber());
		click(view(R.id.home_nine_windows));
		assertEquals(9, window().getPageCellNumber());
		// A fast swipe left from x 300 to 20 within 20 ms turns to page 1.
		touch(ACTION_DOWN, 300, 100, 0);
		touch(ACTION_MOVE, 200, 100, 10);
		touch(ACTION_UP, 20, 100, 20);
		assertEquals(1, window().getCurrentPage());

		mCctv.switchContent(new Fragment());
		ShadowLooper.idleMainLooper();
		// Reopening without arguments restores the saved layout: the closed window drops out,
		// leaving channel numbers 0, 2 and 3, and the 9-cell split.
		mCctv.switchContent(new LivePreviewFragment());
		ShadowLooper.idleMainLooper();
		waitPlaying(0, 2, 3);
		assertEquals(9, window().getPageCellNumber());
	}

	@Test
	public void aDroppedDeviceReportsTheDisconnectInItsWindows() throws Exception {
		openLive(0, 3);
		SimDevices.setOnline("localhost", false);
		String lost = mCctv.getString(R.string.dev_state_disconnected) + " - NVR-Channel ";
		// Channel numbers 0 and 3 show the disconnect text with names 1 and 4.
		waitFor(() -> text(0).equals(lost + 1) && text(1).equals(lost + 4));
	}
}
