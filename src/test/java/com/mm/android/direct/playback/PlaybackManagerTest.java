package com.mm.android.direct.playback;

import static org.junit.Assert.*;

import android.app.Activity;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_TIME;
import com.mm.Api.Time;
import com.mm.android.direct.devicemanager.DevmgrTestUtil;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.logic.utility.TimeUtils;
import com.mm.uc.IWindowListener.ControlType;
import com.mm.uc.PlayWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** PlaybackManager driven as PlaybackFragment drives it, on the simulated NVR (recordings 08:00-12:30 and more each day). */
@RunWith(RobolectricTestRunner.class)
public class PlaybackManagerTest {
	/** Every callback as "name arg arg...". */
	private final List<String> mEvents = new CopyOnWriteArrayList<String>();
	private final List<Long> mTimes = new CopyOnWriteArrayList<Long>();
	private PlayWindow mWindow;
	private PlaybackManager mManager;
	private int mChannelId;

	@Before
	public void setUp() {
		Device nvr = DevmgrTestUtil.storeNvr();
		mChannelId = ChannelManager.instance().getChannelByDIDAndNum(nvr.getId(), 1).getId();
		mWindow = new PlayWindow(Robolectric.buildActivity(Activity.class).setup().get(), null);
		mWindow.init(4, 4, 0);
		mManager = new PlaybackManager();
		mManager.setCallBack((PlaybackCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { PlaybackCallback.class }, (proxy, method, args) -> {
					if (method.getName().equals("onPlayerTime")) {
						mTimes.add(((Time) args[1]).toSeconds());
						return null;
					}
					StringBuilder e = new StringBuilder(method.getName());
					for (int i = 0; args != null && i < args.length; i++) {
						e.append(' ').append(args[i]);
					}
					mEvents.add(e.toString());
					return method.getReturnType() == boolean.class ? false : null;
				}));
		mWindow.setWindowListener(mManager);
		mWindow.setPlayerEventListener(mManager);
		mManager.setPlayWindow(mWindow);
		mManager.setType(0);
	}

	@After
	public void tearDown() {
		mManager.closeAll();
		mManager.unInit();
	}

	/** 00:00:00 of the day daysFromToday away, plus seconds, as DeviceListActivity's extras become in openChannel. */
	private static NET_TIME day(int daysFromToday, int seconds) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, daysFromToday);
		return TimeUtils.toNetTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	private long waitForTimeAfter(long time) throws InterruptedException {
		DevmgrTestUtil.waitFor(() -> !mTimes.isEmpty() && mTimes.get(mTimes.size() - 1) > time);
		return mTimes.get(mTimes.size() - 1);
	}

	@Test
	public void dayWithRecordingsPlaysAndSeeks() throws InterruptedException {
		mManager.addChannel(2, mChannelId, day(-1, 7 * 3600), day(-1, 10 * 3600));
		assertTrue(mManager.isQueryRecord(2));
		DevmgrTestUtil.waitFor(() -> mEvents.contains("onPlayerResult 2 1 0"));
		assertFalse(mManager.isQueryRecord(2));

		PlaybackWinCell cell = (PlaybackWinCell) mWindow.getFlag(2, "winCell");
		assertEquals(1, cell.getRecordfiles().size());
		long midnight = TimeUtils.NetTimeToSecode(day(-1, 0));
		assertEquals(midnight * 1000, cell.getStartDate().getTime());
		assertEquals(8 * 3600, cell.getCurPos(), 0);
		assertEquals(midnight + 8 * 3600, TimeUtils.NetTimeToSecode(cell.getRecordfiles().get(0).starttime));
		long first = waitForTimeAfter(midnight + 8 * 3600 - 1);
		waitForTimeAfter(first);
		assertEquals(mChannelId, (int) mManager.getOpenedChannels().get(0));

		assertEquals(-1, mManager.getSeekTime(7 * 3600 + 1800, cell));
		assertEquals(-1, mManager.getSeekTime(10 * 3600, cell));
		long nine = mManager.getSeekTime(9 * 3600, cell);
		assertEquals(midnight + 9 * 3600, nine);
		mManager.seek(2, nine);
		long afterSeek = waitForTimeAfter(nine - 1);
		assertTrue(afterSeek < nine + 5);

		mManager.switchPlayOrPaus(2);
		DevmgrTestUtil.waitFor(() -> mEvents.contains("onPlayStatusChanged 2 " + PlayWindow.STATUS_PAUSED));
		long paused = mWindow.getCurTime(2);
		Thread.sleep(600);
		assertEquals(paused, mWindow.getCurTime(2));
		mManager.switchPlayOrPaus(2);
		waitForTimeAfter(paused);
	}

	@Test
	public void dayWithoutRecordingsFails() throws InterruptedException {
		mManager.addChannel(0, mChannelId, day(1, 0), day(1, 24 * 3600 - 1));
		DevmgrTestUtil.waitFor(() -> !mEvents.isEmpty());
		assertEquals("onQueryReordFaild 0 " + INetSDK.NET_NO_RECORD_FOUND, mEvents.get(0));
		assertNull(mWindow.getCamera(0));
		assertFalse(mManager.isQueryRecord(0));
	}

	@Test
	public void channelListOpensOnceUntilResumed() {
		mManager.onControlClick(1, ControlType.Control_Open);
		mManager.onControlClick(1, ControlType.Control_Open);
		mManager.setShowDevList(false);
		mManager.onControlClick(3, ControlType.Control_Open);
		assertEquals(List.of("onOpenDeviceList 1", "onOpenDeviceList 3"), mEvents);
	}
}
