/*
 * Builds on PlayWindowControl. initManager must run first, because it binds the single play window
 * and the capture sound. unInitManager stops the blinking and drops the callback before releasing
 * the window. Playing, talking, unlocking and recording all address window 0. Results arrive on
 * different threads: the call state on an SDK thread, the unlock through UnlockTask's
 * onPostExecute, and record stops and blinks through a main-looper Handler.
 */
package com.mm.android.direct.door;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_ACCESS_OPEN;
import com.company.NetSDK.NET_VTP_CALL_STATE_INFO;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectRTCamera;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.door.localfile.DoorLocalFileTabFragment;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.playcontrol.CustomPolicy;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.buss.base.BaseTask;
import com.mm.buss.login.LoginModule;
import com.mm.buss.talk.TalkModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;
import com.mm.logic.utility.StringUtility;
import com.mm.params.IN_StartTalkParam;
import com.mm.params.IN_StopTalkParam;
import com.mm.uc.PlayWindow;

/**
 * The door preview's one play window: plays the chosen door station, talks to it (answering a
 * pushed call by its call id, or as a new call; results reach TalkModule's callback), opens its
 * door, and saves snapshots and recordings under DoorLocalFileTabFragment.FOLDER. It tells the
 * fragment of taps and drags on the window, unlock results and stream types, and the callback of
 * remote hang-ups, finished recordings and the record icon's blinking.
 */
public class DoorPreviewManager extends PlayWindowControl implements CB_fVTPCallStateCallBack {
	private static final int RECORD_BUTTON = 2;
	private static final int FLASH_RECORD = 1003;
	private static final int FLASH_MS = 500;
	/** emCallState values of a call the station ended. */
	private static final int CALL_HANG_UP = 1, CALL_END = 7;
	private static final int CTRL_ACCESS_OPEN = 254;
	private static final int WAIT_MS = 5000;

	private DoorPreviewFragment mParent;
	private DoorPreviewCallback mCallback;
	private boolean mSendSound = true;
	/**
	 * A main-looper handler, so blinks and record-stop notices reach the callback on the UI
	 * thread, whatever thread posts them.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mFlash = new Runnable() {
		@Override
		public void run() {
			if (mCallback != null) {
				mCallback.onStartFlashBtn(FLASH_RECORD);
			}
			// Reposts itself, so a single post keeps blinking every 500 ms until the runnable is
			// removed.
			mHandler.postDelayed(this, FLASH_MS);
		}
	};

	/** Takes the play window (one window) out of root. */
	public void initManager(DoorPreviewFragment parent, View root, DoorPreviewCallback callback) {
		mParent = parent;
		mCallback = callback;
		PlayWindow playWindow = (PlayWindow) root.findViewById(R.id.playwindow);
		playWindow.init(1, 1, 0);
		playWindow.setWindowListener(this);
		playWindow.setPlayerEventListener(this);
		playWindow.setWindowPolicy(new CustomPolicy());
		setPlayWindow(playWindow);
		MusicTool musicTool = new MusicTool(root.getContext());
		musicTool.SetRes(0, R.raw.capture);
		setCaptureMusicTool(musicTool);
	}

	public void setParent(DoorPreviewFragment parent) {
		mParent = parent;
	}

	public void unInitManager() {
		// Stopped first so that no queued blink fires after the callback is gone. The callback is
		// cleared before unInit releases the window.
		stopFlashRecordBtn();
		mCallback = null;
		unInit();
	}

	/** 4:3 under the title in portrait, the whole screen in landscape. */
	public void setPlayWindowLayout(boolean portrait) {
		ViewGroup.LayoutParams params = mPlayWindow.getLayoutParams();
		// The height follows the screen width; for example, a 1080 px wide screen gives 1080*3/4 =
		// 810 px.
		params.height = portrait ? mPlayWindow.getResources().getDisplayMetrics().widthPixels * 3 / 4
				: ViewGroup.LayoutParams.MATCH_PARENT;
		mPlayWindow.setLayoutParams(params);
	}

