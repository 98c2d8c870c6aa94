/*
 * Logs in to the simulated NVR before each test, releases that login afterwards, and calls
 * CommonConfigServer with the returned handle. One test reads the encode caps and turns them into
 * a resolution list. It then writes and reads back the video colour of channel 2 and checks the
 * error codes for channel 9. The other test checks the IO count and a user's rights, including a
 * call made with handle 0.
 */
package com.mm.buss.commonconfig;

import static org.junit.Assert.*;


import com.company.NetSDK.AV_CFG_VideoColor;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_STREAM_CFG_CAPS;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.BussTestUtil;
import com.mm.buss.encode.LocalConfigCapUtil;
import com.mm.buss.login.LoginModule;
import com.mm.params.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** CommonConfigServer on a login to the simulated NVR. */
@RunWith(RobolectricTestRunner.class)
public class CommonConfigServerTest {
	private final CommonConfigServer mServer = CommonConfigServer.instance();
	private LoginHandle mLogin;

	@Before
	public void login() {
		mLogin = LoginModule.instance().getLoginHandle(BussTestUtil.device("localhost", "admin123"));
		// A handle of 0 is what a failed login leaves; the last check of ioCountAndRights shows
		// that handle 0 gives NET_INVALID_HANDLE.
		assertNotEquals(0, mLogin.handle);
	}

	@After
	public void release() {
		// LoginManager is a singleton, so releasing by device id keeps one test's login from
		// carrying into the next.
		LoginManager.instance().release(mLogin.deviceId);
	}

	@Test
	public void configReadAndWrite() {
		IN_GetDevConfig capsIn = new IN_GetDevConfig();
		capsIn.nCommand = INetSDK.NET_DEV_ENCODE_CAPS;
		OUT_GetDevConfig capsOut = new OUT_GetDevConfig();
		NET_STREAM_CFG_CAPS caps = new NET_STREAM_CFG_CAPS();
		// The server fills the caller's outData object, so caps is read after the call.
		capsOut.outData = caps;
		assertTrue(mServer.getDevConfig(mLogin.handle, capsIn, capsOut));
		assertEquals(Arrays.asList("1080", "720", "D1", "CIF"), LocalConfigCapUtil.getF6Resolution(7, caps));

		AV_CFG_VideoColor color = new AV_CFG_VideoColor();
		color.nBrightness = 70;
		color.nContrast = 30;
		IN_SetNewDevConfig setIn = new IN_SetNewDevConfig();
		setIn.nCommand = "VideoColor";
		setIn.nChannelID = 2;
		setIn.nCommandObject = color;
		assertTrue(mServer.setNewDevConfig(mLogin.handle, setIn, new OUT_SetNewDevConfig()));

		IN_GetNewDevConfig getIn = new IN_GetNewDevConfig();
		getIn.nStrCommand = "VideoColor";
		getIn.nChannelID = 2;
		OUT_GetNewDevConfig getOut = new OUT_GetNewDevConfig();
		AV_CFG_VideoColor read = new AV_CFG_VideoColor();
		// As with caps, the call fills read itself.
		getOut.outData = read;
		assertTrue(mServer.getNewDevConfig(mLogin.handle, getIn, getOut));
		assertEquals(70, read.nBrightness);
		assertEquals(30, read.nContrast);

		// On channel 9 the read reports NET_UNSUPPORTED while the write reports NET_ILLEGAL_PARAM,
		// so each direction is checked with its own code.
		getIn.nChannelID = 9;
		assertFalse(mServer.getNewDevConfig(mLogin.handle, getIn, getOut));
		assertEquals(INetSDK.NET_UNSUPPORTED, getOut.nErrorCode);
		setIn.nChannelID = 9;
		// A fresh out object ensures the code checked is the one this call set.
		OUT_SetNewDevConfig setOut = new OUT_SetNewDevConfig();
		assertFalse(mServer.setNewDevConfig(mLogin.handle, setIn, setOut));
		assertEquals(INetSDK.NET_ILLEGAL_PARAM, setOut.nErrorCode);
	}

	@Test
	public void ioCountAndRights() {
		IN_QueryIOControlState ioIn = new IN_QueryIOControlState();
		ioIn.nEmType = 2;
		OUT_QueryIOControl ioOut = new OUT_QueryIOControl();
		assertTrue(mServer.queryIOStatus(mLogin.handle, ioIn, ioOut));
		assertEquals(2, ioOut.nIOCount);

		IN_QueryRights in = new IN_QueryRights();
		// The boolean return only says the query ran. nHasRight carries the answer and is
		// overwritten by each call on the same out object.
		OUT_QueryRights out = new OUT_QueryRights();
		in.nUserName = "admin";
		in.right = 8;
		assertTrue(mServer.queryRights(mLogin.handle, in, out));
		assertTrue(out.nHasRight);
		in.right = 9;
		assertTrue(mServer.queryRights(mLogin.handle, in, out));
		assertFalse(out.nHasRight);
		// Admin holds right 8 but not right 9, and guest lacks right 1.
		in.nUserName = "guest";
		in.right = 1;
		assertTrue(mServer.queryRights(mLogin.handle, in, out));
		assertFalse(out.nHasRight);

		assertFalse(mServer.queryRights(0, in, out));
		assertEquals(INetSDK.NET_INVALID_HANDLE, out.nErrorCode);
	}
}
