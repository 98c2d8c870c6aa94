/*
 * Stand-in for the native device SDK: the simulated devices, read once from devices.json on the
 * class path (stubs/devices.json). What INetSDK writes (passwords, alarm-output states, config
 * texts, PTZ moves and presets) lives for the process. setOnline lets a device drop off and come back; hangUp ends a
 * station's talks at once.
 */
package com.company.NetSDK;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

public final class SimDevices {

	static final class Dev {
		final JSONObject s;
		String password;
		final int[] alarmOutStates;
		final Map<String, String> configs = new HashMap<>();
		final Map<Integer, String> ptz = new HashMap<>();
		boolean online = true;

		Dev(JSONObject s) {
			this.s = s;
			password = s.optString("password");
			alarmOutStates = new int[s.optInt("alarmOut")];
		}

		int channels() {
			return s.optInt("channels");
		}
	}

	private static List<Dev> sDevices;
	private static JSONArray sAccounts;

	private SimDevices() {
	}

	/** Takes the device listed under this address or serial off line (its logins drop) or back. */
	public static void setOnline(String addressOrSerial, boolean online) {
		Dev d;
		synchronized (INetSDK.class) {
			d = find(addressOrSerial, -1, addressOrSerial);
			if (d == null) {
				return;
			}
			d.online = online;
		}
		if (!online) {
			INetSDK.drop(d);
		}
	}

	/** The door station listed under this address or serial hangs up its talks now, as after its talkSeconds. */
	public static void hangUp(String addressOrSerial) {
		Dev d;
		synchronized (INetSDK.class) {
			d = find(addressOrSerial, -1, addressOrSerial);
		}
		if (d != null) {
			INetSDK.hangUp(d);
		}
	}

	/** What a channel's PTZ does: "move <command>" while one runs, "preset <n>" once it went there, else null. */
	public static String ptz(String addressOrSerial, int channel) {
		synchronized (INetSDK.class) {
			Dev d = find(addressOrSerial, -1, addressOrSerial);
			return d == null ? null : d.ptz.get(channel);
		}
	}

	static synchronized List<Dev> devices() {
		if (sDevices == null) {
			try (InputStream in = SimDevices.class.getClassLoader().getResourceAsStream("devices.json")) {
				JSONObject root = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
				sDevices = new ArrayList<>();
				JSONArray list = root.getJSONArray("devices");
				for (int i = 0; i < list.length(); i++) {
					sDevices.add(new Dev(list.getJSONObject(i)));
				}
				sAccounts = root.getJSONArray("cloudAccounts");
			} catch (Exception e) {
				throw new IllegalStateException("devices.json", e);
			}
		}
		return sDevices;
	}

	static JSONArray accounts() {
		devices();
		return sAccounts;
	}

	/** By address and port (port -1: any), else by serial. */
	static Dev find(String address, int port, String serial) {
		for (Dev d : devices()) {
			boolean byAddress = address != null && address.length() > 0
					&& address.equalsIgnoreCase(d.s.optString("address"))
					&& (port < 0 || port == d.s.optInt("port"));
			if (byAddress || (serial != null && serial.equals(d.s.optString("serial")))) {
				return d;
			}
		}
		return null;
	}

	/** Recorded spans [start, end) in epoch seconds within [from, to), cut off at now. */
	static List<long[]> records(Dev d, long from, long to) {
		List<long[]> out = new ArrayList<>();
		to = Math.min(to, System.currentTimeMillis() / 1000);
		JSONObject days = d.s.optJSONObject("records");
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(from * 1000);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		while (days != null && c.getTimeInMillis() / 1000 < to) {
			long day = c.getTimeInMillis() / 1000;
			String key = String.format(Locale.US, "%tF", c);
			JSONArray spans = days.has(key) ? days.optJSONArray(key) : days.optJSONArray("*");
			for (int i = 0; spans != null && i < spans.length(); i++) {
				String[] se = spans.optString(i).split("-");
				long s = Math.max(from, day + secondOfDay(se[0]));
				long e = Math.min(to, day + secondOfDay(se[1]));
				if (s < e) {
					out.add(new long[] {s, e});
				}
			}
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return out;
	}

	private static int secondOfDay(String hms) {
		String[] p = hms.split(":");
		return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
	}

	/** The config a device starts with for this command and channel, or null if it has none. */
	static Object defaultConfig(Dev d, String cmd, int channel) {
		boolean chn = channel >= 0 && channel < d.channels();
		if ("AlarmOut".equals(cmd) && channel == -1) {
			CFG_ALARMOUT_INFO[] outs = new CFG_ALARMOUT_INFO[d.alarmOutStates.length];
			for (int i = 0; i < outs.length; i++) {
				outs[i] = new CFG_ALARMOUT_INFO();
				outs[i].nChannelID = i;
				byte[] name = ("AlarmOut" + (i + 1)).getBytes(StandardCharsets.UTF_8);
				System.arraycopy(name, 0, outs[i].szChnName, 0, name.length);
			}
			return outs;
		}
		if ("VideoColor".equals(cmd) && chn) {
			AV_CFG_VideoColor color = new AV_CFG_VideoColor();
			color.nBrightness = color.nContrast = color.nHue = color.nSaturation = 50;
			return color;
		}
		if ("Lighting".equals(cmd) && chn) {
			CFG_LIGHTING_INFO light = new CFG_LIGHTING_INFO();
			light.nBrightness = 50;
			return light;
		}
		if ("Encode".equals(cmd) && chn) {
			JSONArray sizes = d.s.optJSONArray("resolutions");
			CFG_ENCODE_INFO enc = new CFG_ENCODE_INFO();
			enc.nChannelID = channel;
			format(enc.stuMainStream, sizes.optJSONArray(0), 25, 4096);
			format(enc.stuExtraStream, sizes.optJSONArray(sizes.length() - 1), 15, 512);
			return enc;
		}
		return null;
	}

	private static void format(CFG_ENCODE_INFO.VideoFormat f, JSONArray size, int fps, int kbps) {
		f.emCompression = 7;
		f.nWidth = size.optInt(0);
		f.nHeight = size.optInt(1);
		f.nFrameRate = fps;
		f.nIFrameInterval = fps * 2;
		f.nBitRate = kbps;
	}

	static NET_STREAM_CFG_CAPS encodeCaps(Dev d) {
		NET_STREAM_CFG_CAPS caps = new NET_STREAM_CFG_CAPS();
		caps.dwEncodeModeMask = (1 << 7) | (1 << 8);
		caps.nFPSMax = 25;
		JSONArray sizes = d.s.optJSONArray("resolutions");
		caps.nResolutionTypeNum = sizes.length();
		caps.stuResolutionTypes = new NET_STREAM_CFG_CAPS.Size[sizes.length()];
		for (int i = 0; i < sizes.length(); i++) {
			caps.stuResolutionTypes[i] = new NET_STREAM_CFG_CAPS.Size();
			caps.stuResolutionTypes[i].snWidth = sizes.optJSONArray(i).optInt(0);
			caps.stuResolutionTypes[i].snHight = sizes.optJSONArray(i).optInt(1);
		}
		return caps;
	}

	static CFG_CAP_ALARM_INFO alarmCaps(Dev d) {
		CFG_CAP_ALARM_INFO caps = new CFG_CAP_ALARM_INFO();
		caps.nAlarmInCount = d.s.optInt("alarmIn");
		caps.nAlarmOutCount = d.alarmOutStates.length;
		return caps;
	}
}
