package com.mm.android.direct.playcontrol;

import android.os.Handler;
import android.os.Looper;

import com.company.NetSDK.INetSDK;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.Time;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.buss.login.ILoginStateChangeListener;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.uc.IPlayerEventListener;
import com.mm.uc.IWindowComponent.FlashMode;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The shared controller of a play window: it hears the window's window and player events and
 * the drops of device logins, and hands the player events, page changes, snapshot and record
 * results and drops of shown devices to its callback. It writes each window's text, takes
 * snapshots (with the shutter sound) and recordings, closes windows and maps cameras to the
 * stored channels. Managers extend it and handle the other window events themselves.
 */
public class PlayWindowControl implements IWindowListener, IPlayerEventListener {
	public enum WIN_STATES {
		PLAYING, NORMAL, PROGRESS, REFRESH, NONE, REPLAY
	}

	private static final String SNAPSHOT_FOLDER = "/snapshot/image/";
	private static final int SNAP_PERIOD_MS = 1000;
	private static final int SHUTTER_SOUND = 0;
	/** Zero-channel stream types: the 4- and 16-split views of a recorder. */
	private static final int ZERO_CHANNEL_4 = 7;
	private static final int ZERO_CHANNEL_16 = 10;

	protected PlayWindow mPlayWindow;
	protected boolean mIsSoundOn = false;

	private PlayWindowCallback mCallBack;
	private MusicTool mMusicTool;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mSnapSeries;

	private final ILoginStateChangeListener mLoginListener = new ILoginStateChangeListener() {
		@Override
		public void onDisconnect(String devIp, int devPort, String deviceId) {
			PlayWindowCallback cb = mCallBack;
			if (cb != null && showsDevice(deviceId)) {
				cb.onDisConnect(devIp, devPort, Integer.parseInt(deviceId));
			}
		}

		@Override
		public void onBeforeLogout(String deviceId) {
		}
	};

	public PlayWindowControl() {
		LoginModule.instance().attachLoginStateChangeListener(mLoginListener);
	}

	public void setPlayWindow(PlayWindow playWindow) {
		mPlayWindow = playWindow;
	}

	public void setCallBack(PlayWindowCallback callBack) {
		mCallBack = callBack;
	}

	public void setCaptureMusicTool(MusicTool musicTool) {
		mMusicTool = musicTool;
	}

	/** Stops listening; the callback hears nothing more. */
	public void unInit() {
		stopSnapShoting();
		LoginModule.instance().detachLoginStateChangeListener(mLoginListener);
		mCallBack = null;
	}

	private boolean showsDevice(String deviceId) {
		if (mPlayWindow == null) {
			return false;
		}
		for (Camera camera : mPlayWindow.getAllCameras().values()) {
			if (deviceId.equals(((DirectBaseCamera) camera).loginParam.deviceID)) {
				return true;
			}
		}
		return false;
	}

	// ---- windows ----

	/** Shows text in the window (null keeps its text); the window draws its state itself. */
	public void setIconMode(WIN_STATES state, int winIndex, String text) {
		if (text != null) {
			mPlayWindow.setCellText(winIndex, text);
		}
	}

	public void playSuccess(int winIndex, String toolbarText) {
		setIconMode(WIN_STATES.PLAYING, winIndex, toolbarText);
	}

	public void playFaild(int winIndex, String text) {
		setIconMode(WIN_STATES.REFRESH, winIndex, text);
	}

	/** Stops and empties the window and shows text in it. */
	public void closeWindow(int winIndex, String text) {
		mPlayWindow.stop(winIndex);
		mPlayWindow.removeCamera(winIndex);
		mPlayWindow.setCellText(winIndex, text);
		if (mCallBack != null) {
			mCallBack.onClearTimeBar(winIndex);
		}
	}

	public void closeAll() {
		stopSnapShoting();
		mPlayWindow.clearCameras();
		if (mCallBack != null) {
			mCallBack.onClearTimeBar(-1);
		}
	}

	/** Sound on or off; when on, it comes from this window only. */
	public void switchAudio(int winIndex) {
		mPlayWindow.closeAllAudio();
		mIsSoundOn = !mIsSoundOn;
		if (mIsSoundOn) {
			mPlayWindow.playAudio(winIndex);
		}
		if (mCallBack != null) {
			mCallBack.onAudioChange(mIsSoundOn);
		}
	}

	// ---- snapshots and recordings ----

	/**
	 * Saves a picture of the window under the storage card's snapshot/image folder, with the
	 * shutter sound; captureMode 0 takes one, any other one each second until stopSnapShoting
	 * or a picture fails. Each result reaches onSnapResult.
	 */
	public void capture(int captureMode, final int winIndex) {
		stopSnapShoting();
		if (!snap(winIndex) || captureMode == 0) {
			return;
		}
		mSnapSeries = new Runnable() {
			@Override
			public void run() {
				if (snap(winIndex)) {
					mHandler.postDelayed(this, SNAP_PERIOD_MS);
				} else {
					mSnapSeries = null;
				}
			}
		};
		mHandler.postDelayed(mSnapSeries, SNAP_PERIOD_MS);
	}

	private boolean snap(int winIndex) {
		DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(winIndex);
		boolean ok = camera != null && mPlayWindow.snapShot(winIndex, SDCardUtil.getSDCardPath() + SNAPSHOT_FOLDER
				+ fileName(camera) + ".png");
		if (ok && mMusicTool != null) {
			mMusicTool.playSound(SHUTTER_SOUND, 0);
		}
		if (mCallBack != null) {
			mCallBack.onSnapResult(ok, ok ? 0 : R.string.preview_snapshot_failed);
		}
		return ok;
	}

