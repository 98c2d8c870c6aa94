package com.mm.buss.color;

import com.company.NetSDK.AV_CFG_VideoColor;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.db.Device;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;

/** Reads and writes a channel's "VideoColor" config (brightness, contrast, hue, saturation 0..100). */
public class ColorModule {
	private static final String CFG_VIDEO_COLOR = "VideoColor";
	private static ColorModule mManager = null;
	private ColorCallBack mCallBack = null;

	public static ColorModule instance() {
		if (mManager == null) {
			mManager = new ColorModule();
		}
		return mManager;
	}

	public void setCallback(ColorCallBack callBack) {
		this.mCallBack = callBack;
	}

	public interface ColorCallBack {
		public void onGetColorConfig(int result);

		public void onSetColorConfig(int result);
	}

	/** Asynchronous: fills color from the device, then onGetColorConfig (0 = ok) on the UI thread. */
	public void getColorConfig(Device device, int channel, AV_CFG_VideoColor color) {
		new ColorTask(device, channel, color, false).execute();
	}

	/** Asynchronous: writes color to the device, then onSetColorConfig (0 = ok) on the UI thread. */
	public void setColorConfig(Device device, int channel, AV_CFG_VideoColor color) {
		new ColorTask(device, channel, color, true).execute();
	}

	private class ColorTask extends BaseTask {
		private final int channel;
		private final AV_CFG_VideoColor color;
		private final boolean set;

		ColorTask(Device device, int channel, AV_CFG_VideoColor color, boolean set) {
			this.mLoginDevice = device;
			this.channel = channel;
			this.color = color;
			this.set = set;
		}

		@Override
		protected Integer doTask(LoginHandle loginHandle, String... params) {
			if (set) {
				IN_SetNewDevConfig in = new IN_SetNewDevConfig();
				in.nCommand = CFG_VIDEO_COLOR;
				in.nCommandObject = color;
				in.nChannelID = channel;
				OUT_SetNewDevConfig out = new OUT_SetNewDevConfig();
				return CommonConfigServer.instance().setNewDevConfig(loginHandle.handle, in, out) ? 0 : out.nErrorCode;
			}
			IN_GetNewDevConfig in = new IN_GetNewDevConfig();
			in.nStrCommand = CFG_VIDEO_COLOR;
			in.nChannelID = channel;
			OUT_GetNewDevConfig out = new OUT_GetNewDevConfig();
			out.outData = color;
			return CommonConfigServer.instance().getNewDevConfig(loginHandle.handle, in, out) ? 0 : out.nErrorCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mCallBack == null) {
				return;
			}
			if (set) {
				mCallBack.onSetColorConfig(result);
			} else {
				mCallBack.onGetColorConfig(result);
			}
		}
	}
}