	/** Plays the station's first channel in streamType (2 or 3), in place of what was shown. */
	public void previewPlayByDeviceID(int deviceId, int streamType) {
		Device device = DeviceManager.instance().getDeviceByID(deviceId);
		// The old stream is closed before the new camera takes window 0.
		closeDevice();
		DirectRTCamera camera = new DirectRTCamera();
		camera.loginParam = LoginModule.instance().getLoginParam(device);
		camera.streamType = streamType;
		mPlayWindow.addCamera(0, camera);
		// Shows the progress state with the device name before the asynchronous play starts.
		setIconMode(WIN_STATES.PROGRESS, 0, device.getDeviceName());
		mPlayWindow.playAsync(0);
	}

	/** Empties the window; a recording ends with onRecordStop. */
	public void closeDevice() {
		// Only a window holding a camera is closed; an empty one is left as it is.
		if (mPlayWindow.getCamera(0) != null) {
			closeWindow(0, "");
		}
	}

	public boolean isStreamPlayed(int winIndex) {
		return mPlayWindow.isStreamPlayed(winIndex);
	}

	/** Plays the other stream (2 and 3 take turns) and tells the fragment. */
	public void changePrevieType() {
		DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(0);
		// Flips 2 to 3 and any other value to 2, then replays the same camera.
		camera.setStreamType(camera.getStreamType() == 2 ? 3 : 2);
		mPlayWindow.playAsync(0);
		// The fragment is told the new type after the replay is requested.
		mParent.onStreamTypeChanged(camera.getStreamType());
	}

	// ---- talk ----

	/** isPushCall: answers the pushed call callId; otherwise calls the station anew. */
	public void startTalkToVTO(Device device, boolean isPushCall, String callId) {
		IN_StartTalkParam param = new IN_StartTalkParam();
		param.mIndex = 0;
		param.mLoginDevice = device;
		param.mIsVTO = true;
		param.mCallID = callId(isPushCall, callId);
		param.mCallStateCallBack = this;
		TalkModule.instance().startTalk(param);
	}

	/** localStop: hung up here (false: the station hung up). */
	public void stopTalkToVTO(boolean localStop, boolean isPushCall, String callId) {
		IN_StopTalkParam param = new IN_StopTalkParam();
		param.mIsVTO = true;
		param.mIsDisConnect = localStop;
		param.mCallId = callId(isPushCall, callId);
		TalkModule.instance().stopTalk(param);
	}

	private static byte[] callId(boolean isPushCall, String callId) {
		// Only a pushed call that has an id gets one: StringUtility converts the id with UTF-8 and
		// a length of 128. Otherwise the result is null.
		return isPushCall && callId != null ? StringUtility.StringToByteArray(callId, "UTF-8", 128) : null;
	}

	/** The station's call state (an SDK thread): a call it ended is a remote hang-up. */
	@Override
	public void invoke(long talkHandle, NET_VTP_CALL_STATE_INFO info) {
		// Read once into a local, so unInitManager clearing the field between the check and the
		// call cannot lead to a call on null.
		DoorPreviewCallback callback = mCallback;
		// All other call states are ignored.
		if (callback != null && (info.emCallState == CALL_HANG_UP || info.emCallState == CALL_END)) {
			callback.vtoHangUp();
		}
	}

	/** Whether the talk sends the microphone; a new talk starts sending. */
	public boolean isSendSound() {
		return mSendSound;
	}

	public void startSendSound() {
		mSendSound = true;
	}

	public void stopSendSound() {
		mSendSound = false;
	}

	public void resetSendSoundState() {
		mSendSound = true;
	}

	// ---- door ----

	/** Opens door number door (1: the first) of the station; onUnlockDoorResult(0 or the error) follows. */
	public void unlockDoor(DoorDevice device, int door) {
		// The unlock runs as a BaseTask, so this method returns before the door opens.
		new UnlockTask(device, door).execute();
	}

