/*
 * Reads favourite groups with their channel ids in one joined query, and adds groups and channel
 * entries. The Group object is updated as rows are written, so it matches the tables without a
 * reread.
 */
package com.mm.db;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

/** Favourite groups (tables favgroups and group_channels). */
public class GroupManager {
	private static final GroupManager sInstance = new GroupManager();

	public static GroupManager instance() {
		return sInstance;
	}

	/** Every group with its channel ids in the order they were added. */
	public List<Group> getAllGroups() {
		final List<Group> groups = new ArrayList<Group>();
		// The row mapper returns null and fills groups instead. ORDER BY g.id keeps each group's
		// rows together, so a new Group starts only when the id changes. The LEFT JOIN gives an
		// empty group one row with a null channelId, hence the isNull check.
		DBHelper.instance().query(c -> {
			int id = c.getInt(0);
			if (groups.isEmpty() || groups.get(groups.size() - 1).getId() != id) {
				groups.add(new Group(id, c.getString(1)));
			}
			if (!c.isNull(2)) {
				groups.get(groups.size() - 1).getChannelIds().add(c.getInt(2));
			}
			return null;
		}, "SELECT g.id, g.name, gc.channelId FROM favgroups g"
				+ " LEFT JOIN group_channels gc ON gc.groupId = g.id ORDER BY g.id, gc.rowid");
		return groups;
	}

	/** Stores a new group holding the channels. */
	public Group addGroup(String name, List<Integer> channelIds) {
		return DBHelper.instance().write(db -> {
			ContentValues v = new ContentValues();
			v.put("name", name);
			Group group = new Group((int) db.insertOrThrow("favgroups", null, v), name);
			addChannelsToGroup(group, channelIds);
			return group;
		});
	}

	/** Appends the channels the group does not hold yet, also to the group object. */
	public void addChannelsToGroup(Group group, List<Integer> channelIds) {
		DBHelper.instance().write(db -> {
			for (Integer channelId : channelIds) {
				// Checks the object's list, not the table, so a duplicate inside channelIds is
				// written once: holding [3, 5], adding [5, 7, 7] writes only 7.
				if (!group.getChannelIds().contains(channelId)) {
					db.execSQL("INSERT OR IGNORE INTO group_channels (groupId, channelId) VALUES (?, ?)",
							new Object[] { group.getId(), channelId });
					group.getChannelIds().add(channelId);
				}
			}
			return null;
		});
	}
}
