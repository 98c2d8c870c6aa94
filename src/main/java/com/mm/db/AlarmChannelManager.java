/*
 * Keeps each device's alarm output rows in the order last given, with their names kept across
 * updates; all access goes through DBHelper.
 */
package com.mm.db;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Alarm outputs of the devices (table alarmchannels). */
public class AlarmChannelManager {
	private static final AlarmChannelManager sInstance = new AlarmChannelManager();

	public static AlarmChannelManager instance() {
		return sInstance;
	}

	/**
	 * Makes the device's outputs equal to the list, in its order: stored outputs keep their names
	 * and take the new state, new ones are named "defaultName N" (N = num + 1), the rest are deleted.
	 */
	public void updateAlarmChannlsByDev(int devId, List<AlarmChannel> list, String defaultName) {
		// One transaction, so a failure part-way leaves the old rows untouched.
		DBHelper.instance().write(db -> {
			List<Object> nums = new ArrayList<Object>();
			nums.add(devId);
			for (int pos = 0; pos < list.size(); pos++) {
				AlarmChannel ch = list.get(pos);
				// Ignored when (did, num) is already stored, which is what keeps a renamed
				// output's name.
				db.execSQL("INSERT OR IGNORE INTO alarmchannels (did, num, pos, name) VALUES (?, ?, ?, ?)",
						new Object[] { devId, ch.num, pos, defaultName + " " + (ch.num + 1) });
				db.execSQL("UPDATE alarmchannels SET pos = ?, state = ? WHERE did = ? AND num = ?",
						new Object[] { pos, ch.getState(), devId, ch.num });
				// nums starts with devId, so its values line up with the did and num placeholders
				// of the delete.
				nums.add(ch.num);
			}
			// For example, with 0, 1 and 2 stored and the list [2, 0]: 2 gets pos 0, 0 gets pos 1
			// and 1 is deleted. A new output 3 would be named "defaultName 4".
			db.execSQL("DELETE FROM alarmchannels WHERE did = ? AND num NOT IN ("
					+ TextUtils.join(",", Collections.nCopies(list.size(), "?")) + ")", nums.toArray());
			return null;
		});
	}

	/** The device's outputs in the order of the last update. */
	public List<AlarmChannel> getAlarmChannelsByDev(int devId) {
		return DBHelper.instance().query(c -> {
			AlarmChannel ch = new AlarmChannel();
			ch.num = c.getInt(0);
			ch.name = c.getString(1);
			ch.setState(c.getInt(2));
			return ch;
		}, "SELECT num, name, state FROM alarmchannels WHERE did = ? ORDER BY pos", devId);
	}

	/** Renames the output at the position of the last update. */
	public void renameAlarmChannel(int devId, int position, String name) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		// Matches by pos, not num, so the position must come from a list read after the last
		// update.
		DBHelper.instance().write(db -> db.update("alarmchannels", v, "did = ? AND pos = ?",
				new String[] { String.valueOf(devId), String.valueOf(position) }));
	}
}
