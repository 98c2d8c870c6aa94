/*
 * Stand-in for the native device SDK's static API. It talks to no network: each call works on the
 * simulated devices of SimDevices (stubs/devices.json). A call that fails returns false (or 0)
 * and leaves a non-zero code for GetLastError on the calling thread. Integer out-values are
 * written in place, as the native SDK does; the shared boxed cache (-128..127 autoboxed) is never
 * written, so callers pass new Integer(0). Config text is JSON of the struct's public fields,
 * NUL-terminated in the char buffer.
 */
package com.company.NetSDK;

import com.company.NetSDK.SimDevices.Dev;
import com.mm.Api.Time;
import com.mm.Component.Log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class INetSDK {
	/** GetDevConfig command: NET_STREAM_CFG_CAPS of a channel. */
	public static final int NET_DEV_ENCODE_CAPS = 1;
	/** ControlDevice type: open a door (NET_CTRL_ACCESS_OPEN). */
	public static final int CTRLTYPE_ACCESS_OPEN = 254;
	/** SDKPTZControl command: go to a preset. */
	public static final int PTZ_POINT_MOVE = 10;
	/** Messages to CB_fMessageCallBack: the device ended a talk / a talk failed (device dropped). */
	public static final int TALK_STOPPED = 12291, TALK_FAILED = 12299;

	public static final int NET_ERROR_CONNECT = 0x80000002;
	public static final int NET_INVALID_HANDLE = 0x80000004;
	public static final int NET_ILLEGAL_PARAM = 0x80000007;
	public static final int NET_UNSUPPORTED = 0x8000000B;
	public static final int NET_NO_RECORD_FOUND = 0x8000000D;
	public static final int NET_LOGIN_ERROR_PASSWORD = 0x80000064;
	public static final int NET_LOGIN_ERROR_USER = 0x80000065;

	private static final ThreadLocal<Integer> sLastError = ThreadLocal.withInitial(() -> 0);
	private static final Map<Long, Dev> sLogins = new HashMap<>();
	private static final Map<Long, Long> sPlays = new HashMap<>();
	private static final Map<Long, Talk> sTalks = new HashMap<>();
	private static final ScheduledExecutorService sTimer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "sim-device");
		t.setDaemon(true);
		return t;
	});
	private static long sNextHandle = 1000;
	private static CB_fDisConnect sDisConnect;
	private static CB_fMessageCallBack sMessage;

	private static final class Talk {
		long login;
		CB_fVTPCallStateCallBack callState;
		ScheduledFuture<?> hangUp;
	}

	private INetSDK() {
	}

	/** The callback hears of logins that drop (SimDevices.setOnline(.., false)). */
	public static synchronized boolean Init(CB_fDisConnect cbDisConnect) {
		sDisConnect = cbDisConnect;
		return true;
	}

	/** Ends every login, play and talk. */
	public static synchronized void Cleanup() {
		for (Talk t : sTalks.values()) {
			if (t.hangUp != null) {
				t.hangUp.cancel(false);
			}
		}
		sTalks.clear();
		sPlays.clear();
		sLogins.clear();
	}

	/** Nothing to tune for devices in memory. */
	public static void SetOptimizeMode(int mode, Object param) {
	}

	/** Nothing to tune for devices in memory. */
	public static void SetNetworkParam(NET_PARAM param) {
	}

	public static synchronized void SetDVRMessCallBack(CB_fMessageCallBack cb) {
		sMessage = cb;
	}

	public static int GetLastError() {
		return sLastError.get();
	}

	/**
	 * Logs in to the device listed under address and port, or, with an empty address, under the
	 * serial (P2P). Returns the login handle, or 0: NET_ERROR_CONNECT (not listed or off line),
	 * NET_LOGIN_ERROR_USER, NET_LOGIN_ERROR_PASSWORD. info (may be null) gets the device's sizes.
	 */
	public static synchronized long LoginEx(String address, int port, String user, String password,
			String serial, NET_DEVICEINFO info) {
		Dev d = SimDevices.find(address, port, address == null || address.isEmpty() ? serial : null);
		if (d == null || !d.online) {
			fail(NET_ERROR_CONNECT, "login " + address + ":" + port + " " + serial);
			return 0;
		}
		if (!d.s.optString("user").equals(user) || !d.password.equals(password)) {
			fail(d.s.optString("user").equals(user) ? NET_LOGIN_ERROR_PASSWORD : NET_LOGIN_ERROR_USER, "login " + user);
			return 0;
		}
		if (info != null) {
			info.nChanNum = d.channels();
			info.nAlarmInPortNum = d.s.optInt("alarmIn");
			info.nAlarmOutPortNum = d.alarmOutStates.length;
			info.nDevType = d.s.optInt("type");
			info.bVTO = d.s.optBoolean("vto");
			info.sSerialNumber = d.s.optString("serial");
		}
		long handle = sNextHandle++;
		sLogins.put(handle, d);
		return handle;
	}

	public static synchronized boolean Logout(long lLoginID) {
		if (sLogins.remove(lLoginID) == null) {
			return fail(NET_INVALID_HANDLE, "logout");
		}
		sPlays.values().removeIf(login -> login == lLoginID);
		Iterator<Talk> it = sTalks.values().iterator();
		while (it.hasNext()) {
			Talk t = it.next();
			if (t.login == lLoginID) {
				if (t.hangUp != null) {
					t.hangUp.cancel(false);
				}
				it.remove();
			}
		}
		return true;
	}

	/** Only NET_DEV_ENCODE_CAPS into a NET_STREAM_CFG_CAPS; errOut gets the error code. */
	public static synchronized boolean GetDevConfig(long lLoginID, int command, int channel, Object out,
			Integer errOut, int waittime) {
		Dev d = login(lLoginID);
		boolean ok = d != null && channel(d, channel)
				&& (command == NET_DEV_ENCODE_CAPS && out instanceof NET_STREAM_CFG_CAPS
						|| fail(NET_UNSUPPORTED, "GetDevConfig " + command));
		if (ok) {
			copy(SimDevices.encodeCaps(d), out);
		} else {
			put(errOut, GetLastError());
		}
		return ok;
	}

	/**
	 * The device's config text for the command and channel ("AlarmOut" -1, "VideoColor",
	 * "Lighting" and "Encode" per channel, and whatever SetNewDevConfig stored).
	 */
	public static synchronized boolean GetNewDevConfig(long lLoginID, String command, int channel,
			char[] buf, int bufLen, Integer errOut, int waittime) {
		Dev d = login(lLoginID);
		String key = command + "#" + channel;
		String text = d == null ? null : d.configs.get(key);
		if (d != null && text == null) {
			Object def = SimDevices.defaultConfig(d, command, channel);
			text = def == null ? null : toJson(def).toString();
		}
		if (d != null && text == null) {
			fail(NET_UNSUPPORTED, "GetNewDevConfig " + key);
		}
		if (text == null || !write(text, buf, bufLen)) {
			put(errOut, GetLastError());
			return false;
		}
		return true;
	}

	/** Stores the config text (read up to the first NUL; it must be JSON). */
	public static synchronized boolean SetNewDevConfig(long lLoginID, String command, int channel,
			char[] buf, int bufLen, Integer errOut, Integer restartOut, int waittime) {
		Dev d = login(lLoginID);
		String text = read(buf, bufLen);
		boolean ok = d != null && (channel < d.channels() || fail(NET_ILLEGAL_PARAM, "channel " + channel))
				&& parse(text) != null;
		if (ok) {
			d.configs.put(command + "#" + channel, text);
			put(restartOut, 0);
		} else {
			put(errOut, GetLastError());
		}
		return ok;
	}

	/**
	 * "alarm.getAlarmCaps": CFG_CAP_ALARM_INFO text. Other commands: the device's "systemInfo"
	 * entry in the settings, else NET_UNSUPPORTED.
	 */
	public static synchronized boolean QueryNewSystemInfo(long lLoginID, String command, int channel,
			char[] buf, Integer errOut, int waittime) {
		Dev d = login(lLoginID);
		JSONObject info = d == null ? null : d.s.optJSONObject("systemInfo");
		Object reply = d == null ? null : "alarm.getAlarmCaps".equals(command) ? toJson(SimDevices.alarmCaps(d))
				: info != null ? info.opt(command) : null;
		boolean ok = d != null && (reply != null || fail(NET_UNSUPPORTED, command))
				&& write(reply.toString(), buf, buf.length);
		if (!ok) {
			put(errOut, GetLastError());
		}
		return ok;
	}

	/** Fills out (a struct or an array of structs, filled up to its length) from config text. */
	public static boolean ParseData(String command, char[] buf, Object out, Integer reserved) {
		Object json = parse(read(buf, buf.length));
		if (json == null) {
			return false;
		}
		try {
			fromJson(json, out.getClass(), out);
			return true;
		} catch (Exception e) {
			return fail(NET_ILLEGAL_PARAM, "ParseData " + command + ": " + e);
		}
	}

	/** Writes config text for in (a struct or an array of structs). */
	public static boolean PacketData(String command, Object in, char[] buf, int bufLen) {
		return write(toJson(in).toString(), buf, bufLen);
	}

	/**
	 * ioType 1 alarm inputs, 2 alarm outputs: countOut gets the number of ports; an ALARM_CONTROL[]
	 * states array is filled (index, state) up to its length.
	 */
	public static synchronized boolean QueryIOControlState(long lLoginID, int ioType, Object states,
			Integer countOut, int waittime) {
		Dev d = login(lLoginID);
		if (d == null || (ioType != 1 && ioType != 2 && !fail(NET_UNSUPPORTED, "io type " + ioType))) {
			return false;
		}
		int count = ioType == 2 ? d.alarmOutStates.length : d.s.optInt("alarmIn");
		if (states instanceof ALARM_CONTROL[]) {
			ALARM_CONTROL[] a = (ALARM_CONTROL[]) states;
			for (int i = 0; i < a.length && i < count; i++) {
				a[i].index = i;
				a[i].state = ioType == 2 ? d.alarmOutStates[i] : 0;
			}
		}
		put(countOut, count);
		return true;
	}

	/** Sets alarm outputs (ioType 2) from an ALARM_CONTROL[]: index 0-based, state 0 off / 1 on. */
	public static synchronized boolean IOControl(long lLoginID, int ioType, Object states, int waittime) {
		Dev d = login(lLoginID);
		if (d == null || (ioType != 2 && !fail(NET_UNSUPPORTED, "io type " + ioType))) {
			return false;
		}
		ALARM_CONTROL[] a = (ALARM_CONTROL[]) states;
		for (ALARM_CONTROL c : a) {
			if (c.index < 0 || c.index >= d.alarmOutStates.length || (c.state != 0 && c.state != 1)) {
				return fail(NET_ILLEGAL_PARAM, "alarm out " + c.index + "=" + c.state);
			}
		}
		for (ALARM_CONTROL c : a) {
			d.alarmOutStates[c.index] = c.state;
		}
		return true;
	}

	public static synchronized boolean QueryUserInfoEx(long lLoginID, USER_MANAGE_INFO_EX out, int waittime) {
		Dev d = login(lLoginID);
		if (d == null) {
			return false;
		}
		USER_MANAGE_INFO_EX.User u = new USER_MANAGE_INFO_EX.User();
		u.name = d.s.optString("user").getBytes(StandardCharsets.UTF_8);
		JSONArray rights = d.s.optJSONArray("rights");
		u.rights = new int[rights == null ? 0 : rights.length()];
		for (int i = 0; i < u.rights.length; i++) {
			u.rights[i] = rights.optInt(i);
		}
		out.userList = new USER_MANAGE_INFO_EX.User[] {u};
		return true;
	}

	/** NET_LOGIN_ERROR_USER for another user, NET_LOGIN_ERROR_PASSWORD for a wrong old password. */
	public static synchronized boolean ModifyPassword(long lLoginID, String user, String oldPassword,
			String newPassword, int waittime) {
		Dev d = login(lLoginID);
		if (d == null) {
			return false;
		}
		if (!d.s.optString("user").equals(user)) {
			return fail(NET_LOGIN_ERROR_USER, "user " + user);
		}
		if (!d.password.equals(oldPassword)) {
			return fail(NET_LOGIN_ERROR_PASSWORD, "old password");
		}
		d.password = newPassword;
		return true;
	}

	public static synchronized boolean QueryHardDiskState(long lLoginID, SDK_HARDDISK_STATE out, int waittime) {
		Dev d = login(lLoginID);
		if (d == null) {
			return false;
		}
		JSONArray disks = d.s.optJSONArray("disks");
		out.dwDiskNum = disks.length();
		out.stDisks = new SDK_HARDDISK_STATE.Disk[disks.length()];
		for (int i = 0; i < disks.length(); i++) {
			JSONObject j = disks.optJSONObject(i);
			out.stDisks[i] = new SDK_HARDDISK_STATE.Disk();
			out.stDisks[i].dwVolume = j.optInt("volumeMB");
			out.stDisks[i].dwFreeSpace = j.optInt("freeMB");
			out.stDisks[i].dwStatus = j.optInt("status");
		}
		return true;
	}

	/**
	 * The channel's recordings between start and end (local times), one file per recorded span,
	 * in time order. files is filled up to its length; countOut gets the number filled. None:
	 * NET_NO_RECORD_FOUND.
	 */
	public static synchronized boolean QueryRecordFile(long lLoginID, int channel, NET_TIME start,
			NET_TIME end, NET_RECORDFILE_INFO[] files, Integer countOut, int waittime) {
		Dev d = login(lLoginID);
		if (d == null || !channel(d, channel)) {
			return false;
		}
		List<long[]> spans = SimDevices.records(d, new Time(start).toSeconds(), new Time(end).toSeconds());
		int n = Math.min(spans.size(), files.length);
		for (int i = 0; i < n; i++) {
			files[i] = new NET_RECORDFILE_INFO();
			files[i].ch = channel;
			files[i].starttime = new Time(spans.get(i)[0]).toNetTime();
			files[i].endtime = new Time(spans.get(i)[1]).toNetTime();
		}
		put(countOut, n);
		return n > 0 || fail(NET_NO_RECORD_FOUND, "records of channel " + channel);
	}

	/**
	 * Fills out with the devices of a cloud account. NET_LOGIN_ERROR_USER: no such account of this
	 * type; NET_LOGIN_ERROR_PASSWORD: wrong password.
	 */
	public static synchronized boolean QueryDevListByAccount(String name, String password, int type,
			List<NET_CLOUD_DEVICE_INFO> out) {
		JSONArray accounts = SimDevices.accounts();
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject a = accounts.optJSONObject(i);
			if (!a.optString("name").equals(name) || a.optInt("type") != type) {
				continue;
			}
			if (!a.optString("password").equals(password)) {
				return fail(NET_LOGIN_ERROR_PASSWORD, "account " + name);
			}
			JSONArray serials = a.optJSONArray("devices");
			for (int k = 0; k < serials.length(); k++) {
				Dev d = SimDevices.find(null, -1, serials.optString(k));
				NET_CLOUD_DEVICE_INFO info = new NET_CLOUD_DEVICE_INFO();
				info.szName = d.s.optString("name");
				info.szAddress = d.s.optString("address");
				info.nPort = d.s.optInt("port");
				info.szSerial = d.s.optString("serial");
				info.szUser = d.s.optString("user");
				info.szPassword = d.password;
				info.nChannelCount = d.channels();
				info.nAlarmOutCount = d.alarmOutStates.length;
				out.add(info);
			}
			return true;
		}
		return fail(NET_LOGIN_ERROR_USER, "account " + name);
	}

	/** Only CTRLTYPE_ACCESS_OPEN, on a device with a door (VTO) and a valid channel. */
	public static synchronized boolean ControlDevice(long lLoginID, int type, Object param, int waittime) {
		Dev d = login(lLoginID);
		// This opens no door: it only checks the type, the device's vto flag and the channel,
		// where the native SDK sends the unlock to the device.
		return d != null
				&& (type == CTRLTYPE_ACCESS_OPEN && d.s.optBoolean("vto") || fail(NET_UNSUPPORTED, "control " + type))
				&& channel(d, ((NET_CTRL_ACCESS_OPEN) param).nChannelID);
	}

	/** A PTZ command runs on the channel from its start until its stop; PTZ_POINT_MOVE goes to preset param2. */
	public static synchronized boolean SDKPTZControl(long lLoginID, int channel, int command, byte param1,
			byte param2, byte param3, boolean stop) {
		Dev d = login(lLoginID);
		if (d == null || !channel(d, channel)) {
			return false;
		}
		if (command == PTZ_POINT_MOVE) {
			// This only records the command in d.ptz, where the native SDK sends it to the camera,
			// which then moves.
			d.ptz.put(channel, "preset " + param2);
		} else if (!stop) {
			d.ptz.put(channel, "move " + command);
		} else {
			d.ptz.remove(channel, "move " + command);
		}
		return true;
	}

	public static synchronized boolean MakeKeyFrame(long lLoginID, int channel, int subChannel) {
		// This checks only the login and the channel and asks no device for a frame, unlike the
		// native SDK.
		Dev d = login(lLoginID);
		return d != null && channel(d, channel);
	}

	/** Opens a live stream of the channel: a play handle, or 0 (bad login or channel). */
	public static synchronized long RealPlayEx(long lLoginID, int channel, int streamType) {
		Dev d = login(lLoginID);
		if (d == null || !channel(d, channel)) {
			return 0;
		}
		// The handle carries no video: only its login is recorded, so a later Logout or drop can
		// end it. The native SDK opens a stream from the device instead.
		long handle = sNextHandle++;
		sPlays.put(handle, lLoginID);
		return handle;
	}

	/** false once the stream has ended (stopped, logged out or the device dropped). */
	public static synchronized boolean StopRealPlayEx(long lRealHandle) {
		return sPlays.remove(lRealHandle) != null || fail(NET_INVALID_HANDLE, "play " + lRealHandle);
	}

	/**
	 * Starts a talk with the device (channel -1) or one channel: a talk handle, or 0. A door
	 * station (VTO) hangs up after its "talkSeconds": callState gets emCallState 7 and the
	 * message callback TALK_STOPPED.
	 */
	public static synchronized long StartTalkEx(long lLoginID, int channel, CB_fVTPCallStateCallBack callState) {
		Dev d = login(lLoginID);
		if (d == null || (channel != -1 && !channel(d, channel))) {
			return 0;
		}
		long handle = sNextHandle++;
		Talk t = new Talk();
		t.login = lLoginID;
		t.callState = callState;
		int seconds = d.s.optInt("talkSeconds");
		if (seconds > 0) {
			// No audio is exchanged. The scheduled hang-up imitates the station ending the call,
			// and hangUp then runs the callbacks on the daemon sim-device thread.
			t.hangUp = sTimer.schedule(() -> hangUp(handle), seconds, TimeUnit.SECONDS);
		}
		sTalks.put(handle, t);
		return handle;
	}

	public static synchronized boolean StopTalkEx(long lTalkHandle) {
		Talk t = sTalks.remove(lTalkHandle);
		if (t == null) {
			return fail(NET_INVALID_HANDLE, "talk " + lTalkHandle);
		}
		if (t.hangUp != null) {
			t.hangUp.cancel(false);
		}
		return true;
	}

	/** The device hangs up every talk it has now (SimDevices.hangUp). */
	static void hangUp(Dev d) {
		List<Long> talks = new ArrayList<>();
		synchronized (INetSDK.class) {
			for (Map.Entry<Long, Talk> e : sTalks.entrySet()) {
				if (sLogins.get(e.getValue().login) == d) {
					talks.add(e.getKey());
				}
			}
		}
		for (long talk : talks) {
			hangUp(talk);
		}
	}

	private static void hangUp(long talkHandle) {
		Talk t;
		Dev d;
		CB_fMessageCallBack message;
		synchronized (INetSDK.class) {
			t = sTalks.remove(talkHandle);
			d = t == null ? null : sLogins.get(t.login);
			message = sMessage;
		}
		if (t == null) {
			return;
		}
		if (t.callState != null) {
			NET_VTP_CALL_STATE_INFO info = new NET_VTP_CALL_STATE_INFO();
			info.emCallState = 7;
			t.callState.invoke(talkHandle, info);
		}
		if (message != null && d != null) {
			message.invoke(TALK_STOPPED, t.login, null, d.s.optString("address"), d.s.optInt("port"));
		}
	}

	/** The device went off line: its logins, plays and talks end, and the callbacks hear of it. */
	static void drop(Dev d) {
		List<Long> logins = new ArrayList<>();
		List<Long> talking = new ArrayList<>();
		CB_fDisConnect disConnect;
		CB_fMessageCallBack message;
		synchronized (INetSDK.class) {
			for (Map.Entry<Long, Dev> e : sLogins.entrySet()) {
				if (e.getValue() == d) {
					logins.add(e.getKey());
				}
			}
			for (Talk t : sTalks.values()) {
				if (logins.contains(t.login)) {
					talking.add(t.login);
				}
			}
			for (long login : logins) {
				Logout(login);
			}
			disConnect = sDisConnect;
			message = sMessage;
		}
		String address = d.s.optString("address");
		int port = d.s.optInt("port");
		for (long login : talking) {
			if (message != null) {
				message.invoke(TALK_FAILED, login, null, address, port);
			}
		}
		for (long login : logins) {
			if (disConnect != null) {
				disConnect.invoke(login, address, port);
			}
		}
	}

	private static Dev login(long lLoginID) {
		Dev d = sLogins.get(lLoginID);
		if (d == null) {
			fail(NET_INVALID_HANDLE, "login handle " + lLoginID);
		}
		return d;
	}

	private static boolean channel(Dev d, int channel) {
		return channel >= 0 && channel < d.channels() || fail(NET_ILLEGAL_PARAM, "channel " + channel);
	}

	private static boolean fail(int code, String what) {
		sLastError.set(code);
		Logger.d("INetSDK", String.format("%s failed: 0x%08X", what, code));
		return false;
	}

	/** Writes v into the caller's Integer, as the native SDK does. */
	private static void put(Integer out, int v) {
		if (out == null || out == Integer.valueOf(out.intValue())) {
			return;
		}
		try {
			Field value = Integer.class.getDeclaredField("value");
			value.setAccessible(true);
			value.setInt(out, v);
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new IllegalStateException("needs --add-opens java.base/java.lang=ALL-UNNAMED", e);
		}
	}

	private static String read(char[] buf, int len) {
		int n = 0;
		while (n < Math.min(len, buf.length) && buf[n] != 0) {
			n++;
		}
		return new String(buf, 0, n);
	}

	private static boolean write(String text, char[] buf, int len) {
		if (text.length() >= Math.min(len, buf.length)) {
			return fail(NET_ILLEGAL_PARAM, "buffer of " + len + " for " + text.length() + " chars");
		}
		text.getChars(0, text.length(), buf, 0);
		buf[text.length()] = 0;
		return true;
	}

	private static Object parse(String text) {
		try {
			Object json = new JSONTokener(text).nextValue();
			if (json instanceof JSONObject || json instanceof JSONArray) {
				return json;
			}
		} catch (Exception e) {
			// reported below
		}
		fail(NET_ILLEGAL_PARAM, "config text");
		return null;
	}

	private static void copy(Object from, Object to) {
		try {
			fromJson(toJson(from), to.getClass(), to);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object toJson(Object o) {
		try {
			if (o == null) {
				return JSONObject.NULL;
			}
			if (o instanceof byte[]) {
				byte[] b = (byte[]) o;
				int n = 0;
				while (n < b.length && b[n] != 0) {
					n++;
				}
				return new String(b, 0, n, StandardCharsets.UTF_8);
			}
			if (o.getClass().isArray()) {
				JSONArray a = new JSONArray();
				for (int i = 0; i < Array.getLength(o); i++) {
					a.put(toJson(Array.get(o, i)));
				}
				return a;
			}
			if (o instanceof Number || o instanceof Boolean || o instanceof String) {
				return o;
			}
			if (o instanceof Collection) {
				return toJson(((Collection<?>) o).toArray());
			}
			JSONObject j = new JSONObject();
			if (o instanceof Map) {
				for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
					j.put(String.valueOf(e.getKey()), toJson(e.getValue()));
				}
				return j;
			}
			for (Field f : o.getClass().getFields()) {
				if (!Modifier.isStatic(f.getModifiers())) {
					j.put(f.getName(), toJson(f.get(o)));
				}
			}
			return j;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** JSON objects as HashMaps, arrays as ArrayLists. */
	private static Object raw(Object json) throws Exception {
		if (json instanceof JSONObject) {
			HashMap<String, Object> map = new HashMap<>();
			for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext();) {
				String k = keys.next();
				map.put(k, raw(((JSONObject) json).get(k)));
			}
			return map;
		}
		if (json instanceof JSONArray) {
			ArrayList<Object> list = new ArrayList<>();
			for (int i = 0; i < ((JSONArray) json).length(); i++) {
				list.add(raw(((JSONArray) json).get(i)));
			}
			return list;
		}
		return json == JSONObject.NULL ? null : json;
	}

	/**
	 * The value of json as type. Structs, the caller's arrays and byte[] names are filled in place
	 * when into is given; other array fields take the text's length.
	 */
	private static Object fromJson(Object json, Class<?> type, Object into) throws Exception {
		if (json == JSONObject.NULL) {
			return null;
		}
		if (type == byte[].class) {
			byte[] text = ((String) json).getBytes(StandardCharsets.UTF_8);
			if (into == null) {
				return text;
			}
			byte[] b = (byte[]) into;
			java.util.Arrays.fill(b, (byte) 0);
			System.arraycopy(text, 0, b, 0, Math.min(text.length, b.length - 1));
			return b;
		}
		if (type.isArray()) {
			JSONArray a = (JSONArray) json;
			Class<?> item = type.getComponentType();
			Object arr = into != null ? into : Array.newInstance(item, a.length());
			for (int i = 0; i < Math.min(a.length(), Array.getLength(arr)); i++) {
				Array.set(arr, i, fromJson(a.get(i), item, item.isPrimitive() ? null : Array.get(arr, i)));
			}
			return arr;
		}
		if (type == int.class || type == Integer.class) {
			return ((Number) json).intValue();
		}
		if (type == long.class || type == Long.class) {
			return ((Number) json).longValue();
		}
		if (type == boolean.class || type == Boolean.class || type == String.class) {
			return json;
		}
		if (Map.class.isAssignableFrom(type) || List.class.isAssignableFrom(type)) {
			return raw(json);
		}
		Object obj = into != null ? into : type.getDeclaredConstructor().newInstance();
		JSONObject j = (JSONObject) json;
		for (Field f : type.getFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && j.has(f.getName())) {
				boolean resize = f.getType().isArray() && f.getType() != byte[].class;
				f.set(obj, fromJson(j.get(f.getName()), f.getType(), resize ? null : f.get(obj)));
			}
		}
		return obj;
	}
}
