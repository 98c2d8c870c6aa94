/*
 * Writes a full list of alarm-output settings back to a device. doTask copies the list into an
 * array, packs it as "AlarmOut" config text into a 2 M-char buffer, and sends it with
 * SetNewDevConfig. The result is 0 on success, or the SDK's last error from whichever step failed.
 */
package com.mm.buss.alarmout;

import com.company.NetSDK.CFG_ALARMOUT_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

import java.util.List;

public class SetAlarmOutTask extends BaseTask {

	private List<CFG_ALARMOUT_INFO> param;
	private setAlarmOutCallback callback;
	private CFG_ALARMOUT_INFO[] inParams;
	/**
	 * position, oldMode and newMode play no part in the device calls. They are passed back
	 * unchanged in the callback so the caller can match the result to the entry and the mode
	 * change it requested.
	 */
	private int newMode;
	private int position;
	private int oldMode;

	public SetAlarmOutTask(Device device, List<CFG_ALARMOUT_INFO> items,
			int position, int oldMode, int newMode, setAlarmOutCallback callback) {
		this.mLoginDevice = device;
		this.param = items;
		this.newMode = newMode;
		this.oldMode = oldMode;
		this.position = position;
		this.callback = callback;
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		int nBufferLen = 2 * 1024 * 1024;
		char[] szBuffer = new char[nBufferLen];
		inParams = new CFG_ALARMOUT_INFO[param.size()];

		Integer result;
		int i = 0;
		for (CFG_ALARMOUT_INFO item : param) {
			inParams[i] = item;
			i++;
		}
		if (!INetSDK.PacketData("AlarmOut", inParams, szBuffer,
				nBufferLen)) {
			result = INetSDK.GetLastError();
		} else {
			Integer error = new Integer(0);
			Integer restartInteger = new Integer(0);
			int channel = -1;
			if (!INetSDK.SetNewDevConfig(loginHandle.handle,
					"AlarmOut", channel, szBuffer, nBufferLen, error,
					restartInteger, 10000)) {
				result = INetSDK.GetLastError();
			} else {
				result = 0;
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (callback != null) {
			callback.setAlarmOutResult(result, position, oldMode, newMode);
		}
	}

	public interface setAlarmOutCallback {
		public void setAlarmOutResult(int result, int position, int oldMode,
				int newMode);
	}
}
