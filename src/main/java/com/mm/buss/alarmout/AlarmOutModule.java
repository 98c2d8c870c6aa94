/*
 * Singleton front end for alarm-output work on a device. queryStates and ioControl each start a
 * fresh task with this module as its listener, and the task's reply is forwarded to the single
 * registered AlarmOutCallBack. Results that arrive before setCallback or after unInit are dropped,
 * and the device ID from a query reply is not passed on.
 */
package com.mm.buss.alarmout;

import com.company.NetSDK.ALARM_CONTROL;
import com.mm.db.Device;

public class AlarmOutModule implements QueryAlarmOutStateTask.OnQueryAlarmOutStateListener,
		IOControlTask.IOControlListener {
	/**
	 * Created lazily by instance() and kept afterwards; the callback field is the only state that
	 * callers change.
	 */
	private static AlarmOutModule mManager = null;
	private AlarmOutCallBack mCallBack = null;

	public static AlarmOutModule instance() {
		if (mManager == null) {
			mManager = new AlarmOutModule();
		}

		return mManager;
	}

	public void unInit() {
		mCallBack = null;
	}

	public void setCallback(AlarmOutCallBack callBack) {
		this.mCallBack = callBack;
	}

	public interface AlarmOutCallBack {
		public void onQueryStates(int nErrorCode, ALARM_CONTROL[] mAlarmctrol);

		public void onIOContril(int nErrorCode, ALARM_CONTROL[] alarm);
	}

	public void queryStates(Device device) {
		QueryAlarmOutStateTask task = new QueryAlarmOutStateTask(device, this);
		task.execute();
	}

	public void ioControl(Device device, ALARM_CONTROL[] mAlarmCtrol) {
		IOControlTask task = new IOControlTask(device, mAlarmCtrol, this);
		task.execute();
	}

	@Override
	public void onQueryResult(int result, int deviceID,
			ALARM_CONTROL[] mAlarmCtrol) {
		if (mCallBack != null) {
			mCallBack.onQueryStates(result, mAlarmCtrol);
		}
	}

	@Override
	public void onControlListener(int nError, ALARM_CONTROL[] alarm) {
		if (mCallBack != null) {
			mCallBack.onIOContril(nError, alarm);
		}
	}
}
