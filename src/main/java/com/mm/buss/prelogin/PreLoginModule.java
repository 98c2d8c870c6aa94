/*
 * Walks the stored devices of both types and registers the P2P ones with INameSolution's pre-login
 * list. It uses the same LoginParam that the shared logins use.
 */
package com.mm.buss.prelogin;

import com.mm.Api.LoginParam;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

/**
 * Chooses the devices the P2P pre-login service keeps logged in: every stored P2P device (CCTV
 * and door), since a P2P connection is slow to set up.
 */
public class PreLoginModule {
	private static PreLoginModule mManager = null;

	public static PreLoginModule instance() {
		if (mManager == null) {
			mManager = new PreLoginModule();
		}
		return mManager;
	}

	public void setPreLoginDevice() {
		// Types 0 and 1 are CCTV and door devices; a device stored under any other type is
		// skipped.
		for (int type = 0; type <= 1; type++) {
			for (Device device : DeviceManager.instance().getAllDevice(type)) {
				LoginParam param = LoginModule.instance().getLoginParam(device);
				if (param.loginType == LoginParam.LOGIN_TYPE_P2P) {
					INameSolution.instance().addPreLoginDevice(param);
				}
			}
		}
	}
}
