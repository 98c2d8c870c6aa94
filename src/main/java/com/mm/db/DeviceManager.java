/*
 * Reads and writes device rows and keeps each device's channel rows in step with its channel
 * count. Every query maps rows through ROW, which picks DoorDevice or Device from the type column.
 * Every write turns a device into columns through values, so ROW and values must name the same
 * columns. Writes run as work passed to DBHelper.write, which hands them the database.
 * insertDevice and updateDevice call saveChannels on that database after the device row is stored,
 * because channel rows are keyed by the device id.
 */
package com.mm.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mm.android.direct.gdmssphone.OEMConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Devices and their channels (tables devices and channels). */
public class DeviceManager {
	private static final DeviceManager sInstance = new DeviceManager();
	/**
	 * getColumnIndexOrThrow throws when a column is missing, so every query mapped by ROW must
	 * return all device columns (SELECT * or d.*), including subscribe and soundOnly for door
	 * rows.
	 */
	private static final DBHelper.Row<Device> ROW = c -> {
		int type = c.getInt(c.getColumnIndexOrThrow("type"));
		Device d;
		// Only type 1 builds a DoorDevice; any other value, not just 0, gives a plain Device.
		if (type == 1) {
			DoorDevice door = new DoorDevice();
			door.setSubscribe(c.getInt(c.getColumnIndexOrThrow("subscribe")));
			door.setSoundOnly(c.getInt(c.getColumnIndexOrThrow("soundOnly")));
			d = door;
		} else {
			d = new Device();
		}
		d.id = c.getInt(c.getColumnIndexOrThrow("id"));
		d.setType(type);
		d.setDeviceName(c.getString(c.getColumnIndexOrThrow("name")));
		d.setIp(c.getString(c.getColumnIndexOrThrow("ip")));
		d.setPort(c.getInt(c.getColumnIndexOrThrow("port")));
		d.setUserName(c.getString(c.getColumnIndexOrThrow("username")));
		d.setPassWord(c.getString(c.getColumnIndexOrThrow("password")));
		d.setUid(c.getString(c.getColumnIndexOrThrow("uid")));
		d.setDeviceType(c.getInt(c.getColumnIndexOrThrow("deviceType")));
		d.setChannelCount(c.getInt(c.getColumnIndexOrThrow("channelCount")));
		d.setAlarmOutCount(c.getInt(c.getColumnIndexOrThrow("alarmOutCount")));
		d.setPreviewType(c.getInt(c.getColumnIndexOrThrow("previewType")));
		d.setHasVTO(c.getInt(c.getColumnIndexOrThrow("hasVTO")) != 0);
		return d;
	};

	public static DeviceManager instance() {
		return sInstance;
	}

	/** Devices of the type (0 = CCTV, 1 = door), in the order they were added. */
	public List<Device> getAllDevice(int type) {
		return DBHelper.instance().query(ROW, "SELECT * FROM devices WHERE type = ? ORDER BY id", type);
	}

	public Device getDeviceByID(int id) {
		return DBHelper.instance().first(ROW, "SELECT * FROM devices WHERE id = ?", id);
	}

	public Device getDeviceByUID(String uid) {
		return DBHelper.instance().first(ROW, "SELECT * FROM devices WHERE uid = ?", uid);
	}

	/**
	 * Selecting only d.* keeps the channel's columns out of the row, so ROW reads the device's own
	 * id rather than the channel's.
	 */
	public Device getDeviceByChannelID(int channelId) {
		return DBHelper.instance().first(ROW,
				"SELECT d.* FROM devices d JOIN channels c ON c.did = d.id WHERE c.id = ?", channelId);
	}

	public boolean isNameExist(String name, int type) {
		return DBHelper.instance().first(ROW, "SELECT * FROM devices WHERE name = ? AND type = ?", name, type) != null;
	}

	public boolean isDevExist(String ip, String port, int type) {
		return DBHelper.instance().first(ROW, "SELECT * FROM devices WHERE ip = ? AND port = ? AND type = ?",
				ip, port, type) != null;
	}

	/**
	 * Stores a new device with channels 0..channelCount-1 named "chnNamePrefix N" (N from 1),
	 * gives it a uid when it has none, and returns its id (also set on the device).
	 */
	public int insertDevice(Device device, String chnNamePrefix) {
		return DBHelper.instance().write(db -> {
			// isEmpty covers both a null and an empty uid; a uid that is already set is kept.
			if (TextUtils.isEmpty(device.getUid())) {
				device.setUid(UUID.randomUUID().toString());
			}
			// The new row id comes back as a long and is stored on the device before saveChannels
			// runs, because saveChannels keys the channel rows by it; insertOrThrow throws when
			// the insert fails.
			device.id = (int) db.insertOrThrow("devices", null, values(device));
			saveChannels(db, device, chnNamePrefix);
			return device.id;
		});
	}

