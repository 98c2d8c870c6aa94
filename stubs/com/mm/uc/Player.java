/*
 * Stand-in for one stream player of a play-window cell (player SDK, not available here). It
 * opens a camera by logging in through the camera's LoginParam (LoginManager) against the
 * simulated devices: a live camera opens a stream (INetSDK.RealPlayEx); a playback camera finds
 * the channel's recordings in [beginTime, endTime] (INetSDK.QueryRecordFile) and moves through
 * them on the window's ticker, skipping gaps. Local recording appends one line per tick to a
 * file while the stream plays. State is guarded by the owning PlayWindow; listeners are called
 * outside that lock.
 */
package com.mm.uc;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.Time;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class Player {
	private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "player");
		t.setDaemon(true);
		return t;
	});
	private static final double FRAME_SECONDS = 0.04;
	private static final int MAX_RECORD_FILES = 128;
	private static final int WAIT_MS = 5000;

	final Camera camera;
	final int eventIndex;
	/** A camera added or hidden while playing starts when its page is shown. */
	boolean autoPlay = true;
	private final PlayWindow mWindow;
	private int mStatus = PlayWindow.STATUS_STOPPED;
	private int mGeneration;
	private String mLoginDeviceId;
	private long mStream;
	/** Playback: the recorded spans [start, end] in epoch seconds, in time order. */
	private List<long[]> mSpans;
	private double mPosition;
	private float mSpeed = 1f;
	private OutputStream mRecord;

	Player(PlayWindow window, Camera camera, int eventIndex) {
		mWindow = window;
		this.camera = camera;
		this.eventIndex = eventIndex;
	}

	private DirectPBCamera playback() {
		return camera instanceof DirectPBCamera ? (DirectPBCamera) camera : null;
	}

	int status() {
		return mStatus;
	}

	boolean isPlayed() {
		return mStatus == PlayWindow.STATUS_PLAYING || mStatus == PlayWindow.STATUS_PAUSED;
	}

	boolean isRecording() {
		return mRecord != null;
	}

	float speed() {
		return mSpeed;
	}

	/** Seconds: the playback position, or the wall clock while a live stream plays. */
	long curTime() {
		if (playback() != null) {
			return (long) mPosition;
		}
		return isPlayed() ? System.currentTimeMillis() / 1000 : 0;
	}

	private void setStatus(int status) {
		if (mStatus != status) {
			mStatus = status;
			mWindow.postStatus(this, status);
		}
	}

	/** Call on the caller's thread, outside the window lock. */
	void play() {
		final int generation;
		boolean recorded;
		synchronized (mWindow) {
			recorded = stopLocked();
			setStatus(PlayWindow.STATUS_CONNECTING);
			autoPlay = true;
			generation = ++mGeneration;
		}
		mWindow.cellChanged(this);
		if (recorded) {
			recordStopped(0);
		}
		IPlayerEventListener l = mWindow.playerListener();
		if (l != null) {
			l.onStreamStartRequest(eventIndex);
		}
		WORKERS.execute(() -> connect(generation));
	}

	private void connect(int generation) {
		DirectBaseCamera cam = (DirectBaseCamera) camera;
		LoginHandle login = LoginManager.instance().login(cam.loginParam);
		int error = login.errorCode;
		long stream = 0;
		List<long[]> spans = null;
		if (login.handle != 0) {
			if (playback() != null) {
				spans = records(login.handle, playback());
			} else {
				stream = INetSDK.RealPlayEx(login.handle, cam.channel, cam.streamType);
			}
			if (stream == 0 && spans == null) {
				error = INetSDK.GetLastError();
				LoginManager.instance().release(login.deviceId);
			}
		}
		boolean ok = stream != 0 || spans != null;
		synchronized (mWindow) {
			if (generation != mGeneration) {
				if (ok) {
					closeStream(stream, login.deviceId);
				}
				return;
			}
			if (ok) {
				mLoginDeviceId = login.deviceId;
				mStream = stream;
				mSpans = spans;
				mPosition = spans == null ? 0 : spans.get(0)[0];
				setStatus(PlayWindow.STATUS_PLAYING);
			} else {
				autoPlay = false;
				setStatus(PlayWindow.STATUS_FAILED);
			}
		}
		mWindow.cellChanged(this);
		IPlayerEventListener l = mWindow.playerListener();
		if (l == null) {
			return;
		}
		if (!ok) {
			l.onPlayerResult(eventIndex, error, 0);
			return;
		}
		l.onPlayerResult(eventIndex, 1, 0);
		l.onStreamPlayed(eventIndex);
		if (spans != null) {
			mWindow.startTicking();
		}
	}

	/** The recorded spans inside the camera's [beginTime, endTime], or null (GetLastError says why). */
	private static List<long[]> records(long login, DirectPBCamera pb) {
		NET_RECORDFILE_INFO[] files = new NET_RECORDFILE_INFO[MAX_RECORD_FILES];
		if (!INetSDK.QueryRecordFile(login, pb.channel, new Time(pb.beginTime).toNetTime(),
				new Time(pb.endTime).toNetTime(), files, null, WAIT_MS)) {
			return null;
		}
		List<long[]> spans = new ArrayList<>();
		for (NET_RECORDFILE_INFO f : files) {
			if (f == null) {
				break;
			}
			long start = Math.max(new Time(f.starttime).toSeconds(), pb.beginTime);
			long end = Math.min(new Time(f.endtime).toSeconds(), pb.endTime);
			if (end > start) {
				spans.add(new long[] { start, end });
			}
		}
		return spans.isEmpty() ? null : spans;
	}

	private static void closeStream(long stream, String deviceId) {
		if (stream != 0) {
			INetSDK.StopRealPlayEx(stream);
		}
		LoginManager.instance().release(deviceId);
	}

	/** Stops the stream; a recording ends with onRecordStop(index, 0). */
	void stop() {
		boolean recorded;
		synchronized (mWindow) {
			recorded = stopLocked();
		}
		mWindow.cellChanged(this);
		if (recorded) {
			recordStopped(0);
		}
	}

	private boolean stopLocked() {
		mGeneration++;
		if (mLoginDeviceId != null) {
			closeStream(mStream, mLoginDeviceId);
			mLoginDeviceId = null;
			mStream = 0;
		}
		setStatus(PlayWindow.STATUS_STOPPED);
		return closeRecord();
	}

	private boolean closeRecord() {
		if (mRecord == null) {
			return false;
		}
		try {
			mRecord.close();
		} catch (IOException e) {
			// the file keeps what was written
		}
		mRecord = null;
		return true;
	}

	private void recordStopped(int reason) {
		IPlayerEventListener l = mWindow.playerListener();
		if (l != null) {
			l.onRecordStop(eventIndex, reason);
		}
	}

	void setPaused(boolean paused) {
		synchronized (mWindow) {
			if (isPlayed()) {
				setStatus(paused ? PlayWindow.STATUS_PAUSED : PlayWindow.STATUS_PLAYING);
			}
		}
		mWindow.cellChanged(this);
	}

	void setSpeed(float speed) {
		synchronized (mWindow) {
			mSpeed = speed;
		}
		mWindow.postSpeed(this, speed);
	}

	/** Playback only: pauses and steps one frame. */
	void nextFrame() {
		synchronized (mWindow) {
			if (mSpans == null || !isPlayed()) {
				return;
			}
			setStatus(PlayWindow.STATUS_PAUSED);
			moveTo(mPosition + FRAME_SECONDS);
		}
		reportTime();
	}

	/** Playback only: moves to the given second, kept inside the recordings. */
	boolean seek(long seconds) {
		synchronized (mWindow) {
			if (mSpans == null || !isPlayed()) {
				return false;
			}
			moveTo(seconds);
		}
		reportTime();
		return true;
	}

	/** Puts the position inside the recordings, skipping gaps; true when it reached their end. */
	private boolean moveTo(double position) {
		for (long[] span : mSpans) {
			if (position < span[1]) {
				mPosition = Math.max(position, span[0]);
				return false;
			}
		}
		mPosition = mSpans.get(mSpans.size() - 1)[1];
		return true;
	}

	private void reportTime() {
		mWindow.cellChanged(this);
		IPlayerEventListener l = mWindow.playerListener();
		if (l != null) {
			l.onPlayerTime(eventIndex, new Time(curTime()));
		}
	}

	/** Returns the file's path, or null when the stream is not played or the file can't be made. */
	String startRecord(File folder) {
		synchronized (mWindow) {
			if (!isPlayed() || mRecord != null) {
				return null;
			}
			DirectBaseCamera cam = (DirectBaseCamera) camera;
			String stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
			File file = new File(folder, stamp + "_" + cam.loginParam.deviceID + "_" + cam.channel + ".rec");
			try {
				folder.mkdirs();
				mRecord = new FileOutputStream(file);
			} catch (IOException e) {
				return null;
			}
			mWindow.startTicking();
			mWindow.cellChanged(this);
			return file.getPath();
		}
	}

	void stopRecord() {
		boolean recorded;
		synchronized (mWindow) {
			recorded = closeRecord();
		}
		if (recorded) {
			mWindow.cellChanged(this);
			recordStopped(0);
		}
	}

	/** One ticker step of the given real seconds; returns whether the player still needs ticks. */
	boolean tick(double seconds, String frame) {
		boolean finished = false;
		boolean writeFailed = false;
		boolean moved;
		synchronized (mWindow) {
			moved = mStatus == PlayWindow.STATUS_PLAYING && mSpans != null;
			if (moved && moveTo(mPosition + seconds * mSpeed)) {
				finished = true;
				autoPlay = false;
			}
			if (mRecord != null && mStatus == PlayWindow.STATUS_PLAYING) {
				try {
					mRecord.write((curTime() + " " + frame + "\n").getBytes());
				} catch (IOException e) {
					closeRecord();
					writeFailed = true;
				}
			}
		}
		if (writeFailed) {
			recordStopped(1);
		}
		if (moved) {
			reportTime();
		}
		if (finished) {
			stop();
			IPlayerEventListener l = mWindow.playerListener();
			if (l != null) {
				l.onPlayFinished(eventIndex);
			}
			return false;
		}
		synchronized (mWindow) {
			return mRecord != null || mSpans != null && isPlayed();
		}
	}
}
