package com.mm.android.direct.playcontrol;

import static org.junit.Assert.*;

import android.app.Activity;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SimDevices;
import com.mm.Api.DirectRTCamera;
import com.mm.Api.Time;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.StreamTypeUtils;
import com.mm.uc.PlayWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The play-window controller as the live preview drives it, on the simulated NVR. */
@RunWith(RobolectricTestRunner.class)
public class PlayWindowControlTest {
	private final BlockingQueue<String> mEvents = new LinkedBlockingQueue<String>();
	private PlayWindow mWindow;
	private PlayWindowControl mControl;

	@Before
	public void setUp() {
		DBHelper.instance().init(RuntimeEnvironment.getApplication());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		mWindow = new PlayWindow(activity, null);
		mWindow.init(16, 4, 0);
		mControl = new PlayWindowControl();
		mWindow.setWindowListener(mControl);
		mWindow.setPlayerEventListener(mControl);
		mControl.setPlayWindow(mWindow);
		mControl.setCallBack(new Recorder());
	}

	/** Gives back the logins the windows hold (they are shared per device id across tests). */
	@After
	public void tearDown() {
		mControl.closeAll();
		mControl.unInit();
	}

	/** Stores the NVR and puts its channel num in window win as LivePreviewManager does; returns the channel. */
	private Channel open(int win, String password, int num) {
		Device d = new Device();
		d.setDeviceName("NVR");
		d.setIp("localhost");
		d.setPort(37777);
		d.setUserName("admin");
		d.setPassWord(password);
		d.setDeviceType(3);
		d.setChannelCount(4);
		int id = DeviceManager.instance().insertDevice(d, "Channel");
		Channel channel = ChannelManager.instance().getChannelByDIDAndNum(id, num);
		DirectRTCamera camera = new DirectRTCamera();
		camera.loginParam = LoginModule.instance().getLoginParam(DeviceManager.instance().getDeviceByChannelID(channel.getId()));
		camera.channel = channel.getNum();
		camera.streamType = StreamTypeUtils.getRealPlayType(d.getPreviewType());
		mWindow.addCamera(win, camera);
		mWindow.playAsync(win);
		return channel;
	}

	private void expect(String event) throws InterruptedException {
		while (true) {
			String e = mEvents.poll(10, TimeUnit.SECONDS);
			assertNotNull("no " + event, e);
			if (e.equals(event)) {
				return;
			}
		}
	}

	@Test
	public void channelPlaysAndMapsBack() throws InterruptedException {
		Channel channel = open(5, "admin123", 2);
		expect("start 5");
		expect("result 5 1 0");
		expect("played 5");
		assertEquals(channel.getId(), mControl.getChannelByWindowIndex(5).getId());
		mWindow.setCellSelected(5);
		assertEquals(channel.getId(), mControl.getChannelByCurWindow().getId());
		assertNull(mControl.getChannelByWindowIndex(6));

		SimDevices.setOnline("localhost", false);
		SimDevices.setOnline("localhost", true);
		expect("disconnect localhost " + channel.getdId());

		mControl.closeWindow(5, "closed");
		expect("clear 5");
		assertNull(mWindow.getCamera(5));
	}

	@Test
	public void wrongPasswordGivesItsError() throws InterruptedException {
		open(0, "wrong", 0);
		expect("result 0 " + INetSDK.NET_LOGIN_ERROR_PASSWORD + " 0");
		assertFalse(mWindow.isStreamPlayed(0));
	}

	@Test
	public void snapshotAndRecordWriteFiles() throws InterruptedException {
		mControl.capture(0, 1);
		expect("snap false " + R.string.preview_snapshot_failed);

		open(1, "admin123", 1);
		expect("played 1");
		mControl.capture(0, 1);
		expect("snap true 0");
		File[] images = new File(SDCardUtil.getSDCardPath(), "snapshot/image").listFiles();
		assertEquals(1, images.length);
		assertTrue(images[0].getName().endsWith("_1.png") && images[0].length() > 0);

		File videos = new File(SDCardUtil.getSDCardPath(), "snapshot/video");
		mControl.startRecord(1, videos.getPath(), 2);
		expect("record 1 true");
		assertTrue(mWindow.isRecording(1));
		mControl.stopRecord(1, 2);
		assertFalse(mWindow.isRecording(1));
		assertEquals(1, videos.listFiles().length);
	}

	private class Recorder implements PlayWindowCallback {
		private void add(String event) {
			mEvents.add(event);
		}

		@Override
		public void onStreamStartRequest(int winIndex) {
			add("start " + winIndex);
		}

		@Override
		public void onPlayerResult(int winIndex, int code, int type) {
			add("result " + winIndex + " " + code + " " + type);
		}

		@Override
		public void onStreamPlayed(int winIndex) {
			add("played " + winIndex);
		}

		@Override
		public void onSnapResult(boolean result, int resId) {
			add("snap " + result + " " + resId);
		}

		@Override
		public void onRecordResult(int winIndex, boolean result, int resId) {
			add("record " + winIndex + " " + result);
		}

		@Override
		public void onClearTimeBar(int winIndex) {
			add("clear " + winIndex);
		}

		@Override
		public void onDisConnect(String devIp, int devPort, int deviceId) {
			add("disconnect " + devIp + " " + deviceId);
		}

		@Override
		public void onOpenDeviceList(int winIndex) {
		}

		@Override
		public void onReflash(int winIndex) {
		}

		@Override
		public void onPlayerTime(int winIndex, Time time) {
		}

		@Override
		public void onPlayStatusChanged(int winIndex, int playStatus) {
		}

		@Override
		public void onRecordStop(int winIndex, int reason) {
		}

		@Override
		public void onQueryReordFaild(int winIndex, int errorCode) {
		}

		@Override
		public void onAudioChange(boolean enable) {
		}

		@Override
		public void onWindowSelected(int winIndex) {
		}

		@Override
		public void onSelectWinIndexChange(int newWinIndex, int oldWinIndex) {
		}

		@Override
		public void onPageChange(int newPage, int prePage, int type) {
		}

		@Override
		public void onMoveWindowBegin(int winIndex) {
		}

		@Override
		public void onMovingWindow(int winIndex, float x, float y) {
		}

		@Override
		public boolean onMoveWindowEnd(int winIndex, float x, float y) {
			return false;
		}
	}
}
