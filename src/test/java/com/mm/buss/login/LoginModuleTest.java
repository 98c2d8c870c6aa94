/*
 * Logs in through LoginModule against simulated devices. One test queries an account that fills a
 * device list and then logs in to each listed device. The other checks that a login state listener
 * hears one disconnect when a device goes offline and comes back.
 */
package com.mm.buss.login;

import static org.junit.Assert.*;


import com.company.NetSDK.SimDevices;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.buss.BussTestUtil;
import com.mm.db.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginModuleTest {

	@Test
	public void cloudAccountDevicesLogIn() {
		List<Device> devices = new ArrayList<Device>();
		// A wrong password returns 2 and adds nothing to the list, while success returns 0; only
		// the second call fills devices.
		assertEquals(2, LoginModule.instance().getDeviceListByAccount("cloud@localhost", "wrong", 0, devices));
		assertEquals(0, LoginModule.instance().getDeviceListByAccount("cloud@localhost", "cloud123", 0, devices));
		assertEquals(2, devices.size());

		// The name-solution service is set up before the account's devices are logged in.
		INameSolution.instance().T2uInit("p2p.localhost", 1250, "key");
		for (Device device : devices) {
			LoginHandle login = LoginModule.instance().getLoginHandle(device);
			// The device name is the failure message, so a failure shows which device could not
			// log in.
			assertNotEquals(device.getDeviceName(), 0, login.handle);
			LoginManager.instance().release(login.deviceId);
		}
	}

	@Test
	public void listenersHearOfDroppedLogin() {
		final List<String> heard = new ArrayList<String>();
		ILoginStateChangeListener listener = new ILoginStateChangeListener() {
			@Override
			public void onDisconnect(String devIp, int devPort, String deviceId) {
				heard.add(devIp + " " + deviceId);
			}

			@Override
			public void onBeforeLogout(String deviceId) {
			}
		};
		LoginModule.instance().attachLoginStateChangeListener(listener);
		assertNotEquals(0, LoginModule.instance().getLoginHandle(BussTestUtil.device("vto.localhost", "vto12345")).handle);
		SimDevices.setOnline("vto.localhost", false);
		// The drop and return produce exactly one onDisconnect, reported with device id "0".
		SimDevices.setOnline("vto.localhost", true);
		// Detached before the assertion, so the singleton module stops calling a listener from
		// this test.
		LoginModule.instance().detachLoginStateChangeListener(listener);
		assertEquals("[vto.localhost 0]", heard.toString());
	}
}
