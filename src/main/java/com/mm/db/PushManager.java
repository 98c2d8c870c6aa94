/*
 * Looks up and replaces the alarm subscriptions stored for devices, mapping every row through ROW.
 */
package com.mm.db;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Alarm subscriptions (table pushs). */
public class PushManager {
	private static final PushManager sInstance = new PushManager();
	/**
	 * Needs the id, channelId, type and pushType columns; getColumnIndexOrThrow throws when one is
	 * missing.
	 */
	private static final DBHelper.Row<PushItem> ROW = c -> {
		PushItem item = new PushItem();
		item.id = c.getInt(c.getColumnIndexOrThrow("id"));
		item.setChannelId(c.getInt(c.getColumnIndexOrThrow("channelId")));
		item.setType(c.getString(c.getColumnIndexOrThrow("type")));
		item.setPushType(c.getInt(c.getColumnIndexOrThrow("pushType")));
		return item;
	};

	public static PushManager instance() {
		return sInstance;
	}

	public PushItem getPushItemByChannelIDAndType(int channelId, String type) {
		return DBHelper.instance().first(ROW, "SELECT * FROM pushs WHERE channelId = ? AND type = ?", channelId, type);
	}

	public List<PushItem> getPushItemsByDid(int did) {
		return DBHelper.instance().query(ROW, "SELECT * FROM pushs WHERE deviceId = ? ORDER BY id", did);
	}

	/** True when any subscription is stored. */
	public boolean hasRecord() {
		// LIMIT 1 stops at the first row instead of reading the whole table.
		return DBHelper.instance().first(ROW, "SELECT * FROM pushs LIMIT 1") != null;
	}

	/**
	 * Makes the device's subscriptions equal to the items: an item whose channel and type are
	 * stored keeps its id and takes the new push type; the others are added; the rest are deleted.
	 */
	public void updatePushItemsByDid(int did, List<PushItem> items) {
		DBHelper.instance().write(db -> {
			List<String> keys = new ArrayList<String>();
			for (PushItem item : items) {
				// Two steps are needed because OR IGNORE leaves a conflicting row untouched; the
				// update that follows gives that row the new push type.
				db.execSQL("INSERT OR IGNORE INTO pushs (deviceId, channelId, type, pushType) VALUES (?, ?, ?, ?)",
						new Object[] { did, item.getChannelId(), item.getType(), item.getPushType() });
				db.execSQL("UPDATE pushs SET pushType = ? WHERE channelId = ? AND type = ?",
						new Object[] { item.getPushType(), item.getChannelId(), item.getType() });
				// Uses the same channelId/type form the DELETE builds in SQL with ||: channel 12
				// and VideoMotion give 12/VideoMotion on both sides.
				keys.add(item.getChannelId() + "/" + item.getType());
			}
			// Placing did first binds it to the deviceId ?, leaving one key per item. For did 4
			// with two items, the bound values are 4, 12/VideoMotion and 13/AlarmLocal, against
			// NOT IN (?,?).
			keys.add(0, String.valueOf(did));
			db.execSQL("DELETE FROM pushs WHERE deviceId = ? AND channelId || '/' || type NOT IN ("
					+ TextUtils.join(",", Collections.nCopies(keys.size() - 1, "?")) + ")", keys.toArray());
			return null;
		});
	}
}
