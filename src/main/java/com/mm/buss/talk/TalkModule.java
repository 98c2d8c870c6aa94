/*
 * Keeps at most one talk: its handle, the login id it holds and the device id, all guarded by the
 * module's lock. Each start or stop runs as a TalkTask, which stops first when asked and starts
 * afterwards. The blocking login and StartTalkEx run outside the lock. A successful start keeps
 * its LoginManager login until stop releases it, while a dropped or ended login clears the fields
 * without releasing it.
 */
package com.mm.buss.talk;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.login.ILoginStateChangeListener;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.params.IN_StartTalkParam;
import com.mm.params.IN_StopTalkParam;

/**
 * The one two-way talk of the app. A talk holds its device's login until it stops, or until that
 * login ends. Results reach the callback on the UI thread.
 */
public class TalkModule implements ILoginStateChangeListener {
	/** Start result: the login failed (TalkOutParam.errorCode holds its error). */
	public static final int RESULT_LOGIN_ERROR = -3;
	/** Start result: the device refused the talk, or the old talk did not stop (errorCode says why). */
	public static final int RESULT_TALK_ERROR = -1;

	private static TalkModule mManager = null;
	private TalkCallBack mCallBack = null;
	/**
	 * 0 means no talk; the other fields only mean something while it is non-zero.
	 */
	private long mTalkHandle;
	/**
	 * The login's id from LoginHandle, matched against the text ids LoginModule reports.
	 */
	private String mLoginId;
	private int mDeviceId = -1;

	private TalkModule() {
		LoginModule.instance().attachLoginStateChangeListener(this);
	}

	public static synchronized TalkModule instance() {
		if (mManager == null) {
			mManager = new TalkModule();
		}
		return mManager;
	}

	public void setCallback(TalkCallBack callBack) {
		this.mCallBack = callBack;
	}

	public interface TalkCallBack {
		/** result 0 started, RESULT_LOGIN_ERROR or RESULT_TALK_ERROR; index and deviceId as asked. */
		public void onStartTalkResult(int result, int index, int deviceId, TalkOutParam outParam);

		/** 0: no talk is left; else the device's error code. */
		public void onStopTalkResult(int result);
	}

	/** The device of the current talk, or -1. */
	public synchronized int getDeviceId() {
		return mDeviceId;
	}

	public void startTalk(IN_StartTalkParam param) {
		new TalkTask(null, param).execute();
	}

	public void stopTalk(IN_StopTalkParam param) {
		new TalkTask(param, null).execute();
	}

	/** Ends the current talk and starts one with the whole device; only the start is reported. */
	public void stopAndStartTalk(Device device, int index) {
		IN_StartTalkParam param = new IN_StartTalkParam();
		param.mIndex = index;
		param.mLoginDevice = device;
		new TalkTask(new IN_StopTalkParam(), param).execute();
	}

	@Override
	public void onDisconnect(String devIp, int devPort, String deviceId) {
		loginEnded(deviceId);
	}

	@Override
	public void onBeforeLogout(String deviceId) {
		loginEnded(deviceId);
	}

	/** The talk's login is gone, and the talk with it: nothing is left to stop or give back. */
	private synchronized void loginEnded(String deviceId) {
		// Only an end of the talk's own login counts; with no talk, mLoginId may be stale and is
		// ignored.
		if (mTalkHandle != 0 && deviceId.equals(mLoginId)) {
			mTalkHandle = 0;
			mDeviceId = -1;
		}
	}

	/** Worker thread: 0 when no talk is left (stopped here, or already hung up by the device). */
	private synchronized int stop() {
		if (mTalkHandle != 0) {
			// An invalid handle means the device already ended the talk, so it is treated like a
			// stop and the login is still released.
			if (!INetSDK.StopTalkEx(mTalkHandle) && INetSDK.GetLastError() != INetSDK.NET_INVALID_HANDLE) {
				return INetSDK.GetLastError();
			}
			// Pairs with the login taken in start and is released only after the talk has stopped.
			LoginManager.instance().release(mLoginId);
			mTalkHandle = 0;
			mDeviceId = -1;
		}
		return 0;
	}

	/** Worker thread: 0 started, else a RESULT_* with the error code in out. */
	private int start(IN_StartTalkParam param, TalkOutParam out) {
		LoginHandle login = LoginModule.instance().getLoginHandle(param.mLoginDevice);
		if (login.handle == 0) {
			out.errorCode = login.errorCode;
			return RESULT_LOGIN_ERROR;
		}
		// The device's call-state callback is passed only for a VTO talk.
		long talk = INetSDK.StartTalkEx(login.handle, -1, param.mIsVTO ? param.mCallStateCallBack : null);
		if (talk == 0) {
			out.errorCode = INetSDK.GetLastError();
			// The login taken above is given back at once, since no talk will hold it.
			LoginManager.instance().release(login.deviceId);
			return RESULT_TALK_ERROR;
		}
		// Only these writes take the lock, so stop, getDeviceId and loginEnded never wait on the
		// slow login.
		synchronized (this) {
			mTalkHandle = talk;
			mLoginId = login.deviceId;
			mDeviceId = param.mLoginDevice.getId();
		}
		return 0;
	}

	private class TalkTask extends AsyncTask<Void, Void, Integer> {
		private final IN_StopTalkParam stopParam;
		private final IN_StartTalkParam startParam;
		private final TalkOutParam out = new TalkOutParam();

		TalkTask(IN_StopTalkParam stopParam, IN_StartTalkParam startParam) {
			this.stopParam = stopParam;
			this.startParam = startParam;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// When no stop is asked, the result counts as 0, so a plain start goes straight to
			// start().
			int result = stopParam == null ? 0 : stop();
			if (startParam == null) {
				return result;
			}
			// A failed stop blocks the start, because the old talk is still live;
			// RESULT_TALK_ERROR then carries the stop's error.
			if (result != 0) {
				out.errorCode = result;
				return RESULT_TALK_ERROR;
			}
			return start(startParam, out);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mCallBack == null) {
				return;
			}
			if (startParam == null) {
				mCallBack.onStopTalkResult(result);
			} else {
				// The device id is read from the request, so it is reported even when the start
				// failed.
				mCallBack.onStartTalkResult(result, startParam.mIndex, startParam.mLoginDevice.getId(), out);
			}
		}
	}
}