	/**
	 * Stores a device of a cloud account as a CCTV device, with its channels and its alarm outputs
	 * named "alarmOutNamePrefix N".
	 */
	public int insertCloudDevice(Device device, String chnNamePrefix, String alarmOutNamePrefix) {
		device.setType(0);
		return DBHelper.instance().write(db -> {
			int id = insertDevice(device, chnNamePrefix);
			List<AlarmChannel> outs = new ArrayList<AlarmChannel>();
			// Builds one AlarmChannel per output, numbered 0..alarmOutCount-1, with only num set;
			// a count of 0 passes an empty list.
			for (int num = 0; num < device.getAlarmOutCount(); num++) {
				AlarmChannel out = new AlarmChannel();
				out.setNum(num);
				outs.add(out);
			}
			AlarmChannelManager.instance().updateAlarmChannlsByDev(id, outs, alarmOutNamePrefix);
			return id;
		});
	}

	/** Saves the device's fields; its channels stay as they are. */
	public void updateDevice(Device device) {
		DBHelper.instance().write(db -> db.update("devices", values(device), "id = ?",
				new String[] { String.valueOf(device.getId()) }));
	}

	/** Saves the device's fields and fits its channels to the channel count (new ones named as by insertDevice). */
	public void updateDevice(Device device, String chnNamePrefix) {
		DBHelper.instance().write(db -> {
			updateDevice(device);
			saveChannels(db, device, chnNamePrefix);
			return null;
		});
	}

	/** Deletes the device with its channels, push items, alarm outputs and group entries. */
	public void delDeviceById(int id) {
		DBHelper.instance().write(db -> db.delete("devices", "id = ?", new String[] { String.valueOf(id) }));
	}

	/** True for the demo devices of OEMConfig (same address and port). */
	public boolean isDHDemo(Device device) {
		// A demo matches on ip and port only; TextUtils.equals treats two null ips as equal, and a
		// null demo list gives false.
		List<Device> demos = OEMConfig.instance().getDemoDevices();
		if (demos != null) {
			for (Device demo : demos) {
				if (TextUtils.equals(demo.getIp(), device.getIp()) && demo.getPort() == device.getPort()) {
					return true;
				}
			}
		}
		return false;
	}

	private static void saveChannels(SQLiteDatabase db, Device device, String chnNamePrefix) {
		// Removes channels numbered at or above the count first, so shrinking from 8 to 4 deletes
		// numbers 4 to 7 and keeps 0 to 3.
		db.delete("channels", "did = ? AND num >= ?",
				new String[] { String.valueOf(device.getId()), String.valueOf(device.getChannelCount()) });
		for (int num = 0; num < device.getChannelCount(); num++) {
			// OR IGNORE makes SQLite skip a row that breaks a constraint of channels instead of
			// failing. Growing from 4 to 6 with prefix Channel adds numbers 4 and 5 as Channel 5
			// and Channel 6.
			db.execSQL("INSERT OR IGNORE INTO channels (did, num, name) VALUES (?, ?, ?)",
					new Object[] { device.getId(), num, chnNamePrefix + " " + (num + 1) });
		}
	}

	/**
	 * Door columns are added only for a DoorDevice. Updating a plain Device therefore leaves
	 * subscribe and soundOnly as stored, and inserting one leaves them at the table defaults.
	 */
	private static ContentValues values(Device d) {
		ContentValues v = new ContentValues();
		v.put("type", d.getType());
		v.put("name", d.getDeviceName());
		v.put("ip", d.getIp());
		v.put("port", d.getPort());
		v.put("username", d.getUserName());
		v.put("password", d.getPassWord());
		v.put("uid", d.getUid());
		v.put("deviceType", d.getDeviceType());
		v.put("channelCount", d.getChannelCount());
		v.put("alarmOutCount", d.getAlarmOutCount());
		v.put("previewType", d.getPreviewType());
		v.put("hasVTO", d.isHasVTO() ? 1 : 0);
		if (d instanceof DoorDevice) {
			v.put("subscribe", ((DoorDevice) d).getSubscribe());
			v.put("soundOnly", ((DoorDevice) d).getSoundOnly());
		}
		return v;
	}
}
