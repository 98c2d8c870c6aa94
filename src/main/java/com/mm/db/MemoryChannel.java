/*
 * Holds the split value and the ordered channel ids that MemoryChannelManager stores as one
 * comma-joined text; setChannelIds replaces the list object itself.
 */
package com.mm.db;

import java.util.ArrayList;
import java.util.List;

/** The saved live layout: the split and the channels shown. */
public class MemoryChannel {
	private int splite;
	private List<Integer> channelIds = new ArrayList<Integer>();

	public int getSplite() {
		return splite;
	}

	public void setSplite(int splite) {
		this.splite = splite;
	}

	public List<Integer> getChannelIds() {
		return channelIds;
	}

	public void setChannelIds(List<Integer> channelIds) {
		this.channelIds = channelIds;
	}
}
