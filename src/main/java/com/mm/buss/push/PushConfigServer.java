/*
 * Every public change is a read, edit and write of the whole config in update, and the boolean
 * wrappers map its 0 to true. getCaps reads a separate capability query into PushCaps. The results
 * of the read steps are ignored, so a failed read counts as an empty config with push off.
 */
package com.mm.buss.push;

import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_PushAlarm;
import com.mm.params.IN_PushAlarmStop;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Alarm-push subscriptions on a device, kept in its "MobilePushNotification" config (one entry
 * per registered phone) through CommonConfigServer. Synchronous: call on a worker thread with a
 * login handle.
 */
public class PushConfigServer {
	private static final String CFG_PUSH = "MobilePushNotification";
	private static final String CAPS_PUSH = "MobilePushNotification.getCaps";
	private static PushConfigServer mManager = null;

	/** The push config text: whether push is on and the subscriptions. */
	public static class PushConfig {
		public boolean bEnable;
		/**
		 * Starts empty rather than null, so update can loop over it when no entries were read.
		 */
		public IN_PushAlarm[] subscribers = new IN_PushAlarm[0];
	}

	/** The device's push capabilities (system info CAPS_PUSH); a device that has none supports none. */
	public static class PushCaps {
		public boolean bSupportNotification;
		public boolean bSupportEnable;
		public boolean bSupportDelNotification;
		public boolean bIntegratedPush;
	}

	public static synchronized PushConfigServer instance() {
		if (mManager == null) {
			mManager = new PushConfigServer();
		}
		return mManager;
	}

	/** [0] notifications can be added, [1] push can be switched on, [2] notifications deleted, [3] integrated push. */
	public boolean[] getCaps(long loginHandle) {
		IN_GetNewDevConfig in = new IN_GetNewDevConfig();
		in.nStrCommand = CAPS_PUSH;
		in.nChannelID = -1;
		OUT_GetNewDevConfig out = new OUT_GetNewDevConfig();
		PushCaps caps = new PushCaps();
		out.outData = caps;
		// The query's result is ignored: when it fails, every flag stays false and the device
		// counts as supporting nothing.
		CommonConfigServer.instance().queryNewSystemInfo(loginHandle, in, out);
		return new boolean[] { caps.bSupportNotification, caps.bSupportEnable, caps.bSupportDelNotification,
				caps.bIntegratedPush };
	}

	/** Subscribes the phone (or, with an empty push list, unsubscribes it). 0 ok, else an error code. */
	public int startPushAlarm(long loginHandle, IN_PushAlarm inParam) {
		// A register id with an empty push list is removed rather than stored empty. For example,
		// id X with no alarms deletes X's entry.
		return update(loginHandle, inParam.strRegisterId, inParam.mapPushList.isEmpty() ? null : inParam, null);
	}

	public boolean startNewPushAlarm(long loginHandle, IN_PushAlarm inParam) {
		return startPushAlarm(loginHandle, inParam) == 0;
	}

	public boolean enablePush(long loginHandle, boolean enable) {
		// A null register id keeps every subscriber, so only the switch changes.
		return update(loginHandle, null, null, enable) == 0;
	}

	public boolean addNotification(long loginHandle, IN_PushAlarm inParam) {
		return update(loginHandle, inParam.strRegisterId, inParam, null) == 0;
	}

	public boolean delNotification(long loginHandle, IN_PushAlarm inParam) {
		// No entry is given, so the id's entry is removed and nothing is added.
		return update(loginHandle, inParam.strRegisterId, null, null) == 0;
	}

	/** Unsubscribes the phone. 0 ok, else an error code. */
	public int stopPushAlarm(long loginHandle, IN_PushAlarmStop inParam) {
		return update(loginHandle, inParam.strRegisterID, null, null);
	}

	/**
	 * Reads the push config (a device without one starts empty), replaces the entry of registerId
	 * by entry (none: removes it), sets the switch when enable is given, and writes it back.
	 */
	private int update(long loginHandle, String registerId, IN_PushAlarm entry, Boolean enable) {
		PushConfig config = new PushConfig();
		IN_GetNewDevConfig getIn = new IN_GetNewDevConfig();
		getIn.nStrCommand = CFG_PUSH;
		getIn.nChannelID = -1;
		OUT_GetNewDevConfig getOut = new OUT_GetNewDevConfig();
		getOut.outData = config;
		// Its boolean is ignored. On failure, config stays as constructed, empty and with bEnable
		// false, and that is what gets written back.
		CommonConfigServer.instance().getNewDevConfig(loginHandle, getIn, getOut);

		List<IN_PushAlarm> subscribers = new ArrayList<IN_PushAlarm>();
		for (IN_PushAlarm s : config.subscribers) {
			// Drops every entry with this id, duplicates too, so the result holds at most one
			// entry for it.
			if (registerId == null || !registerId.equals(s.strRegisterId)) {
				subscribers.add(s);
			}
		}
		if (entry != null) {
			// The new entry goes last: with A and B stored, updating A yields B, A'.
			subscribers.add(entry);
		}
		config.subscribers = subscribers.toArray(new IN_PushAlarm[subscribers.size()]);
		if (enable != null) {
			// null leaves the switch as it was read; true or false overwrites it.
			config.bEnable = enable;
		}

		IN_SetNewDevConfig setIn = new IN_SetNewDevConfig();
		setIn.nCommand = CFG_PUSH;
		setIn.nCommandObject = config;
		setIn.nChannelID = -1;
		OUT_SetNewDevConfig setOut = new OUT_SetNewDevConfig();
		// 0 on success, else the device's error code from the set.
		return CommonConfigServer.instance().setNewDevConfig(loginHandle, setIn, setOut) ? 0 : setOut.nErrorCode;
	}
}
