/*
 * Built only inside this package; getChannelIds returns the live list itself, so GroupManager's
 * appends show in every holder of the group.
 */
package com.mm.db;

import java.util.ArrayList;
import java.util.List;

/** A favourite group: an ordered list of channel ids. */
public class Group {
	private final int id;
	private final String name;
	private final List<Integer> channelIds = new ArrayList<Integer>();

	Group(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<Integer> getChannelIds() {
		return channelIds;
	}
}
