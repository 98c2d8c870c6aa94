/*
 * Every window works through the same steps: addChannel cancels that window's earlier search, then
 * starts a QueryRecordTask keyed by window in mQueries. The task fetches the recordings with the
 * device's login handle; then, on the UI thread, it leaves mQueries and either calls play or
 * reports a failure. play builds a DirectPBCamera and a PlaybackWinCell for the span and starts
 * the window. Fish-eye state, one window at most, is kept in mFishWinIndex and mFishMaximized;
 * closeWindow and closeAll clear it together with any pending search. setCallBack must come before
 * events are to be forwarded, and unInit stops forwarding.
 */
package com.mm.android.direct.playback;

import android.util.SparseArray;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.buss.base.BaseTask;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.TimeUtils;
import com.mm.uc.IWindowComponent.FlashMode;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The playback screen's play-window controller. addChannel finds a channel's recordings in a span
 * of one day on its device, keeps them in the window's "winCell" flag and plays them; pause, single
 * frame, speed, seek and fish-eye act on one window. It hands the window events, the end of a
 * playback and the end of a recording on to its PlaybackCallback.
 */
public class PlaybackManager extends PlayWindowControl {
	/**
	 * Key of the PlaybackWinCell attached to a window by play; getSeekTime expects that cell.
	 */
	private static final String WIN_CELL = "winCell";
	/**
	 * Position of the speed button in the window toolbar, used to flash it.
	 */
	private static final int TOOLBAR_SPEED_INDEX = 2;
	private static final float MIN_SPEED = 1 / 8f;
	private static final float MAX_SPEED = 8f;
	/**
	 * Size of the array handed to the search; at most 128 recordings are kept per query.
	 */
	private static final int MAX_RECORD_FILES = 128;
	/**
	 * Timeout in milliseconds given to QueryRecordFile.
	 */
	private static final int QUERY_WAIT_MS = 5000;
	/** DirectPBCamera stream types: main and extra stream. */
	private static final int PLAYBACK_MAIN = 1;
	private static final int PLAYBACK_EXTRA = 2;

	/**
	 * Null before setCallBack and after unInit; every forward checks it first.
	 */
	private PlaybackCallback mCallback;
	private boolean mIsShowDeviceList = false;
	private int mType;
	/** The record queries running, by window. */
	private final SparseArray<QueryRecordTask> mQueries = new SparseArray<QueryRecordTask>();
	/**
	 * -1 means no window is dewarped.
	 */
	private int mFishWinIndex = -1;
	/**
	 * True only when onFishEyeClick maximized the window, so exitFishMode restores only a split
	 * that it changed.
	 */
	private boolean mFishMaximized;

	public void setCallBack(PlaybackCallback cb) {
		// The base class gets the same callback, so the events it handles are reported as well.
		super.setCallBack(cb);
		mCallback = cb;
	}

	@Override
	public void unInit() {
		// Cleared before the base unInit, so events during or after teardown are not passed on.
		mCallback = null;
		super.unInit();
	}

	/** Clears (false) the guard that keeps a second tap from opening the channel list again. */
	public void setShowDevList(boolean isShow) {
		mIsShowDeviceList = isShow;
	}

	/** 0: play back the main stream, otherwise the extra stream. */
	public void setType(int type) {
		mType = type;
	}

