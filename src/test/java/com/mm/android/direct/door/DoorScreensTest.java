package com.mm.android.direct.door;

import static com.mm.android.direct.devicemanager.DevmgrTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.company.NetSDK.SimDevices;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.buss.talk.TalkModule;
import com.mm.db.DBHelper;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The door screens on the simulated door station (vto.localhost, talk ends when it hangs up). */
@RunWith(RobolectricTestRunner.class)
public class DoorScreensTest {
	private ActivityController<? extends android.app.Activity> mScreen;
	private int mVto;

	@Before
	public void setUp() {
		DBHelper.instance().init(RuntimeEnvironment.getApplication());
		mVto = door("Gate", "vto.localhost", "vto12345");
	}

	/** Closes the screen, which gives back its logins and talk (shared across tests). */
	@After
	public void tearDown() {
		mScreen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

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
		return "0::NoAnswerCall::call::" + mVto + "::C1::1::2024-05-06 07:10:00::0";
	}

	private DoorPreviewFragment preview(Intent intent) {
		ActivityController<DoorActivity> screen = Robolectric.buildActivity(DoorActivity.class, intent).setup();
		mScreen = screen;
		shadowOf(Looper.getMainLooper()).idle();
		return (DoorPreviewFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.content);
	}

	@Test
	public void unlockOpensTheShownStationsDoorAndReportsAStationWithoutOne() throws Exception {
		int noDoor = door("Camera", "ipc.localhost", "ipc12345");
		final DoorPreviewFragment fragment = preview(new Intent());
		final PlayWindow window = (PlayWindow) fragment.getView().findViewById(R.id.playwindow);
		int[] devices = { mVto, noDoor };
		int[] toasts = { R.string.open_door_success, R.string.open_door_failed };
		for (int i = 0; i < devices.length; i++) {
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
		final DoorPreviewFragment fragment = preview(new Intent().putExtra("type", true).putExtra("msg", call())
				.putExtra("NoAnswerCall", true));
		waitFor(fragment::isTalking);
		assertEquals(mVto, TalkModule.instance().getDeviceId());
		assertEquals("Gate", ((TextView) fragment.getView().findViewById(R.id.device_title)).getText().toString());

		SimDevices.hangUp("vto.localhost");
		waitFor(() -> !fragment.isTalking());
		assertEquals(-1, TalkModule.instance().getDeviceId());
	}

	@Test
	public void callScreenRingsAndAnsweringOpensMainActivityWithTheCall() {
		final ShadowMediaPlayer[] ring = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> ring[0] = shadow);
		ActivityController<DoorCallActivity> screen = Robolectric.buildActivity(DoorCallActivity.class,
				new Intent().putExtra("type", true).putExtra("msg", call()).putExtra("NoAnswerCall", true)).setup();
		mScreen = screen;
		assertEquals("Gate", ((TextView) screen.get().findViewById(R.id.device_name)).getText().toString());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(R.raw.b, ring[0].getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, ring[0].getState());

		screen.get().findViewById(R.id.answer).performClick();
		Intent main = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(9, main.getIntExtra("source", 0));
		assertEquals(call(), main.getStringExtra("msg"));
		assertTrue(main.getBooleanExtra("type", false) && main.getBooleanExtra("NoAnswerCall", false));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
		assertTrue(screen.get().isFinishing());
	}
}
