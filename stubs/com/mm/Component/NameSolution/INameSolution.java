/*
 * Stand-in for the P2P name-solution library: T2uInit sets the P2P server (no traffic; P2P
 * devices are then reached by serial), and the pre-login service keeps the devices given to
 * addPreLoginDevice logged in through LoginManager, retrying every interval.
 */
package com.mm.Component.NameSolution;

import com.mm.Api.LoginParam;
import com.mm.Component.Login.LoginManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class INameSolution {
	private static INameSolution sInstance;
	private volatile boolean mT2uInited;
	private final Map<String, LoginParam> mPreLogin = new LinkedHashMap<>();
	private ScheduledExecutorService mService;

	private INameSolution() {
	}

	public static synchronized INameSolution instance() {
		if (sInstance == null) {
			sInstance = new INameSolution();
		}
		return sInstance;
	}

	/** false for an empty host or a bad port. */
	public boolean T2uInit(String host, int port, String key) {
		mT2uInited = host != null && host.length() > 0 && port > 0 && port < 65536;
		return mT2uInited;
	}

	public boolean isT2uInited() {
		return mT2uInited;
	}

	public synchronized void addPreLoginDevice(LoginParam param) {
		mPreLogin.put(param.deviceID, param);
	}

	public void deletePreLoginDevice(String deviceId) {
		synchronized (this) {
			mPreLogin.remove(deviceId);
		}
		LoginManager.instance().endPreLogin(deviceId);
	}

	/** Logs the listed devices in now and every intervalSeconds those that are not. */
	public synchronized void startPreLoginService(int intervalSeconds) {
		if (mService != null) {
			return;
		}
		mService = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "pre-login");
			t.setDaemon(true);
			return t;
		});
		mService.scheduleWithFixedDelay(this::preLoginAll, 0, intervalSeconds, TimeUnit.SECONDS);
	}

	/** Stops the service and gives back its logins. */
	public void stopPreLoginService() {
		List<String> ids;
		synchronized (this) {
			if (mService == null) {
				return;
			}
			mService.shutdownNow();
			mService = null;
			ids = new ArrayList<>(mPreLogin.keySet());
		}
		for (String id : ids) {
			LoginManager.instance().endPreLogin(id);
		}
	}

	private void preLoginAll() {
		List<LoginParam> params;
		synchronized (this) {
			params = new ArrayList<>(mPreLogin.values());
		}
		for (LoginParam p : params) {
			LoginManager.instance().preLogin(p);
		}
	}
}