	private class UnlockTask extends BaseTask {
		private final int mDoor;

		UnlockTask(Device device, int door) {
			mLoginDevice = device;
			mDoor = door;
		}

		@Override
		protected Integer doTask(LoginHandle loginHandle, String... params) {
			NET_CTRL_ACCESS_OPEN open = new NET_CTRL_ACCESS_OPEN();
			// Door numbers count from 1 but channels count from 0; for example, door 1 opens
			// channel 0.
			open.nChannelID = mDoor - 1;
			// A true result becomes 0; a false result returns INetSDK.GetLastError, which
			// onUnlockDoorResult receives.
			return INetSDK.ControlDevice(loginHandle.handle, CTRL_ACCESS_OPEN, open, WAIT_MS) ? 0 : INetSDK.GetLastError();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Skipped when no fragment is set, so the result is dropped.
			if (mParent != null) {
				mParent.onUnlockDoorResult(result);
			}
		}
	}

	// ---- snapshots and recordings ----

	@Override
	protected String getSnapshotFolder() {
		// Returned without a storage prefix, whereas startRecord below prefixes the video folder
		// with SDCardUtil.getSDCardPath().
		return DoorLocalFileTabFragment.FOLDER + "/image/";
	}

	/** 0, or -1 when no picture could be taken. */
	public int snapshot(int winIndex) {
		return capture(0, winIndex) ? 0 : -1;
	}

	public boolean isRecording(int winIndex) {
		return mPlayWindow.isRecording(winIndex);
	}

	public void startRecord(int winIndex) {
		startRecord(winIndex, SDCardUtil.getSDCardPath() + DoorLocalFileTabFragment.FOLDER + "/video/", RECORD_BUTTON);
	}

	public void stopRecord(int winIndex) {
		stopRecord(winIndex, RECORD_BUTTON);
	}

	/** Blinks the record icon (onStartFlashBtn(1003) twice a second) until stopFlashRecordBtn. */
	public void startFlashRecordBtn() {
		// Removed first, so a second start does not run two blink chains at double the rate.
		mHandler.removeCallbacks(mFlash);
		mHandler.post(mFlash);
	}

	public void stopFlashRecordBtn() {
		mHandler.removeCallbacks(mFlash);
	}

	@Override
	public void onRecordStop(final int winIndex, final int reason) {
		// Posted to the main thread, with the callback checked there, since it may be gone by the
		// time the post runs.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCallback != null) {
					mCallback.onRecordStop(winIndex, reason);
				}
			}
		});
	}

	// ---- window events ----

	@Override
	public void onControlClick(int winIndex, ControlType type) {
		// Control_Reflash replays the window; any other control asks the callback to open the
		// device list for that window.
		if (type == ControlType.Control_Reflash) {
			mPlayWindow.playAsync(winIndex);
		} else if (mCallback != null) {
			mCallback.onOpenDeviceList(winIndex);
		}
	}

	@Override
	public void onWindowSelected(int winIndex) {
		mParent.onClickWindow();
	}

	@Override
	public void onMoveWindowBegin(int winIndex) {
		// Drags on an empty window are not reported to the fragment.
		if (mPlayWindow.getCamera(winIndex) != null) {
			mParent.onMoveWindowBegin(winIndex);
		}
	}

	@Override
	public void onMovingWindow(int winIndex, float rawX, float rawY) {
		if (mPlayWindow.getCamera(winIndex) != null) {
			mParent.onMovingWindow(winIndex, rawX, rawY);
		}
	}

	/** A drop on the fragment's delete bar closes the device, so the window does not move it. */
	@Override
	public boolean onMoveWindowEnd(int winIndex, float rawX, float rawY) {
		if (mPlayWindow.getCamera(winIndex) != null) {
			mParent.onMoveWindowEnd(winIndex, rawX, rawY);
		}
		// The base class decides the return value in every case.
		return super.onMoveWindowEnd(winIndex, rawX, rawY);
	}
}
