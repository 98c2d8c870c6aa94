/*
 * Maps rows of the channels table to Channel objects through one shared reader used by three
 * lookups.
 */
package com.mm.db;

import java.util.List;

/** Reads the channels that {@link DeviceManager} stores. */
public class ChannelManager {
	private static final ChannelManager sInstance = new ChannelManager();
	/**
	 * Columns are found by name because the queries use SELECT *, so their order in the table does
	 * not matter.
	 */
	private static final DBHelper.Row<Channel> ROW = c -> {
		Channel ch = new Channel();
		ch.id = c.getInt(c.getColumnIndexOrThrow("id"));
		ch.dId = c.getInt(c.getColumnIndexOrThrow("did"));
		ch.num = c.getInt(c.getColumnIndexOrThrow("num"));
		ch.name = c.getString(c.getColumnIndexOrThrow("name"));
		ch.previewNo = c.getInt(c.getColumnIndexOrThrow("previewNo"));
		ch.vto = c.getInt(c.getColumnIndexOrThrow("isVTO")) != 0;
		return ch;
	};

	public static ChannelManager instance() {
		return sInstance;
	}

	public Channel getChannelByDIDAndNum(int did, int num) {
		// (did, num) is unique, so there is at most one row; null when there is none.
		return DBHelper.instance().first(ROW, "SELECT * FROM channels WHERE did = ? AND num = ?", did, num);
	}

	public Channel getChannelByID(int id) {
		// null when no channel has the id.
		return DBHelper.instance().first(ROW, "SELECT * FROM channels WHERE id = ?", id);
	}

	/** The device's channels by number. */
	public List<Channel> getChannelsByDid(int did) {
		return DBHelper.instance().query(ROW, "SELECT * FROM channels WHERE did = ? ORDER BY num", did);
	}
}
