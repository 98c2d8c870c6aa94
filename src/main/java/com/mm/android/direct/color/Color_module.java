/*
 * Keeps one AV_CFG_VideoColor per instance and reuses it for every read and write, so the object
 * the caller edits is the one that is sent. getColorConfig must run first, because it records the
 * device and channel that setColorConfig and resert later write to.
 */
package com.mm.android.direct.color;

import com.company.NetSDK.AV_CFG_VideoColor;
import com.mm.buss.color.ColorModule;
import com.mm.db.Device;

/**
 * One window's picture colours: read from its channel, changed in place by the caller and sent
 * back. Results reach ColorModule's callback.
 */
public class Color_module {
	private static final int DEFAULT_VALUE = 50;

	/**
	 * Filled asynchronously by ColorModule, so its values are stale until the read's callback
	 * arrives.
	 */
	private final AV_CFG_VideoColor mVideoColor = new AV_CFG_VideoColor();
	private Device mDevice;
	private int mChannel;

	/** Asynchronous: fills the colours kept here from the device. */
	public void getColorConfig(Device device, int channel) {
		mDevice = device;
		mChannel = channel;
		ColorModule.instance().getColorConfig(device, channel, mVideoColor);
	}

	/** The colours kept here, for the caller to change before setColorConfig. */
	public AV_CFG_VideoColor getVideoColor() {
		return mVideoColor;
	}

	/** Asynchronous: sends the colours kept here to the channel they were read from. */
	public void setColorConfig() {
		ColorModule.instance().setColorConfig(mDevice, mChannel, mVideoColor);
	}

	/** Sets every colour back to the middle value and sends them. */
	public void resert() {
		mVideoColor.nBrightness = DEFAULT_VALUE;
		mVideoColor.nContrast = DEFAULT_VALUE;
		mVideoColor.nHue = DEFAULT_VALUE;
		mVideoColor.nSaturation = DEFAULT_VALUE;
		setColorConfig();
	}
}
