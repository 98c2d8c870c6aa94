/*
 * Queries the alarm-output states twice on a BaseTask: a first call with no array, then a call
 * with an array sized by count. It reports the result, the device id and the states to the
 * listener.
 */
package com.mm.buss.alarmout;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

/**
 * Reads the on/off state of each alarm output: first the count, then that many states. On
 * success the array is never null (empty when the device has no outputs).
 */
public class QueryAlarmOutStateTask extends BaseTask {

	/**
	 * Stays null unless both queries succeed.
	 */
	private ALARM_CONTROL[] states;
	private OnQueryAlarmOutStateListener listener;

	public QueryAlarmOutStateTask(Device loginDevice, OnQueryAlarmOutStateListener listener) {
		this.mLoginDevice = loginDevice;
		this.listener = listener;
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		Integer count = new Integer(0);
		// The first query passes no array.
		if (!INetSDK.QueryIOControlState(loginHandle.handle, 2, null, count, 5000)) {
			return INetSDK.GetLastError();
		}
		// Every element is created before the second call so the SDK has objects to fill.
		ALARM_CONTROL[] result = new ALARM_CONTROL[count];
		for (int i = 0; i < result.length; i++) {
			result[i] = new ALARM_CONTROL();
		}
		if (!INetSDK.QueryIOControlState(loginHandle.handle, 2, result, count, 5000)) {
			return INetSDK.GetLastError();
		}
		// Assigned only after the second query succeeds, so a failure at either step leaves states
		// null.
		states = result;
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (listener != null) {
			// The device id lets a listener shared by several devices tell which result this is.
			listener.onQueryResult(result, mLoginDevice.getId(), states);
		}
	}

	public interface OnQueryAlarmOutStateListener {
		public void onQueryResult(int result, int deviceID, ALARM_CONTROL[] states);
	}
}
