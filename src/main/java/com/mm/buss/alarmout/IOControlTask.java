/*
 * Sends the given alarm-output states to the device in one SDK call on a BaseTask, and passes the
 * result and the same array back to the listener.
 */
package com.mm.buss.alarmout;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

/** Switches the alarm outputs to the given states (index, state 0 off / 1 on) in one call. */
public class IOControlTask extends BaseTask {

	private ALARM_CONTROL[] states;
	private IOControlListener listener;

	public IOControlTask(Device loginDevice, ALARM_CONTROL[] states, IOControlListener listener) {
		this.mLoginDevice = loginDevice;
		this.states = states;
		this.listener = listener;
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		// 0 on success, otherwise the SDK's last error code.
		return INetSDK.IOControl(loginHandle.handle, 2, states, 5000) ? 0 : INetSDK.GetLastError();
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (listener != null) {
			// The same array is passed back whether the call succeeded or not.
			listener.onControlListener(result, states);
		}
	}

	public interface IOControlListener {
		public void onControlListener(int nError, ALARM_CONTROL[] alarm);
	}
}
