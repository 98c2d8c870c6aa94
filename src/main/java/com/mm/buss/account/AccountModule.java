/*
 * One shared instance sends a password change for a device on a BaseTask and reports the result to
 * a single callback.
 */
package com.mm.buss.account;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

/** Changes the password of the device user the app logs in with. */
public class AccountModule {
	private static AccountModule mManager = null;
	private AccountCallBack mCallBack = null;

	public static AccountModule instance() {
		// Lazily created on first use; there is one callback for the whole app, so each
		// setCallback replaces the previous listener.
		if (mManager == null) {
			mManager = new AccountModule();
		}
		return mManager;
	}

	public void setCallback(AccountCallBack callBack) {
		this.mCallBack = callBack;
	}

	public interface AccountCallBack {
		/** 0: changed; else the login's or the device's error code. */
		public void onModifyPW(int result);
	}

	/** Asynchronous; the result reaches the callback on the UI thread. */
	public void modifyPW(Device device, String oldPassword, String newPassword) {
		new ModifyPasswordTask(device, oldPassword, newPassword).execute();
	}

	private class ModifyPasswordTask extends BaseTask {
		private final String oldPassword;
		private final String newPassword;

		ModifyPasswordTask(Device device, String oldPassword, String newPassword) {
			// BaseTask logs in with this device before doTask runs.
			this.mLoginDevice = device;
			this.oldPassword = oldPassword;
			this.newPassword = newPassword;
		}

		@Override
		protected Integer doTask(LoginHandle loginHandle, String... params) {
			// Changes the password of the user name stored for the device; 0 on success, otherwise
			// the SDK's last error.
			return INetSDK.ModifyPassword(loginHandle.handle, mLoginDevice.getUserName(), oldPassword, newPassword,
					5000) ? 0 : INetSDK.GetLastError();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Uses the callback set at the time the task ends, not when it started.
			if (mCallBack != null) {
				mCallBack.onModifyPW(result);
			}
		}
	}
}
