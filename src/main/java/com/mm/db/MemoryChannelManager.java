/*
 * Saves and loads a single layout in the row with id 1, turning the id list into comma-joined text
 * and back.
 */
package com.mm.db;

import android.text.TextUtils;

/** The saved live layout, one row of table memorychannel. */
public class MemoryChannelManager {
	private static final MemoryChannelManager sInstance = new MemoryChannelManager();

	public static MemoryChannelManager instance() {
		return sInstance;
	}

	/** The saved layout, or null when none is saved. */
	public MemoryChannel getMemoryChannel() {
		return DBHelper.instance().first(c -> {
			MemoryChannel memory = new MemoryChannel();
			memory.setSplite(c.getInt(0));
			// [4, 7, 9] is stored as 4,7,9. TextUtils.split gives no parts for empty text, so an
			// empty list comes back empty; a part that is not a number makes Integer.valueOf
			// throw.
			for (String id : TextUtils.split(c.getString(1), ",")) {
				memory.getChannelIds().add(Integer.valueOf(id));
			}
			return memory;
		}, "SELECT split, channelIds FROM memorychannel WHERE id = 1");
	}

	public void addMemoryChannel(MemoryChannel memory) {
		upDateMemoryChannel(memory);
	}

	public void upDateMemoryChannel(MemoryChannel memory) {
		DBHelper.instance().write(db -> {
			// REPLACE at the fixed id 1 either adds the row or overwrites it, so only one layout
			// is ever kept.
			db.execSQL("INSERT OR REPLACE INTO memorychannel (id, split, channelIds) VALUES (1, ?, ?)",
					new Object[] { memory.getSplite(), TextUtils.join(",", memory.getChannelIds()) });
			return null;
		});
	}
}
