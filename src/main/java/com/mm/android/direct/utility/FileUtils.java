/*
 * Builds a backup of the stored devices and favourite groups as JSON arrays and writes it either
 * as plain UTF-8 into the app's files folder or encrypted onto external storage. The getters
 * return null both when there is nothing to back up and on a JSON error, so callers treat the two
 * cases alike. The write methods report success as a boolean and never throw.
 */
package com.mm.android.direct.utility;

import android.os.Environment;

import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.Group;
import com.mm.db.GroupManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The device backup: the stored devices and favourite groups as JSON. */
public class FileUtils {
	/** Plain copy, in the app's private files folder. */
	public static final String BACKUP_PLAIN_FILE = "devicebackup.json";
	/** Folder on external storage that receives the encrypted backup. */
	public static final String BACKUP_DIR = "DeviceBackup";
	/** Encrypted backup: a 16-byte IV, then the JSON encrypted with AES/CBC/PKCS5Padding. */
	public static final String BACKUP_FILE = "devicebackup.dat";
	/** The AES-256 key: these 32 ASCII bytes. */
	public static final String BACKUP_KEY = "DeviceBackupKey-0123456789abcdef";
	public static final String BACKUP_CIPHER = "AES/CBC/PKCS5Padding";

	/** Every device with its channels, or null when none is stored. */
	public static JSONArray getDeviceInfo() {
		// Devices from getAllDevice(0) come first, followed by those from getAllDevice(1).
		List<Device> devices = new ArrayList<Device>(DeviceManager.instance().getAllDevice(0));
		devices.addAll(DeviceManager.instance().getAllDevice(1));
		if (devices.isEmpty()) {
			return null;
		}
		try {
			JSONArray array = new JSONArray();
			for (Device d : devices) {
				JSONArray channels = new JSONArray();
				for (Channel c : ChannelManager.instance().getChannelsByDid(d.getId())) {
					channels.put(new JSONObject().put("num", c.getNum()).put("name", c.getName()));
				}
				// Each device carries its connection fields and credentials, and its channels are
				// nested as number and name.
				array.put(new JSONObject().put("name", d.getDeviceName()).put("type", d.getType())
						.put("deviceType", d.getDeviceType()).put("ip", d.getIp()).put("port", d.getPort())
						.put("username", d.getUserName()).put("password", d.getPassWord()).put("uid", d.getUid())
						.put("channelCount", d.getChannelCount()).put("channels", channels));
			}
			return array;
		} catch (JSONException e) {
			return null;
		}
	}

	/** Every favourite group with its channels as device uid and channel number, or null when none. */
	public static JSONArray getGroupInfo() {
		List<Group> groups = GroupManager.instance().getAllGroups();
		if (groups.isEmpty()) {
			return null;
		}
		try {
			JSONArray array = new JSONArray();
			for (Group g : groups) {
				JSONArray channels = new JSONArray();
				// Channel ids are replaced by device uid and channel number. Ids whose channel or
				// device cannot be found are dropped, so a group can end up with an empty channel
				// list.
				for (int id : g.getChannelIds()) {
					Channel c = ChannelManager.instance().getChannelByID(id);
					Device d = c == null ? null : DeviceManager.instance().getDeviceByID(c.getdId());
					if (d != null) {
						channels.put(new JSONObject().put("uid", d.getUid()).put("num", c.getNum()));
					}
				}
				array.put(new JSONObject().put("name", g.getName()).put("channels", channels));
			}
			return array;
		} catch (JSONException e) {
			return null;
		}
	}

	/** Writes the JSON as it is to {@link #BACKUP_PLAIN_FILE}. */
	public static boolean wirteJsonToFile(String json) {
		return write(new File(DBHelper.instance().getContext().getFilesDir(), BACKUP_PLAIN_FILE),
				json.getBytes(StandardCharsets.UTF_8));
	}

	/** Encrypts the JSON and writes it to {@link #BACKUP_DIR}/{@link #BACKUP_FILE} on external storage. */
	public static boolean encryptAES256AndExport(String json) {
		try {
			byte[] iv = new byte[16];
			// A new random IV is used for every export, so the same JSON never produces the same
			// file twice.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(BACKUP_CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(BACKUP_KEY.getBytes(StandardCharsets.US_ASCII), "AES"),
					new IvParameterSpec(iv));
			// With PKCS5 padding the ciphertext is rounded up to the next 16-byte block, and a
			// full block is added when the length is already a multiple of 16. So 20 bytes of JSON
			// become 32, and 32 become 48.
			byte[] data = cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
			// The IV is stored first, unencrypted, so a reader takes the first 16 bytes as the IV
			// and the rest as ciphertext; 20 bytes of JSON give a 48-byte file.
			byte[] out = new byte[iv.length + data.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(data, 0, out, iv.length, data.length);
			File dir = new File(Environment.getExternalStorageDirectory(), BACKUP_DIR);
			// The folder is created only if missing. A failed mkdirs, like any exception above,
			// returns false.
			return (dir.isDirectory() || dir.mkdirs()) && write(new File(dir, BACKUP_FILE), out);
		} catch (Exception e) {
			return false;
		}
	}

	private static boolean write(File file, byte[] data) {
		// An existing file is overwritten, and try-with-resources closes the stream on both
		// success and failure.
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
