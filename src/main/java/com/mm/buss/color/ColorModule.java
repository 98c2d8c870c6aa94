/*
 * Runs the get or set of a channel's color config on a ConfigTask and passes its result to the one
 * registered callback. On a get, the caller's AV_CFG_VideoColor object is filled in place, so read
 * it only after onGetColorConfig reports 0.
 */
package com.mm.buss.color;

import com.company.NetSDK.AV_CFG_VideoColor;
import com.mm.buss.commonconfig.ConfigTask;
import com.mm.db.Device;

/** Reads and writes a channel's "VideoColor" config (brightness, contrast, hue, saturation 0..100). */
public class ColorModule {
	private static final String CFG_VIDEO_COLOR = "VideoColor";
	private static ColorModule mManager = null;
	/**
	 * Shared by every task. A later setCallback replaces it, and a task that finishes while none
	 * is set reports nothing.
	 */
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

	private class ColorTask extends ConfigTask {
		ColorTask(Device device, int channel, AV_CFG_VideoColor color, boolean set) {
			super(device, CFG_VIDEO_COLOR, channel, color, set);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mCallBack == null) {
				return;
			}
			// mSet comes from the constructor flag, so a get is never reported as a set.
			if (mSet) {
				mCallBack.onSetColorConfig(result);
			} else {
				mCallBack.onGetColorConfig(result);
			}
		}
	}
}
