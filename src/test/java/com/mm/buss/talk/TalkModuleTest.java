/*
 * Starts a talk with a simulated device through the TalkModule singleton and waits on a three-slot
 * mailbox that its callback fills with result, index and error code. The test stops the talk after
 * the device goes offline, then expects a restart to fail at login with a connect error. Finally
 * it restores the device and the callback for other tests.
 */
package com.mm.buss.talk;

import static com.mm.buss.BussTestUtil.device;
import static org.junit.Assert.*;


import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SimDevices;
import com.mm.buss.BussTestUtil;
import com.mm.params.IN_StartTalkParam;
import com.mm.params.IN_StopTalkParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TalkModuleTest {
	private final Object[] mResult = new Object[3];

	@Test
	public void talkStartsAndEndsWithItsDevice() throws InterruptedException {
		TalkModule.instance().setCallback(new TalkModule.TalkCallBack() {
			@Override
			public void onStartTalkResult(int result, int index, int deviceId, TalkOutParam outParam) {
				mResult[1] = index;
				mResult[2] = outParam.errorCode;
				// Written last because await returns once slot 0 is set.
				mResult[0] = result;
			}

			@Override
			public void onStopTalkResult(int result) {
				mResult[0] = result;
			}
		});
		IN_StartTalkParam start = new IN_StartTalkParam();
		start.mIndex = 2;
		start.mLoginDevice = device("vto.localhost", "vto12345");
		TalkModule.instance().startTalk(start);
		assertArrayEquals(new Object[] { 0, 2, 0 }, BussTestUtil.await(mResult));
		// A running talk reports device id 0; after the stop it reports -1.
		assertEquals(0, TalkModule.instance().getDeviceId());

		SimDevices.setOnline("vto.localhost", false);
		TalkModule.instance().stopTalk(new IN_StopTalkParam());
		// Stopping still succeeds with the device offline; this callback fills only slot 0.
		assertEquals(0, BussTestUtil.await(mResult)[0]);
		assertEquals(-1, TalkModule.instance().getDeviceId());

		TalkModule.instance().startTalk(start);
		assertArrayEquals(new Object[] { TalkModule.RESULT_LOGIN_ERROR, 2, INetSDK.NET_ERROR_CONNECT },
				BussTestUtil.await(mResult));
		SimDevices.setOnline("vto.localhost", true);
		TalkModule.instance().setCallback(null);
	}
}
