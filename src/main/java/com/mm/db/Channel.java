/*
 * The fields are package-private and set only by ChannelManager's row reader.
 */
package com.mm.db;

/** A channel of a stored device; rows are made by {@link DeviceManager}. */
public class Channel {
	int id;
	int dId;
	int num;
	String name;
	int previewNo;
	/**
	 * Read from the isVTO column, where any non-zero value counts as true.
	 */
	boolean vto;

	public int getId() {
		return id;
	}

	public int getdId() {
		return dId;
	}

	/** The device's channel number; negative for a multi-picture preview channel. */
	public int getNum() {
		return num;
	}

	public String getName() {
		return name;
	}

	/** Pictures of a zero (multi-picture) channel, 4 or 16; -1 for an ordinary channel. */
	public int getPreviewNo() {
		return previewNo;
	}

	public boolean isVTO() {
		return vto;
	}
}