	/** The ids of the stored channels shown in the windows. */
	public ArrayList<Integer> getOpenedChannels() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (Camera camera : mPlayWindow.getAllCameras().values()) {
			// Cameras with no stored channel give null and are left out.
			Channel channel = cameraToChannel((DirectBaseCamera) camera);
			if (channel != null) {
				ids.add(channel.getId());
			}
		}
		return ids;
	}

	/**
	 * Searches the channel's recordings from start to end (one day) on its device, then plays them
	 * in the window; onQueryReordFaild when the search fails or finds none.
	 */
	public void addChannel(int winIndex, int channelId, NET_TIME start, NET_TIME end) {
		// A new search for a window replaces any earlier one still running for it.
		cancelQuery(winIndex);
		Channel channel = ChannelManager.instance().getChannelByID(channelId);
		// An unknown channel id is reported as NET_ILLEGAL_PARAM without a search.
		if (channel == null) {
			if (mCallback != null) {
				mCallback.onQueryReordFaild(winIndex, INetSDK.NET_ILLEGAL_PARAM);
			}
			return;
		}
		QueryRecordTask task = new QueryRecordTask(winIndex, channel, start, end);
		// Registered before execute, so isQueryRecord is true from this call on.
		mQueries.put(winIndex, task);
		task.execute();
	}

	public boolean isQueryRecord(int winIndex) {
		return mQueries.get(winIndex) != null;
	}

	private void cancelQuery(int winIndex) {
		QueryRecordTask task = mQueries.get(winIndex);
		if (task != null) {
			// false lets a search already inside the SDK call run on; the entry is removed at
			// once.
			task.cancel(false);
			mQueries.remove(winIndex);
		}
	}

	/**
	 * Called only after a search with at least one recording, so records.get(0) exists.
	 */
	private void play(int winIndex, Channel channel, List<NET_RECORDFILE_INFO> records, NET_TIME start, NET_TIME end) {
		DirectPBCamera camera = new DirectPBCamera();
		camera.loginParam = LoginModule.instance().getLoginParam(DeviceManager.instance().getDeviceByID(channel.getdId()));
		camera.channel = channel.getNum();
		// setType 0 gives stream type 1, any other value gives 2.
		camera.streamType = mType == 0 ? PLAYBACK_MAIN : PLAYBACK_EXTRA;
		camera.beginTime = TimeUtils.NetTimeToSecode(start);
		camera.endTime = TimeUtils.NetTimeToSecode(end);
		// Midnight of the start's date; the cell's positions count seconds from it.
		Date day = TimeUtils.NetTimeToData(TimeUtils.toNetTime(start.dwYear, start.dwMonth, start.dwDay, 0, 0, 0));
		PlaybackWinCell cell = new PlaybackWinCell(records, day);
		// The time bar starts at the first recording, e.g. a first file from 08:15:00 gives 29700
		// seconds.
		cell.setCurPos(TimeUtils.NetTimeToSecode(records.get(0).starttime) - day.getTime() / 1000);
		mPlayWindow.addCamera(winIndex, camera);
		// The cell is attached before playAsync so it is present when playback begins.
		mPlayWindow.addFlag(winIndex, WIN_CELL, cell);
		mPlayWindow.playAsync(winIndex);
	}

	@Override
	public void closeWindow(int winIndex, String text) {
		// A pending search is dropped with the window.
		cancelQuery(winIndex);
		if (winIndex == mFishWinIndex) {
			// Fish-eye ends, and the split is restored, before the base class closes the window.
			exitFishMode(true);
		}
		super.closeWindow(winIndex, text);
	}

	@Override
	public void closeAll() {
		// Walks backwards because cancelQuery removes entries, which would shift later indices.
		for (int i = mQueries.size() - 1; i >= 0; i--) {
			cancelQuery(mQueries.keyAt(i));
		}
		exitFishMode(true);
		super.closeAll();
	}

	/** Stops the window's player, keeping its camera to play again, and shows text in it. */
	public void stopWindow(int winIndex, String text) {
		// Unlike closeWindow, the camera stays, so switchPlayOrPaus can start it again from the
		// stopped state.
		mPlayWindow.stop(winIndex);
		setIconMode(WIN_STATES.REFRESH, winIndex, text);
	}

	// ---- transport ----

	/** Pauses a playing window, resumes a paused one and plays a stopped or failed one again. */
	public void switchPlayOrPaus(int winIndex) {
		switch (mPlayWindow.getPlayerStatus(winIndex)) {
		case PlayWindow.STATUS_PLAYING:
			mPlayWindow.pause(winIndex);
			break;
		case PlayWindow.STATUS_PAUSED:
			mPlayWindow.resume(winIndex);
			break;
		case PlayWindow.STATUS_STOPPED:
		case PlayWindow.STATUS_FAILED:
			mPlayWindow.playAsync(winIndex);
			break;
		// Other states, such as a window still opening, are left alone.
		default:
			break;
		}
	}

	/** Pauses and moves one frame on. */
	public void playOneFrame(int winIndex) {
		mPlayWindow.playNextFrame(winIndex);
	}

	/** Doubles or halves the speed of a played window, from 1/8 to 8. */
	public void setSpeed(int winIndex, boolean faster) {
		// A window that is not playing keeps its speed and icon unchanged.
		if (!mPlayWindow.isStreamPlayed(winIndex)) {
			return;
		}
		// From 1 the speed stays a power of two: 4 faster gives 8, 8 faster gives 16 and is
		// clamped to 8, and 1/8 slower is clamped at 0.125.
		float speed = mPlayWindow.getPlaySpeed(winIndex) * (faster ? 2f : 0.5f);
		speed = Math.max(MIN_SPEED, Math.min(MAX_SPEED, speed));
		mPlayWindow.setPlaySpeed(winIndex, speed);
		// Exact powers of two make the equality test against 1.0 in upDateSpeedIcon reliable.
		upDateSpeedIcon(winIndex, TOOLBAR_SPEED_INDEX, speed);
	}

	/** The toolbar button flashes while the window plays at another speed than normal (1.0). */
	public void upDateSpeedIcon(int winIndex, int toolbarIndex, float speed) {
		if (speed == 1.0f) {
			mPlayWindow.stopToolbarBtnFlash(winIndex, toolbarIndex, FlashMode.Normal);
		} else {
			mPlayWindow.startToolbarBtnFlash(winIndex, toolbarIndex, FlashMode.Normal);
		}
	}

	/**
	 * The time (epoch seconds) a time-bar position (seconds from the cell's start date) stands for,
	 * or -1 when no recording holds it.
	 */
	public long getSeekTime(long barSeconds, PlaybackWinCell cell) {
		// E.g. barSeconds 3600 with a midnight start date gives that midnight plus one hour.
		long time = cell.getStartDate().getTime() / 1000 + barSeconds;
		for (NET_RECORDFILE_INFO info : cell.getRecordfiles()) {
			// A record's end is excluded, so a time between two recordings, or after the last,
			// gives -1.
			if (time >= TimeUtils.NetTimeToSecode(info.starttime) && time < TimeUtils.NetTimeToSecode(info.endtime)) {
				return time;
			}
		}
		return -1;
	}

	/** Moves the window's playback to time (epoch seconds). */
	public void seek(int winIndex, long time) {
		mPlayWindow.seek(winIndex, time);
	}

	// ---- fish-eye ----

	/** Dewarps a played window (maximising it) or, while a window is dewarped, ends that. */
	public void onFishEyeClick(int winIndex) {
		// While one window is dewarped, a click on any window ends the mode.
		if (mFishWinIndex != -1) {
			exitFishMode(true);
		} else if (mPlayWindow.enableFishEye(winIndex)) {
			mPlayWindow.setIdentity(winIndex);
			// The view is reset and electronic zoom turned off while dewarped; exitFishMode turns
			// zoom back on.
			mPlayWindow.disableEZoom(winIndex);
			mFishWinIndex = winIndex;
			// Maximized only when the page shows more than one window.
			mFishMaximized = mPlayWindow.getPageCellNumber() > 1;
			if (mFishMaximized) {
				mPlayWindow.maximizeWindow(winIndex);
			}
			if (mCallback != null) {
				mCallback.notifyFishBtn(true);
			}
		}
	}

	/** Ends fish-eye mode; isResume also gives back the split the window was maximised from. */
	public void exitFishMode(boolean isResume) {
		if (mFishWinIndex == -1) {
			return;
		}
		mPlayWindow.disableFishEye(mFishWinIndex);
		mPlayWindow.enableEZoom(mFishWinIndex);
		// With isResume false the maximized layout stays.
		if (isResume && mFishMaximized) {
			mPlayWindow.resumeWindow(mFishWinIndex);
		}
		// Reset before notifying, so the callback sees the mode as ended.
		mFishWinIndex = -1;
		if (mCallback != null) {
			mCallback.notifyFishBtn(false);
		}
	}

	// ---- window and player events ----

	@Override
	public void onControlClick(int winIndex, ControlType type) {
		if (type == ControlType.Control_Open) {
			if (mIsShowDeviceList) {
				return;
			}
			// The first open tap sets the guard; further open taps are dropped until
			// setShowDevList(false). Other control types always pass.
			mIsShowDeviceList = true;
		}
		super.onControlClick(winIndex, type);
	}

	@Override
	public void onWindowSelected(int winIndex) {
		super.onWindowSelected(winIndex);
		if (mCallback != null) {
			mCallback.onWindowSelected(winIndex);
		}
	}

	@Override
	public void onSelectWinIndexChange(int newWinIndex, int oldWinIndex) {
		super.onSelectWinIndexChange(newWinIndex, oldWinIndex);
		if (mCallback != null) {
			mCallback.onSelectWinIndexChange(newWinIndex, oldWinIndex);
		}
	}

	/** Only a window with a camera offers to be dropped on the delete strip. */
	@Override
	public void onMoveWindowBegin(int winIndex) {
		super.onMoveWindowBegin(winIndex);
		if (mCallback != null && mPlayWindow.getCamera(winIndex) != null) {
			mCallback.onMoveWindowBegin(winIndex);
		}
	}

	@Override
	public void onMovingWindow(int winIndex, float rawX, float rawY) {
		super.onMovingWindow(winIndex, rawX, rawY);
		if (mCallback != null) {
			mCallback.onMovingWindow(winIndex, rawX, rawY);
		}
	}

	@Override
	public boolean onMoveWindowEnd(int winIndex, float rawX, float rawY) {
		if (mCallback != null) {
			// The callback hears the drop before the base class handles it and gives the return
			// value.
			mCallback.onMoveWindowEnd(winIndex, rawX, rawY);
		}
		return super.onMoveWindowEnd(winIndex, rawX, rawY);
	}

	@Override
	public void onRecordStop(int winIndex, int reason) {
		super.onRecordStop(winIndex, reason);
		if (mCallback != null) {
			mCallback.onRecordStop(winIndex, reason);
		}
	}

	/** A replay starts at normal speed. */
	@Override
	public void onPlayFinished(int winIndex) {
		super.onPlayFinished(winIndex);
		// The speed goes back to 1 before the callback hears of the end.
		mPlayWindow.setPlaySpeed(winIndex, 1f);
		if (mCallback != null) {
			mCallback.onPlayFinished(winIndex);
		}
	}

	/** Searches a channel's recordings on its device; the result comes back on the UI thread. */
	private class QueryRecordTask extends BaseTask {
		private final int mWinIndex;
		private final Channel mChannel;
		private final NET_TIME mStart;
		private final NET_TIME mEnd;
		private final List<NET_RECORDFILE_INFO> mRecords = new ArrayList<NET_RECORDFILE_INFO>();

		QueryRecordTask(int winIndex, Channel channel, NET_TIME start, NET_TIME end) {
			// The channel's device, whose login handle BaseTask passes to doTask.
			mLoginDevice = DeviceManager.instance().getDeviceByID(channel.getdId());
			mWinIndex = winIndex;
			mChannel = channel;
			mStart = start;
			mEnd = end;
		}

		@Override
		protected Integer doTask(LoginHandle loginHandle, String... params) {
			// Entries are taken up to the first null, which marks the end of the results.
			NET_RECORDFILE_INFO[] files = new NET_RECORDFILE_INFO[MAX_RECORD_FILES];
			if (!INetSDK.QueryRecordFile(loginHandle.handle, mChannel.getNum(), mStart, mEnd, files, null,
					QUERY_WAIT_MS)) {
				// A failed SDK call gives the SDK's last error code as the result.
				return INetSDK.GetLastError();
			}
			for (NET_RECORDFILE_INFO file : files) {
				if (file == null) {
					break;
				}
				mRecords.add(file);
			}
			// 0 means recordings were found; none gives NET_NO_RECORD_FOUND.
			return mRecords.isEmpty() ? INetSDK.NET_NO_RECORD_FOUND : 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Removed first, so isQueryRecord is false by the time play or the failure callback
			// runs.
			mQueries.remove(mWinIndex);
			if (result == 0) {
				play(mWinIndex, mChannel, mRecords, mStart, mEnd);
			} else if (mCallback != null) {
				// A failure is reported only while a callback is set.
				mCallback.onQueryReordFaild(mWinIndex, result);
			}
		}
	}
}
