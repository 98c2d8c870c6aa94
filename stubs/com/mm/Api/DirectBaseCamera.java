/*
 * Stand-in for the player SDK: a camera reached directly on a device, by its login and channel.
 * streamType: 2 main (HD), 3 extra (SD), 7 / 10 four- / sixteen-split zero channel; playback 1, 2.
 */
package com.mm.Api;

public class DirectBaseCamera extends Camera {
	public LoginParam loginParam;
	public int channel;
	public int streamType;

	public LoginParam getLoginParam() {
		return loginParam;
	}

	public int getChannel() {
		return channel;
	}

	public int getStreamType() {
		return streamType;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}
}
