/*
 * Wraps LoginManager and INetSDK for the rest of the app. It turns a stored Device into a
 * LoginParam, takes and ends shared logins, makes one-off logins for device info and reads
 * cloud-account device lists. LoginManager's disconnect hook is set once in the constructor and
 * fanned out to the attached listeners. logOut warns the listeners before the login ends, so they
 * can drop handles that depend on it.
 */
package com.mm.buss.login;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CLOUD_DEVICE_INFO;
import com.company.NetSDK.NET_DEVICEINFO;
import com.mm.Api.LoginParam;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.db.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Device logins through LoginManager, shared per device id (the device's id as text). Listeners
 * hear of logins that drop.
 */
public class LoginModule {
	private static LoginModule sInstance;
	/**
	 * Copy-on-write, so the SDK thread can walk the list while listeners attach or detach on other
	 * threads.
	 */
	private final List<ILoginStateChangeListener> mListeners = new CopyOnWriteArrayList<ILoginStateChangeListener>();

	private LoginModule() {
		// Only the singleton registers, so every drop reaches the listeners through this one hook.
		LoginManager.instance().setDisconnectListener(new LoginManager.DisconnectListener() {
			@Override
			public void onDisconnect(String ip, int port, String deviceId) {
				for (ILoginStateChangeListener l : mListeners) {
					l.onDisconnect(ip, port, deviceId);
				}
			}
		});
	}

	public static synchronized LoginModule instance() {
		if (sInstance == null) {
			sInstance = new LoginModule();
		}
		return sInstance;
	}

	public void attachLoginStateChangeListener(ILoginStateChangeListener listener) {
		// Attaching the same listener twice keeps one entry, so it is not told twice.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void detachLoginStateChangeListener(ILoginStateChangeListener listener) {
		mListeners.remove(listener);
	}

	/** A new LoginParam for the device: by serial (uid) for P2P devices (deviceType 0), else by address and port. */
	public LoginParam getLoginParam(Device device) {
		LoginParam param = new LoginParam();
		param.deviceID = String.valueOf(device.getId());
		param.address = device.getIp();
		param.port = device.getPort();
		param.user = device.getUserName();
		param.password = device.getPassWord();
		param.serial = device.getUid();
		// Any deviceType other than the P2P value, 3 included, logs in by address and port.
		param.loginType = device.getDeviceType() == LoginParam.LOGIN_TYPE_P2P ? LoginParam.LOGIN_TYPE_P2P
				: LoginParam.LOGIN_TYPE_IP;
		return param;
	}

	/**
	 * Blocks while logging in; call off the UI thread. handle 0: failed, errorCode says why.
	 * Otherwise give the login back with LoginManager.instance().release(deviceId).
	 */
	public LoginHandle getLoginHandle(Device device) {
		return LoginManager.instance().login(getLoginParam(device));
	}

	/**
	 * Logs in once, apart from the shared logins, to read the device's sizes into info (blocks).
	 * Returns 0 or the INetSDK error code.
	 */
	public int getDeviceInfo(Device device, NET_DEVICEINFO info) {
		long handle = INetSDK.LoginEx(device.getIp(), device.getPort(), device.getUserName(), device.getPassWord(),
				device.getUid(), info);
		if (handle == 0) {
			return INetSDK.GetLastError();
		}
		// The handle is only needed for what LoginEx wrote into info, so it is logged out at once;
		// info keeps the values.
		INetSDK.Logout(handle);
		return 0;
	}

	/** Ends the device's login, whoever holds it (password changed, device gone or dropped). */
	public void logOut(int deviceId) {
		String id = String.valueOf(deviceId);
		for (ILoginStateChangeListener l : mListeners) {
			l.onBeforeLogout(id);
		}
		LoginManager.instance().logout(id);
	}

	public void logOutAll() {
		LoginManager.instance().logoutAll();
	}

	/**
	 * Fills devices with the devices of a cloud account (blocks). Returns 0 ok, 1 the account has
	 * none, 2 wrong account or password, -1 no answer (timeout or no connection).
	 */
	public int getDeviceListByAccount(String userName, String password, int type, List<Device> devices) {
		List<NET_CLOUD_DEVICE_INFO> infos = new ArrayList<NET_CLOUD_DEVICE_INFO>();
		if (!INetSDK.QueryDevListByAccount(userName, password, type, infos)) {
			int error = INetSDK.GetLastError();
			// Only a user or password error gives 2; every other failure, timeout included, gives
			// -1.
			return error == INetSDK.NET_LOGIN_ERROR_USER || error == INetSDK.NET_LOGIN_ERROR_PASSWORD ? 2 : -1;
		}
		for (NET_CLOUD_DEVICE_INFO info : infos) {
			Device device = new Device();
			device.setDeviceName(info.szName);
			device.setIp(info.szAddress);
			device.setPort(info.nPort);
			device.setUserName(info.szUser);
			device.setPassWord(info.szPassword);
			device.setUid(info.szSerial);
			// A cloud entry with no address can only be reached by serial, so it becomes a P2P
			// device.
			device.setDeviceType(info.szAddress == null || info.szAddress.isEmpty() ? LoginParam.LOGIN_TYPE_P2P
					: LoginParam.LOGIN_TYPE_IP);
			device.setChannelCount(info.nChannelCount);
			device.setAlarmOutCount(info.nAlarmOutCount);
			devices.add(device);
		}
		// Tested on the whole list, so entries the caller already put in it give 0 even when the
		// account had none. An account with 3 devices adds 3 and returns 0.
		return devices.isEmpty() ? 1 : 0;
	}
}
