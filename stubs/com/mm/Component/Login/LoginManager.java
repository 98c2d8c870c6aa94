/*
 * Stand-in for the player SDK's login component: one device login shared per device id, counted
 * by reference, made through INetSDK.LoginEx (P2P logins need INameSolution.T2uInit first). A
 * login that drops is forgotten and reported to the DisconnectListener.
 */
package com.mm.Component.Login;

import com.company.NetSDK.INetSDK;
import com.mm.Api.LoginParam;
import com.mm.Component.NameSolution.INameSolution;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LoginManager {

	public interface DisconnectListener {
		void onDisconnect(String ip, int port, String deviceId);
	}

	private static LoginManager sInstance;
	private final Map<String, Entry> mLogins = new HashMap<>();
	private volatile DisconnectListener mListener;

	private static class Entry {
		long handle;
		int refs;
		boolean preLogin;
	}

	private LoginManager() {
	}

	public static synchronized LoginManager instance() {
		if (sInstance == null) {
			sInstance = new LoginManager();
			INetSDK.Init(sInstance::onDisConnect);
		}
		return sInstance;
	}

	public void setDisconnectListener(DisconnectListener listener) {
		mListener = listener;
	}

	/**
	 * The device's login, made now or shared, with one more reference that the caller gives back
	 * with release(deviceID). On failure handle is 0, errorCode says why and no reference is held.
	 */
	public synchronized LoginHandle login(LoginParam param) {
		LoginHandle h = new LoginHandle();
		h.deviceId = param.deviceID;
		Entry e = mLogins.get(param.deviceID);
		if (e == null) {
			long handle;
			if (param.loginType == LoginParam.LOGIN_TYPE_P2P && !INameSolution.instance().isT2uInited()) {
				handle = 0;
				h.errorCode = INetSDK.NET_ERROR_CONNECT;
			} else {
				boolean p2p = param.loginType == LoginParam.LOGIN_TYPE_P2P;
				handle = INetSDK.LoginEx(p2p ? null : param.address, param.port, param.user,
						param.password, param.serial, null);
				h.errorCode = handle == 0 ? INetSDK.GetLastError() : 0;
			}
			if (handle == 0) {
				return h;
			}
			e = new Entry();
			e.handle = handle;
			mLogins.put(param.deviceID, e);
		}
		e.refs++;
		h.handle = e.handle;
		return h;
	}

	/** Gives back one reference; the last one logs out. */
	public synchronized void release(String deviceId) {
		Entry e = mLogins.get(deviceId);
		if (e != null && --e.refs <= 0) {
			mLogins.remove(deviceId);
			INetSDK.Logout(e.handle);
		}
	}

	/** Logs the device out whoever holds it (password changed, device deleted). */
	public synchronized void logout(String deviceId) {
		Entry e = mLogins.remove(deviceId);
		if (e != null) {
			INetSDK.Logout(e.handle);
		}
	}

	public synchronized void logoutAll() {
		for (Entry e : mLogins.values()) {
			INetSDK.Logout(e.handle);
		}
		mLogins.clear();
	}

	/** Holds one reference for the pre-login service until endPreLogin; false if login failed. */
	public synchronized boolean preLogin(LoginParam param) {
		Entry e = mLogins.get(param.deviceID);
		if (e != null && e.preLogin) {
			return true;
		}
		if (login(param).handle == 0) {
			return false;
		}
		mLogins.get(param.deviceID).preLogin = true;
		return true;
	}

	public synchronized void endPreLogin(String deviceId) {
		Entry e = mLogins.get(deviceId);
		if (e != null && e.preLogin) {
			e.preLogin = false;
			release(deviceId);
		}
	}

	private void onDisConnect(long handle, String ip, int port) {
		String deviceId = null;
		synchronized (this) {
			Iterator<Map.Entry<String, Entry>> it = mLogins.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Entry> e = it.next();
				if (e.getValue().handle == handle) {
					deviceId = e.getKey();
					it.remove();
				}
			}
		}
		DisconnectListener listener = mListener;
		if (deviceId != null && listener != null) {
			listener.onDisconnect(ip, port, deviceId);
		}
	}
}
