/*
 * Carries one subscription between PushManager and its callers; id is set only by PushManager's
 * row mapper, so a new item has id 0 until it is read back.
 */
package com.mm.db;

/** One alarm subscription: an alarm type on a channel of a device. */
public class PushItem {
	int id;
	private int channelId;
	private String type;
	private int pushType;

	public int getId() {
		return id;
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	/** The alarm type, e.g. "VideoMotion". */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** How the alarm is shown: 0, 1, 2 or 3 (VTO call). */
	public int getPushType() {
		return pushType;
	}

	public void setPushType(int pushType) {
		this.pushType = pushType;
	}
}
