/*
 * Drives PlaybackFragment inside PlayBackTabFragment against the simulated NVR. setUp stores the
 * NVR and starts the app behind the gate. Each test then reaches playback through openTab or a
 * pushed alarm, and tearDown calls onExit on mPlayback, so every test must set it. The helpers
 * send touches to PlayWindow and the time bar, and run the DeviceListActivity chooser by hand,
 * taking the host through pause, stop, restart, start and resume around it. They also read what a
 * view draws by intercepting Canvas calls. Playback advances on other threads, so waitFor polls.
 */
package com.mm.android.direct.playback;

import static com.mm.android.direct.devicemanager.DevmgrTestUtil.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SimDevices;
import com.mm.Api.DirectPBCamera;
import com.mm.android.direct.devicemanager.DevmgrTestUtil;
import com.mm.android.direct.gdmssphone.AppStartTest;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.preview.LivePreviewFragmentTest;
import com.mm.android.direct.push.PushMessageActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.db.Device;
import com.mm.uc.PlayWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The playback jobs through PlaybackFragment in the menu's PlayBackTabFragment, on the simulated NVR. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackFragmentTest {
	/** The colour the time bar draws recordings in. */
	private static final String CLIP = "ff43a047";
	/**
	 * Used only to call the host's lifecycle methods directly.
	 */
	private final Instrumentation mSystem = new Instrumentation();
	private Device mNvr;
	private CCTVMainActivity mCctv;
	/**
	 * Set by openTab or by the pushed-alarm test. tearDown dereferences it.
	 */
	private PlaybackFragment mPlayback;
	private PlayWindow mWindow;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		mNvr = DevmgrTestUtil.storeNvr();
		mCctv = AppStartTest.startBehindTheGate();
	}

	@After
	public void tearDown() {
		// Ends the playback the test opened. It needs mPlayback to be set.
		mPlayback.onExit();
	}

	private void openTab() {
		mCctv.switchContent(new PlayBackTabFragment());
		idle();
		// PlaybackFragment is a child of the tab fragment, not of the host's own fragment manager.
		mPlayback = (PlaybackFragment) AppStartTest.content(mCctv).getChildFragmentManager()
				.findFragmentById(R.id.playback_tab_content);
		mWindow = (PlayWindow) mCctv.findViewById(R.id.playwindow);
	}

	private static void idle() {
		// Advances the main looper clock by a second, so posts delayed up to that long run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private View view(int id) {
		return mCctv.findViewById(id);
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** A tap on the middle of a window's cell, where its open / retry control is. */
	private void tap(int win) {
		View cell = mWindow.getChildAt(win);
		// Coordinates are taken inside PlayWindow, because a cell's left and top are relative to
		// its parent.
		touch(mWindow, MotionEvent.ACTION_DOWN, cell.getLeft() + cell.getWidth() / 2, cell.getTop() + cell.getHeight() / 2);
		touch(mWindow, MotionEvent.ACTION_UP, cell.getLeft() + cell.getWidth() / 2, cell.getTop() + cell.getHeight() / 2);
		idle();
	}

	/** Drags across the portrait time bar from one share of its width to another. */
	private void drag(float from, float to) {
		View bar = view(R.id.playBackSeekBar);
		// x is a share of the bar's width, for example 0.9 on a 480-pixel bar is 432. y stays
		// fixed at 10.
		touch(bar, MotionEvent.ACTION_DOWN, from * bar.getWidth(), 10);
		touch(bar, MotionEvent.ACTION_MOVE, to * bar.getWidth(), 10);
		touch(bar, MotionEvent.ACTION_UP, to * bar.getWidth(), 10);
		idle();
	}

	/** What a view draws: its texts, and the colours of its rectangles. */
	private static List<String> drawn(View v) {
		List<String> out = new ArrayList<String>();
		// The Canvas subclass records, in draw order, each drawText string and each drawRect paint
		// colour as hex, for example "ff43a047". Other drawing goes to a throwaway bitmap.
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				out.add(text);
			}

			@Override
			public void drawRect(float l, float t, float r, float b, Paint paint) {
				out.add(Integer.toHexString(paint.getColor()));
			}
		});
		return out;
	}

	/** The time under the time bar's needle. */
	private String needle() {
		List<String> texts = drawn(view(R.id.playBackSeekBar));
		// The needle's time is the last text drawn. An empty drawing would throw here.
		return texts.get(texts.size() - 1);
	}

	private static long midnight(int daysFromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, daysFromToday);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		// Seconds since the epoch at local 00:00:00 on that day. Milliseconds are not reset, but
		// the division drops them. For example, midnight(-1) + 9 * 3600 is 09:00 yesterday.
		return c.getTimeInMillis() / 1000;
	}

	/**
	 * Taps an empty window, and in the chooser the day and the NVR's channel num; the screen is
	 * stopped meanwhile and gets the result back. Returns the chooser's request.
	 */
	private IntentForResult choose(int win, int daysFromToday, int num) {
		tap(win);
		IntentForResult request = shadowOf(mCctv).getNextStartedActivityForResult();
		// The host is paused and stopped as Android does while the chooser is in front, and
		// nothing reaches it until it restarts.
		mSystem.callActivityOnPause(mCctv);
		mSystem.callActivityOnStop(mCctv);
		Activity chooser = Robolectric.buildActivity(DeviceListActivity.class, request.intent).setup().get();
		chooser.findViewById(R.id.device_list_day).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, daysFromToday);
		// The picker is set from a Calendar shifted by the given number of days, so month
		// boundaries are handled by Calendar.
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// num is the chooser's row. Row 1 plays "NVR-Channel 2".
		shadowOf((ListView) chooser.findViewById(R.id.device_list_view)).performItemClick(num);
		mSystem.callActivityOnRestart(mCctv);
		mSystem.callActivityOnStart(mCctv);
		// The result arrives after onStart and before onResume, the order Android uses for
		// onActivityResult.
		shadowOf(mCctv).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		mSystem.callActivityOnResume(mCctv);
		idle();
		return request;
	}

	private void waitPlaying(int win) throws InterruptedException {
		// Waits until the window reports playing and its current time is above zero.
		waitFor(() -> mWindow.getPlayerStatus(win) == PlayWindow.STATUS_PLAYING && mWindow.getCurTime(win) > 0);
	}

	private int playIcon() {
		// Tells the icons apart by source resource: the pause icon while playing, the play icon
		// while paused.
		return shadowOf(((ImageView) view(R.id.playBackPlay)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void chosenDayPlaysWithTheTimeBarAndIsControlled() throws Exception {
		openTab();
		IntentForResult request = choose(0, -1, 1);
		// The support library's fragment startActivityForResult puts a fragment index in the high
		// 16 bits, so only the low 16 are compared.
		assertEquals(120, request.requestCode & 0xffff);
		assertEquals("playback", request.intent.getStringExtra("source"));
		waitPlaying(0);
		waitFor(() -> drawn(mWindow.getChildAt(0)).contains("NVR-Channel 2"));
		assertEquals(R.drawable.playback_pause_s, playIcon());
		// Yesterday's three recordings on the bar, and the time moving under its needle.
		assertEquals(3, drawn(view(R.id.playBackSeekBar)).stream().filter(CLIP::equals).count());
		// The chosen day starts playing at its beginning, so the first needle reads 00:00:xx.
		String first = needle();
		assertTrue(first, first.startsWith("00:00:"));
		waitFor(() -> !needle().equals(first));

		view(R.id.playBackPlay).performClick();
		waitFor(() -> playIcon() == R.drawable.playback_play_s);
		long paused = mWindow.getCurTime(0);
		Thread.sleep(500);
		assertEquals(paused, mWindow.getCurTime(0));
		view(R.id.playBackPlay).performClick();
		waitFor(() -> mWindow.getCurTime(0) > paused);
		// Fifty single-frame steps leave the window paused and past the paused time by more than a
		// second.
		for (int i = 0; i < 50; i++) {
			view(R.id.playBackframe).performClick();
		}
		assertEquals(PlayWindow.STATUS_PAUSED, mWindow.getPlayerStatus(0));
		assertTrue(mWindow.getCurTime(0) > paused + 1);

		// Fast doubles the speed from 1 to 2. Two slows halve it, from 2 to 1 and then to 0.5.
		view(R.id.playBackfast).performClick();
		assertEquals(2f, mWindow.getPlaySpeed(0), 0);
		view(R.id.playBackslow).performClick();
		view(R.id.playBackslow).performClick();
		assertEquals(0.5f, mWindow.getPlaySpeed(0), 0);

		// A quarter of the bar is six hours: from about 00:00 to 09:00, in a recording.
		long yesterday = midnight(-1);
		// Dragging left by 0.9 - 0.525 = 0.375 of the width moves the time forward by 0.375 × 24 h
		// = 9 h.
		drag(0.9f, 0.525f);
		waitFor(() -> Math.abs(mWindow.getCurTime(0) - (yesterday + 9 * 3600)) < 60);
		String nine = needle();
		// Into the gap 06:00-08:00: refused, the needle goes back.
		drag(0.5f, 0.5f + 2 / 24f);
		// The drag right by 2/24 of the width would move the time back two hours, from 09:00 to
		// 07:00, inside the gap. The needle keeps its 09:00 text.
		assertEquals(nine, needle());
		// A minute of tolerance allows for play continuing between the checks.
		assertTrue(mWindow.getCurTime(0) >= yesterday + 9 * 3600 - 60);
	}

	@Test
	public void dayWithoutRecordingsSaysSoAndStaysEmpty() throws Exception {
		openTab();
		choose(0, 1, 0);
		// The expected window text is whatever ErrorHelper gives for NET_NO_RECORD_FOUND, so the
		// check follows any wording change.
		String none = ErrorHelper.getError(INetSDK.NET_NO_RECORD_FOUND, mCctv);
		waitFor(() -> drawn(mWindow.getChildAt(0)).contains(none));
		assertNull(mWindow.getCamera(0));
		assertFalse(drawn(view(R.id.playBackSeekBar)).contains(CLIP));
		// Two taps open the chooser once (until the screen resumes).
		tap(0);
		// The second tap comes before the screen has resumed from the first, so it opens no second
		// chooser.
		tap(0);
		ComponentName chooser = shadowOf(mCctv).getNextStartedActivityForResult().intent.getComponent();
		assertEquals(DeviceListActivity.class.getName(), chooser.getClassName());
		assertNotEquals(chooser, shadowOf(mCctv).getNextStartedActivityForResult().intent.getComponent());
	}

	@Test
	public void snapshotAndRecordWhilePlayingBack() throws Exception {
		openTab();
		choose(0, -1, 2);
		waitPlaying(0);
		// The capture's double-click guard keeps its last click's clock time across tests.
		ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
		view(R.id.playback_menucamera).performClick();
		// The immediate second click falls within the double-click guard, so one image is saved.
		view(R.id.playback_menucamera).performClick();
		File card = Environment.getExternalStorageDirectory();
		// Snapshots go under snapshot/image on the external storage directory.
		assertEquals(1, new File(card, "snapshot/image").list().length);

		view(R.id.playback_menurecord).performClick();
		assertTrue(mWindow.isRecording(0));
		// The bar is locked while recording, and a stop within a second is ignored.
		long before = mWindow.getCurTime(0);
		// This drag spans 0.4 of the width, about 9.6 hours. The lock keeps the time within an
		// hour of before.
		drag(0.9f, 0.5f);
		assertTrue(mWindow.getCurTime(0) < before + 3600);
		// A stop within a second of starting is ignored, so recording continues.
		view(R.id.playback_menurecord).performClick();
		assertTrue(mWindow.isRecording(0));
		// Waits past that one-second window, so the next stop is accepted.
		Thread.sleep(1000);
		view(R.id.playback_menurecord).performClick();
		assertFalse(mWindow.isRecording(0));
		idle();
		assertEquals(mCctv.getString(R.string.pb_record_finish), ShadowToast.getTextOfLatestToast());
		File[] videos = new File(card, "snapshot/video").listFiles();
		assertEquals(1, videos.length);
		assertTrue(videos[0].length() > 0);
		// Once recording has stopped, the same drag moves the time forward by more than an hour.
		drag(0.9f, 0.5f);
		waitFor(() -> mWindow.getCurTime(0) > before + 3600);
	}

	@Test
	public void fourWindowsSelectedOneAtATimeClosedByDragAndAll() throws Exception {
		LivePreviewFragmentTest.storeIpc("ipc12345");
		openTab();
		// Windows 0-2 play the NVR's channels 1-3, window 3 the IPC's channel 1 (row 4).
		for (int win = 0; win < 4; win++) {
			IntentForResult request = choose(win, -1, win < 3 ? win : 4);
			// openChannels lists the channels already open, so its size equals the window index:
			// 0, 1, 2, then 3.
			assertEquals(win, request.intent.getIntegerArrayListExtra("openChannels").size());
			waitPlaying(win);
		}
		// The trips to the chooser stopped the other windows; a tap on one plays it again and selects it.
		assertEquals(PlayWindow.STATUS_STOPPED, mWindow.getPlayerStatus(1));
		tap(1);
		waitPlaying(1);
		assertEquals(1, mWindow.getSelectedWindowIndex());
		view(R.id.playBackPlay).performClick();
		idle();
		// Pause acts only on the selected window 1, and window 3 keeps playing.
		assertEquals(PlayWindow.STATUS_PAUSED, mWindow.getPlayerStatus(1));
		assertEquals(PlayWindow.STATUS_PLAYING, mWindow.getPlayerStatus(3));

		// A long press on window 2 dragged up onto the delete strip closes it.
		View cell = mWindow.getChildAt(2);
		// Holding the press across a one-second idle makes it a long press. Moving to y = 0
		// reaches the top strip before release.
		touch(mWindow, MotionEvent.ACTION_DOWN, cell.getLeft() + 20, cell.getTop() + 20);
		idle();
		touch(mWindow, MotionEvent.ACTION_MOVE, cell.getLeft() + 20, 0);
		touch(mWindow, MotionEvent.ACTION_UP, cell.getLeft() + 20, 0);
		assertNull(mWindow.getCamera(2));
		assertNotNull(mWindow.getCamera(1));

		// The NVR's login drops: its windows stop and say so; the IPC's plays on.
		SimDevices.setOnline("localhost", false);
		// Going offline and back online drops the existing login at "localhost", and the NVR's
		// windows do not resume by themselves.
		SimDevices.setOnline("localhost", true);
		String gone = mCctv.getString(R.string.dev_state_disconnected) + " - NVR - Channel 2";
		waitFor(() -> drawn(mWindow.getChildAt(1)).contains(gone));
		assertEquals(PlayWindow.STATUS_STOPPED, mWindow.getPlayerStatus(1));
		assertEquals(PlayWindow.STATUS_PLAYING, mWindow.getPlayerStatus(3));

		// Closing all empties every window and removes the recordings from the time bar.
		view(R.id.playback_menuclose).performClick();
		idle();
		assertTrue(mWindow.getAllCameras().isEmpty());
		assertFalse(drawn(view(R.id.playBackSeekBar)).contains(CLIP));
	}

	private void rotate(String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		// The activity is not recreated here, so the new configuration is handed to
		// onConfigurationChanged by hand.
		mCctv.onConfigurationChanged(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		idle();
	}

	@Test
	public void landscapeHidesTheTabTitle() throws Exception {
		openTab();
		View title = AppStartTest.content(mCctv).getView().findViewById(R.id.title);
		rotate("+land");
		assertEquals(View.GONE, title.getVisibility());
		assertEquals(View.VISIBLE, view(R.id.playback_hor).getVisibility());
		assertEquals(View.GONE, view(R.id.playBackMenu).getVisibility());
		rotate("+port");
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals(View.VISIBLE, view(R.id.playBackMenu).getVisibility());
		// The landscape menu's hide timer ends with landscape.
		waitFor(() -> !LivePreviewFragmentTest.hideTimerRuns(PlaybackFragment.class));
	}

	@Test
	public void pushedAlarmPlaysItsSpanInOneFrozenWindow() throws Exception {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -1);
		// %tF formats yesterday as yyyy-MM-dd, and the time is fixed at 10:00:00.
		String time = String.format("%tF 10:00:00", day);
		// The message carries the stored NVR's id and channel 3, which the playback camera is
		// asserted to use.
		String msg = "NVR::" + mNvr.getId() + "::3::VideoMotion::" + time + "::1::2::1::0";
		// Stored under key "1" in the "pushMessage" preferences, where PushMessageActivity lists
		// it as row 0.
		mCctv.getSharedPreferences("pushMessage", Context.MODE_PRIVATE).edit().putString("1", msg).commit();
		Activity list = Robolectric.buildActivity(PushMessageActivity.class).setup().get();
		shadowOf((ListView) list.findViewById(R.id.push_message_list)).performItemClick(0);
		// Choice 1 of the alert opens playback for the alarm.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		// From a push, PlaybackFragment is the host's content itself, not a child of the tab.
		mPlayback = (PlaybackFragment) AppStartTest.content(mCctv);
		mWindow = (PlayWindow) mCctv.findViewById(R.id.playwindow);
		waitPlaying(0);
		long alarm = midnight(-1) + 10 * 3600;
		DirectPBCamera camera = (DirectPBCamera) mWindow.getCamera(0);
		// The span is 30 seconds either side of the alarm. midnight(-1) + 36000 is 10:00
		// yesterday, so it begins at alarm - 30 and ends at alarm + 30.
		assertEquals(alarm - 30, camera.beginTime);
		assertEquals(alarm + 30, camera.endTime);
		assertEquals(3, camera.channel);
		assertTrue(Math.abs(mWindow.getCurTime(0) - alarm) <= 30);
		// The alarm plays in a single-cell layout with close-all disabled, so the window cannot be
		// emptied.
		assertEquals(1, mWindow.getPageCellNumber());
		assertFalse(view(R.id.playback_menuclose).isEnabled());
	}
}