	private static String fileName(DirectBaseCamera camera) {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + "_"
				+ camera.loginParam.deviceID + "_" + camera.channel;
	}

	public void stopSnapShoting() {
		if (mSnapSeries != null) {
			mHandler.removeCallbacks(mSnapSeries);
			mSnapSeries = null;
		}
	}

	/** Records the window into a new file in dir; toolbar button type flashes while it records. */
	public void startRecord(int winIndex, String dir, int type) {
		boolean ok = mPlayWindow.startRecord(winIndex, dir) != null;
		if (ok) {
			mPlayWindow.startToolbarBtnFlash(winIndex, type, FlashMode.Normal);
		}
		if (mCallBack != null) {
			mCallBack.onRecordResult(winIndex, ok, ok ? 0 : R.string.preview_record_failed);
		}
	}

	/** Ends the recording; onRecordStop follows. */
	public void stopRecord(int winIndex, int type) {
		mPlayWindow.stopToolbarBtnFlash(winIndex, type, FlashMode.Normal);
		mPlayWindow.stopRecord(winIndex);
	}

	// ---- channels ----

	/** The stored channel a camera shows (zero-channel cameras map back to their negative number), or null. */
	public Channel cameraToChannel(DirectBaseCamera camera) {
		int num = camera.channel;
		if (camera.streamType == ZERO_CHANNEL_4) {
			num = -(camera.channel / 4 + 1);
		} else if (camera.streamType == ZERO_CHANNEL_16) {
			num = -(camera.channel / 16 + 1);
		}
		return ChannelManager.instance().getChannelByDIDAndNum(Integer.parseInt(camera.loginParam.deviceID), num);
	}

	public Channel getChannelByCurWindow() {
		return getChannelByWindowIndex(mPlayWindow.getSelectedWindowIndex());
	}

	public Channel getChannelByWindowIndex(int winIndex) {
		DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(winIndex);
		return camera == null ? null : cameraToChannel(camera);
	}

	// ---- window events ----

	@Override
	public void onControlClick(int winIndex, ControlType type) {
		if (mCallBack == null) {
			return;
		}
		if (type == ControlType.Control_Open) {
			mCallBack.onOpenDeviceList(winIndex);
		} else {
			mCallBack.onReflash(winIndex);
		}
	}

	@Override
	public void onPageChange(int newPage, int prePage, int type) {
		if (mCallBack != null) {
			mCallBack.onPageChange(newPage, prePage, type);
		}
	}

	/** The drop is handled when the window was closed meanwhile; otherwise the window moves it. */
	@Override
	public boolean onMoveWindowEnd(int winIndex, float rawX, float rawY) {
		return mPlayWindow.getCamera(winIndex) == null;
	}

	@Override
	public boolean onWindowDBClick(int winIndex, int type) {
		return false;
	}

	@Override
	public boolean onWindowLongPressBegin(int winIndex, Direction direction) {
		return false;
	}

	// The other window events are the managers' to hand on.

	@Override
	public void onWindowSelected(int winIndex) {
	}

	@Override
	public void onSelectWinIndexChange(int newWinIndex, int oldWinIndex) {
	}

	@Override
	public void onMoveWindowBegin(int winIndex) {
	}

	@Override
	public void onMovingWindow(int winIndex, float rawX, float rawY) {
	}

	@Override
	public void onSwapCell(int winIndex, int otherWinIndex) {
	}

	@Override
	public void onMaximineWindowSize(int winIndex, int prePage, int preSplit) {
	}

	@Override
	public void onResumeWindowSize(int winIndex, int curPage, int curSplit) {
	}

	@Override
	public void onSplitNumber(int curSplit, int curPage, int preSplit, int prePage) {
	}

	@Override
	public void onSlippingBegin(Direction direction) {
	}

	@Override
	public void onSlippingEnd(Direction direction) {
	}

	@Override
	public void onPTZZoomBegin(int winIndex) {
	}

	@Override
	public void onPTZZoomEnd(int winIndex, ZoomType type) {
	}

	@Override
	public void onEZooming(int winIndex, float scale) {
	}

	@Override
	public void onEZoomEnd(int winIndex) {
	}

	// ---- player events ----

	@Override
	public void onStreamStartRequest(int winIndex) {
		if (mCallBack != null) {
			mCallBack.onStreamStartRequest(winIndex);
		}
	}

	/** A playback window that finds no recording reports onQueryReordFaild instead. */
	@Override
	public void onPlayerResult(int winIndex, int code, int type) {
		if (mCallBack == null) {
			return;
		}
		if (code == INetSDK.NET_NO_RECORD_FOUND && mPlayWindow.getCamera(winIndex) instanceof DirectPBCamera) {
			mCallBack.onQueryReordFaild(winIndex, code);
		} else {
			mCallBack.onPlayerResult(winIndex, code, type);
		}
	}

	@Override
	public void onStreamPlayed(int winIndex) {
		if (mCallBack != null) {
			mCallBack.onStreamPlayed(winIndex);
		}
	}

	@Override
	public void onPlayerTime(int winIndex, Time time) {
		if (mCallBack != null) {
			mCallBack.onPlayerTime(winIndex, time);
		}
	}

	@Override
	public void onPlayStatusChanged(int winIndex, int status) {
		if (mCallBack != null) {
			mCallBack.onPlayStatusChanged(winIndex, status);
		}
	}

	@Override
	public void onPlayFinished(int winIndex) {
	}

	@Override
	public void onRecordStop(int winIndex, int reason) {
	}

	@Override
	public void onPlaySpeedChanged(int winIndex, float speed) {
	}
}
