/*
 * Exercises the DBHelper tables on Robolectric. setUp creates the phone database, and the helpers
 * insert devices through DeviceManager, build alarm-output lists and read them back as
 * "name=state". One test removes a device by raw SQL on the database file and checks what happens
 * to its related rows and to ids, then adds and deletes a door device through the managers.
 * Another checks how saved alarm outputs keep their order and names across updates. The last
 * exports a device backup as JSON, encrypts it, and decrypts the file to compare.
 */
package com.mm.db;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.mm.android.direct.utility.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	private Context mContext;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		DBHelper.instance().init(mContext);
		DBHelper.instance().open();
		DBHelper.instance().initDataBase(mContext, DBHelper.DB_TYPE.PHONE);
		DBHelper.instance().close();
		DBHelper.instance().close();
	}

	/**
	 * Inserts with "Channel" and "Alarm output" as name prefixes and returns the new device id.
	 */
	private static int addDevice(String name, int channels, int alarmOuts) {
		Device d = new Device();
		d.setDeviceName(name);
		d.setIp("nvr.localhost");
		d.setPort(37777);
		d.setPassWord("admin");
		d.setChannelCount(channels);
		d.setAlarmOutCount(alarmOuts);
		return DeviceManager.instance().insertCloudDevice(d, "Channel", "Alarm output");
	}

	private static List<AlarmChannel> outs(int... nums) {
		List<AlarmChannel> list = new ArrayList<AlarmChannel>();
		for (int num : nums) {
			AlarmChannel ch = new AlarmChannel();
			ch.setNum(num);
			// num % 2 turns odd-numbered outputs on (1) and leaves even ones off (0).
			ch.setState(num % 2);
			list.add(ch);
		}
		return list;
	}

	private static List<String> names(int devId) {
		List<String> names = new ArrayList<String>();
		// Names come back in the order the outputs were saved, not sorted by number.
		for (AlarmChannel ch : AlarmChannelManager.instance().getAlarmChannelsByDev(devId)) {
			names.add(ch.getName() + "=" + ch.getState());
		}
		return names;
	}

	@Test
	public void deletingADeviceTakesItsRowsAndIdsAreNotReused() {
		// A second device whose channel and group entry must survive the other device's deletion.
		int keep = addDevice("keep", 1, 0);
		int id = addDevice("nvr", 2, 1);
		assertTrue(DeviceManager.instance().isNameExist("nvr", 0));
		assertTrue(DeviceManager.instance().isDevExist("nvr.localhost", "37777", 0));
		Channel ch = ChannelManager.instance().getChannelByDIDAndNum(id, 1);
		// Channel number 1 is named "Channel 2", because names are the prefix plus the number plus
		// one.
		assertEquals("Channel 2", ch.getName());
		assertEquals(id, DeviceManager.instance().getDeviceByChannelID(ch.getId()).getId());
		PushItem push = new PushItem();
		push.setChannelId(ch.getId());
		push.setType("VideoMotion");
		PushManager.instance().updatePushItemsByDid(id, Collections.singletonList(push));
		Group group = GroupManager.instance().addGroup("fav", Arrays.asList(ch.getId()));
		// ch is already in the group, and the count of 2 below shows it is not added twice.
		GroupManager.instance().addChannelsToGroup(group,
				Arrays.asList(ch.getId(), ChannelManager.instance().getChannelByDIDAndNum(keep, 0).getId()));
		assertEquals(2, GroupManager.instance().getAllGroups().get(0).getChannelIds().size());
		assertTrue(PushManager.instance().hasRecord());

		// DeviceManagerFragment deletes by raw SQL on its own handle.
		SQLiteDatabase raw = mContext.openOrCreateDatabase("devicechannel.db", Context.MODE_PRIVATE, null);
		raw.delete("devices", "id=?", new String[] { String.valueOf(id) });
		raw.delete("channels", "did=?", new String[] { String.valueOf(id) });
		raw.delete("pushs", "deviceId=?", new String[] { String.valueOf(id) });
		raw.close();
		assertNull(DeviceManager.instance().getDeviceByID(id));
		assertEquals(1, DeviceManager.instance().getAllDevice(0).size());
		// Only devices, channels and pushs were deleted directly, yet the device's alarm outputs
		// and its group entry are expected to be gone as well.
		assertTrue(AlarmChannelManager.instance().getAlarmChannelsByDev(id).isEmpty());
		assertEquals(1, GroupManager.instance().getAllGroups().get(0).getChannelIds().size());
		assertFalse(PushManager.instance().hasRecord());

		DoorDevice door = new DoorDevice();
		door.setDeviceName("door");
		door.setChannelCount(1);
		int doorId = DeviceManager.instance().insertDevice(door, "Channel");
		// Ids are not reused: the new device and its channel get ids above those just deleted.
		assertTrue(doorId > id);
		int doorChannel = ChannelManager.instance().getChannelByDIDAndNum(doorId, 0).getId();
		assertTrue(doorChannel > ch.getId());
		// getAllDevice(1) returns the door device as a DoorDevice.
		assertTrue(DeviceManager.instance().getAllDevice(1).get(0) instanceof DoorDevice);
		// delDeviceById also removes the device's channels.
		DeviceManager.instance().delDeviceById(doorId);
		assertTrue(DeviceManager.instance().getAllDevice(1).isEmpty());
		assertNull(ChannelManager.instance().getChannelByID(doorChannel));
	}

	@Test
	public void alarmOutputsKeepSavedOrderAndNames() {
		int id = addDevice("nvr", 1, 0);
		AlarmChannelManager.instance().updateAlarmChannlsByDev(id, outs(2, 0, 1), "Alarm output");
		// outs(2, 0, 1) gives states 0, 0, 1. Each output is named with the prefix plus its number
		// plus one and kept in the given order, so output 2 becomes "Alarm output 3=0".
		assertEquals(Arrays.asList("Alarm output 3=0", "Alarm output 1=0", "Alarm output 2=1"), names(id));
		// Position 1 of the saved order is output 0, which becomes "Gate".
		AlarmChannelManager.instance().renameAlarmChannel(id, 1, "Gate");
		AlarmChannelManager.instance().updateAlarmChannlsByDev(id, outs(0, 1, 3), "Relay");
		// With outputs 0, 1 and 3, the kept outputs keep their names, the new output 3 gets the
		// new prefix as "Relay 4", and output 2 is dropped.
		assertEquals(Arrays.asList("Gate=0", "Alarm output 2=1", "Relay 4=1"), names(id));
	}

	@Test
	public void backupExportDecryptsToTheJson() throws Exception {
		// With no devices or groups, both exports are null.
		assertNull(FileUtils.getDeviceInfo());
		assertNull(FileUtils.getGroupInfo());
		addDevice("nvr", 2, 0);
		// getDeviceInfo supplies the array that is wrapped here under "devices".
		String json = "{\"devices\":" + FileUtils.getDeviceInfo() + "}";
		assertTrue(json.contains("\"password\":\"admin\"") && json.contains("Channel 2"));
		assertTrue(FileUtils.wirteJsonToFile(json));
		assertTrue(FileUtils.encryptAES256AndExport(json));

		// The exported file starts with the 16-byte IV, and the ciphertext follows it.
		byte[] file = Files.readAllBytes(new File(new File(Environment.getExternalStorageDirectory(),
				FileUtils.BACKUP_DIR), FileUtils.BACKUP_FILE).toPath());
		Cipher cipher = Cipher.getInstance(FileUtils.BACKUP_CIPHER);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(FileUtils.BACKUP_KEY.getBytes(StandardCharsets.US_ASCII),
				"AES"), new IvParameterSpec(file, 0, 16));
		// Decrypting the rest of the file must give back the JSON exactly, as UTF-8.
		assertEquals(json, new String(cipher.doFinal(file, 16, file.length - 16), StandardCharsets.UTF_8));
	}
}
