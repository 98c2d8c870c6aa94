/*
 * Runs alarm pushes through the app's own chain. Pushes are subscribed and delivered with
 * ReceivePushMsgServiceTest's helpers; each hop is then built from the intent the previous
 * activity started, from the notification's tap intent through MainActivity and CCTVMainActivity
 * to PushMessageActivity or the door screens. The tests check where each kind of alarm lands: a
 * channel alarm goes live, a list choice goes to playback or live, a storage alarm opens only the
 * list, and a door call goes to the call or door screen. They also check the records kept in the
 * "pushMessage" and "door_pushMessages" preferences.
 */
package com.mm.android.direct.push;

import static com.mm.android.direct.gdmssphone.AppStartTest.content;
import static com.mm.android.direct.devicemanager.DeviceManagerJobsTest.menu;
import static com.mm.android.direct.devicemanager.DevmgrTestUtil.storeNvr;
import static com.mm.android.direct.devicemanager.DevmgrTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mm.Api.DirectPBCamera;
import com.mm.Api.DirectRTCamera;
import com.mm.android.direct.c2dm.ReceivePushMsgServiceTest;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.door.DoorCallActivity;
import com.mm.android.direct.door.eventmassage.DoorMessageManager;
import com.mm.android.direct.gdmssphone.AppStartTest;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.playback.PlaybackFragment;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;
import com.mm.db.MemoryChannel;
import com.mm.db.MemoryChannelManager;
import com.mm.uc.PlayWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The alarm push jobs through the app's own chain, on the simulated NVR (localhost, 4 channels). */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	/** The intent of the alarm notification, as a tap sends it. */
	private Intent notificationTap() {
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up under that string id; its PendingIntent's saved intent is
		// what a tap would send.
		return shadowOf(shadowOf(nm).getNotification(com.mm.photoview.R.string.app_name).contentIntent).getSavedIntent();
	}

	private static Intent next(android.app.Activity from, Class<?> expected) {
		// Asserts the next started activity's class and returns its intent so the test can build
		// that activity.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Taps the alarm notification: MainActivity (no app lock) opens the CCTV screen. */
	private CCTVMainActivity tapNotification() {
		// With no app lock, MainActivity forwards the notification to the CCTV screen, which is
		// built from the intent it started.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, notificationTap()).setup().get();
		CCTVMainActivity cctv = Robolectric.buildActivity(CCTVMainActivity.class, next(main, CCTVMainActivity.class))
				.setup().get();
		ShadowLooper.idleMainLooper();
		return cctv;
	}

	@Test
	public void pushedAlarmOpensItsChannelLiveThroughEveryHop() throws Exception {
		Device nvr = storeNvr();
		// The layout live preview saved: channels 1 and 3 of four.
		MemoryChannel saved = new MemoryChannel();
		// The saved layout uses split 4 and holds channel numbers 0 and 2, not the alarmed channel
		// 1.
		saved.setSplite(4);
		List<Integer> layout = Arrays.asList(ChannelManager.instance().getChannelByDIDAndNum(nvr.getId(), 0).getId(),
				ChannelManager.instance().getChannelByDIDAndNum(nvr.getId(), 2).getId());
		saved.setChannelIds(layout);
		MemoryChannelManager.instance().addMemoryChannel(saved);
		ReceivePushMsgServiceTest.subscribe(nvr, "VideoMotion", 1, 2);
		ReceivePushMsgServiceTest.push("Cam::NVR4CH0001::1::VideoMotion::2026-05-06 07:08:09");

		CCTVMainActivity cctv = tapNotification();
		assertTrue(content(cctv).isVisible());
		Intent list = next(cctv, PushMessageActivity.class);
		// The CCTV screen passes the push on to the message list with isGoToPushTab set.
		assertTrue(list.getBooleanExtra("isGoToPushTab", false));
		assertTrue(mContext.getSharedPreferences("pushMessage", Context.MODE_PRIVATE).getString("0", "").endsWith("::1"));

		// For this alarm the list finishes at once and hands the channel to live preview.
		assertTrue(Robolectric.buildActivity(PushMessageActivity.class, list).setup().get().isFinishing());
		ShadowLooper.idleMainLooper();
		PlayWindow window = (PlayWindow) ((LivePreviewFragment) content(cctv)).getView().findViewById(R.id.playwindow);
		waitFor(() -> window.isStreamPlayed(0));
		DirectRTCamera camera = (DirectRTCamera) window.getCamera(0);
		// Window 0 plays channel 1 of the NVR's address.
		assertEquals(1, camera.getChannel());
		assertEquals("localhost", camera.getLoginParam().address);
		// The alarm's view leaves the saved layout as it was.
		assertEquals(layout, MemoryChannelManager.instance().getMemoryChannel().getChannelIds());
	}

	/** Taps the newest alarm of a fresh list and picks "live" (0) or "playback" (1). */
	private static void openNewestAlarm(Intent list, int choice) {
		PushMessageActivity screen = Robolectric.buildActivity(PushMessageActivity.class, list).setup().get();
		ListView alarms = (ListView) screen.findViewById(R.id.push_message_list);
		// Item 0 is the newest alarm; choosing an action finishes the list.
		shadowOf(alarms).performItemClick(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		assertTrue(screen.isFinishing());
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void alarmMenuOpensTheListWhoseAlarmsPlayBackOrGoLiveAndTheSubscriptions() throws Exception {
		Device nvr = storeNvr();
		ReceivePushMsgServiceTest.subscribe(nvr, "VideoBlind", 2, 2);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// The alarm time is placed on the previous day so playback has a whole recorded period
		// around it.
		String time = new SimpleDateFormat("yyyy-MM-dd 09:00:00", Locale.US).format(yesterday.getTime());
		ReceivePushMsgServiceTest.push("Cam::NVR4CH0001::2::VideoBlind::" + time);

		CCTVMainActivity cctv = AppStartTest.startBehindTheGate();
		menu(cctv, 0, 6);
		View hub = content(cctv).getView();
		hub.findViewById(R.id.push_config).performClick();
		// The subscription button starts DevicePushActivity; the event list button starts the
		// message list, whose intent is reused.
		next(cctv, DevicePushActivity.class);
		hub.findViewById(R.id.event_list).performClick();
		Intent list = next(cctv, PushMessageActivity.class);

		openNewestAlarm(list, 1);
		assertTrue(mContext.getSharedPreferences("pushMessage", Context.MODE_PRIVATE).getString("0", "").endsWith("::1"));
		PlayWindow window = (PlayWindow) ((PlaybackFragment) content(cctv)).getView().findViewById(R.id.playwindow);
		waitFor(() -> window.isStreamPlayed(0));
		// Playback opens a single cell holding only the alarmed channel.
		assertEquals(1, window.getPageCount() * window.getPageCellNumber());
		DirectPBCamera camera = (DirectPBCamera) window.getCamera(0);
		assertEquals(2, camera.getChannel());
		long alarm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime() / 1000;
		// The range spans 30 s each side of the alarm, in seconds: an alarm at T plays from T - 30
		// to T + 30.
		assertEquals(alarm - 30, camera.beginTime);
		assertEquals(alarm + 30, camera.endTime);
		waitFor(() -> window.getCurTime(0) >= alarm - 30);

		// Building a fresh list from the same intent and choosing live replaces playback with live
		// preview.
		openNewestAlarm(list, 0);
		assertTrue(content(cctv) instanceof LivePreviewFragment);
	}

	@Test
	public void storageAlarmOpensTheAlarmListOnly() throws Exception {
		ReceivePushMsgServiceTest.subscribe(storeNvr(), "StorageLowSpace", 0, 2);
		ReceivePushMsgServiceTest.push("Cam::NVR4CH0001::0::StorageLowSpace::2026-05-06 07:08:09");

		CCTVMainActivity cctv = tapNotification();
		// A storage alarm has no channel, so the CCTV screen shows the push fragment and the list
		// stays open.
		assertTrue(content(cctv) instanceof PushFragment);
		Intent list = next(cctv, PushMessageActivity.class);
		assertFalse(list.getBooleanExtra("isGoToPushTab", true));
		assertFalse(Robolectric.buildActivity(PushMessageActivity.class, list).setup().get().isFinishing());
		assertTrue(mContext.getSharedPreferences("pushMessage", Context.MODE_PRIVATE).getString("0", "").endsWith("::1"));
	}

	@Test
	public void doorCallRingsWhileTheAppIsShownAndIsNotifiedBehindIt() throws Exception {
		DoorDevice vto = new DoorDevice();
		vto.setDeviceName("Gate");
		vto.setUid("VTO0000001");
		int id = DeviceManager.instance().insertDevice(vto, "Channel");
		// A MainActivity built with no intent stands for the app being on screen, so the call
		// rings straight away.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		next(main, CCTVMainActivity.class);
		ReceivePushMsgServiceTest.push("Door::VTO0000001::0::CallNoAnswered::2026-05-06 07:10:00{\"EventDetail\":{\"CallId\":\"C1\"}}");
		String call = "0::CallNoAnswered::call::" + id + "::C1::NULL::2026-05-06 07:10:00::0";
		// The JSON detail supplies call id C1; the stored record and the call screen's "msg" extra
		// are the same string.
		assertEquals(call, mContext.getSharedPreferences("door_pushMessages", Context.MODE_PRIVATE).getString("0", null));
		assertEquals(call, next(main, DoorCallActivity.class).getStringExtra("msg"));

		ActivityManager.RunningAppProcessInfo behind = new ActivityManager.RunningAppProcessInfo(
				mContext.getPackageName(), 1, null);
		// Reporting the app's process as background makes the next call a notification instead of
		// a ring.
		behind.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(behind));
		ReceivePushMsgServiceTest.push("Door::VTO0000001::0::CallNoAnswered::2026-05-06 07:11:00::C2");
		main = Robolectric.buildActivity(MainActivity.class, notificationTap()).setup().get();
		Intent door = next(main, DoorActivity.class);
		assertTrue(door.getBooleanExtra("NoAnswerCall", false));
		// The second call is stored under key "1" with call id C2.
		assertEquals("1::CallNoAnswered::call::" + id + "::C2::NULL::2026-05-06 07:11:00::1",
				mContext.getSharedPreferences("door_pushMessages", Context.MODE_PRIVATE).getString("1", null));

		// Deleting the door station from the door screen's device list deletes its messages.
		ActivityController<DoorActivity> screen = Robolectric.buildActivity(DoorActivity.class).setup();
		screen.get().findViewById(R.id.menu_devicelist).performClick();
		ListView devices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.device_listview);
		// A long press on row 0 asks to delete the door station; confirming empties the list and
		// its stored messages.
		devices.getOnItemLongClickListener().onItemLongClick(devices, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, devices.getCount());
		assertTrue(DoorMessageManager.instance().getDoorMessages(mContext).isEmpty());
		// Ends the door screen's lifecycle before the test returns.
		screen.pause().stop().destroy();
	}

	@Test
	public void deletingASubscribedDeviceInTheDeviceManagerDeletesItsAlarms() throws Exception {
		Device nvr = storeNvr();
		ReceivePushMsgServiceTest.subscribe(nvr, "VideoMotion", 0, 2);
		ReceivePushMsgServiceTest.push("Cam::NVR4CH0001::0::VideoMotion::2026-05-06 07:08:09");
		// A message for another device id is stored directly under key "1"; it must survive the
		// deletion.
		String other = "IPC::" + (nvr.getId() + 1) + "::0::VideoMotion::2026-05-06 07:09:00::9::2::1::0";
		mContext.getSharedPreferences("pushMessage", Context.MODE_PRIVATE).edit().putString("1", other).commit();

		CCTVMainActivity cctv = AppStartTest.startBehindTheGate();
		menu(cctv, 0, 2);
		ListView list = (ListView) content(cctv).getView().findViewById(R.id.device_listview);
		// Row 1 of the device list is clicked, which opens the popup holding the delete action.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.devicemanager_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getCount() == 1);
		// Only the other device's message remains.
		assertEquals(Collections.singletonList(other), PushMessageManager.instance(mContext).getMessages());
	}
}
