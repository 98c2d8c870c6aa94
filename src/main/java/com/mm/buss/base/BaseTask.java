/*
 * Template for device work: doInBackground gets a login handle for mLoginDevice, runs the
 * subclass's doTask with it and always releases the login afterwards. Subclasses set mLoginDevice
 * before execute and report in onPostExecute. A failed login skips doTask, and its error code
 * becomes the result.
 */
package com.mm.buss.base;

import android.os.AsyncTask;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;

/**
 * Device work off the UI thread: logs in to mLoginDevice (or shares its login), runs doTask and
 * gives the login back. The result (0 or an SDK error code; the login's error when the login
 * fails) reaches onPostExecute on the UI thread.
 */
public abstract class BaseTask extends AsyncTask<String, Void, Integer> {
	/**
	 * Must be set by the subclass before execute; it selects which device's login is used.
	 */
	protected Device mLoginDevice;

	@Override
	protected Integer doInBackground(String... params) {
		LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mLoginDevice);
		// A handle of 0 means no login, so its error code is returned and doTask never runs.
		if (loginHandle.handle == 0) {
			return loginHandle.errorCode;
		}
		try {
			return doTask(loginHandle, params);
		} finally {
			// In a finally block so the login is released even when doTask throws; a failed login
			// returns above and releases nothing.
			LoginManager.instance().release(loginHandle.deviceId);
		}
	}

	/** Runs on the worker thread with a valid login; returns 0 or an error code, never null. */
	protected abstract Integer doTask(LoginHandle loginHandle, String... params);
}
