/*
 * Fetches the alarm-output configuration of one device in two steps. It first queries the device's
 * IO port count to size an array of CFG_ALARMOUT_INFO objects, then reads the "AlarmOut" config
 * into a 2 M-char buffer and parses it into that array. Each failing step returns the SDK's last
 * error code, and 0 means success. onPostExecute then hands the code, the device ID and the array
 * to the listener.
 */
package com.mm.buss.alarmout;

import com.company.NetSDK.CFG_ALARMOUT_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class QueryAlarmOutTask extends BaseTask {

	private CFG_ALARMOUT_INFO[] info;
	private OnQueryAlarmOutListener listener;

	public QueryAlarmOutTask(Device loginDevice,
			OnQueryAlarmOutListener listener) {
		this.mLoginDevice = loginDevice;
		this.listener = listener;
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		Integer IOCount = new Integer(0);
		Integer result;

		// 获取本台设备IOALARM口的数量
		boolean nRet = INetSDK.QueryIOControlState(
				loginHandle.handle, 2, null,
				IOCount, 5000);

		if (!nRet) {
			result = INetSDK.GetLastError();
		} else {
			// Entries are created up front so ParseData has objects to fill.
			info = new CFG_ALARMOUT_INFO[IOCount];
			for (int i = 0; i < info.length; i++) {
				info[i] = new CFG_ALARMOUT_INFO();
			}
			// 获取本设备配置的ALARMOUT信息
			int nBufferLen = 2 * 1024 * 1024;
			char[] szBuffer = new char[nBufferLen];
			int channel = -1;
			Integer error = new Integer(0);
			Integer count = new Integer(0);
			String strCmd = "AlarmOut";

			if (!INetSDK.GetNewDevConfig(loginHandle.handle,
					strCmd, channel, szBuffer, nBufferLen, error, 10000)) {
				result = INetSDK.GetLastError();
			} else {
				if (!INetSDK.ParseData(strCmd, szBuffer, info,
						count)) {
					result = INetSDK.GetLastError();
				} else {
					result = 0;
				}
			}

		}
		return result;

	}

	@Override
	protected void onPostExecute(Integer result) {
		if (listener != null) {
			// info is still null here if the count query failed, so listeners must check the
			// result code before reading it.
			listener.onQueryAlarmOutResult(result, mLoginDevice.getId(), info);
		}
	}

	public interface OnQueryAlarmOutListener {
		public void onQueryAlarmOutResult(int result, int deviceId,
				CFG_ALARMOUT_INFO[] info);
	}
}
