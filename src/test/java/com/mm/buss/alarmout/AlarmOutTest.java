/*
 * Both tests use mResult as a mailbox filled by task or module callbacks and read through
 * BussTestUtil.await. The config test reads the two outputs, changes the mode of the second with
 * SetAlarmOutTask and re-queries to see that the device kept it. It then expects a wrong password
 * to fail the query with a null payload. The state test flips the IPC's single output and reads it
 * back, then expects a device on an unreachable port to fail with a connect error.
 */
package com.mm.buss.alarmout;

import static com.mm.buss.BussTestUtil.device;
import static org.junit.Assert.*;


import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.CFG_ALARMOUT_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.buss.BussTestUtil;
import com.mm.db.Device;
import com.mm.logic.utility.StringUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Alarm outputs of the simulated devices: the config (modes, names) and the on/off states. */
@RunWith(RobolectricTestRunner.class)
public class AlarmOutTest {
	/**
	 * Slot 0 holds the result code and slot 1 the payload.
	 */
	private final Object[] mResult = new Object[2];

	private Object[] await() throws InterruptedException {
		return BussTestUtil.await(mResult);
	}

	private CFG_ALARMOUT_INFO[] query(Device nvr) throws InterruptedException {
		new QueryAlarmOutTask(nvr, (result, deviceId, info) -> {
			mResult[1] = info;
			// Stored last, because await returns as soon as slot 0 is non-null.
			mResult[0] = result;
		}).execute();
		Object[] r = await();
		assertEquals(0, r[0]);
		return (CFG_ALARMOUT_INFO[]) r[1];
	}

	@Test
	public void configReadAndWrite() throws InterruptedException {
		Device nvr = device("localhost", "admin123");
		CFG_ALARMOUT_INFO[] info = query(nvr);
		assertEquals(2, info.length);
		assertEquals("AlarmOut2", StringUtility.byteArray2String(info[1].szChnName));

		int oldMode = info[1].nOutputMode;
		// Steps the mode round 0, 1, 2, so the new mode always differs from an old mode in that
		// range; for example, 2 becomes 0.
		int newMode = (oldMode + 1) % 3;
		info[1].nOutputMode = newMode;
		List<CFG_ALARMOUT_INFO> list = Arrays.asList(info);
		// The task echoes position 1 and both modes back to its callback, which the assertion
		// below checks.
		new SetAlarmOutTask(nvr, list, 1, oldMode, newMode, (result, position, o, n) -> {
			mResult[1] = new int[] { position, o, n };
			mResult[0] = result;
		}).execute();
		Object[] r = await();
		assertEquals(0, r[0]);
		assertArrayEquals(new int[] { 1, oldMode, newMode }, (int[]) r[1]);
		// A fresh query shows the change reached the device, not just the local array.
		assertEquals(newMode, query(nvr)[1].nOutputMode);

		new QueryAlarmOutTask(device("localhost", "wrong"), (result, deviceId, none) -> {
			mResult[1] = none;
			mResult[0] = result;
		}).execute();
		r = await();
		assertEquals(INetSDK.NET_LOGIN_ERROR_PASSWORD, r[0]);
		assertNull(r[1]);
	}

	@Test
	public void statesQueryAndSwitch() throws InterruptedException {
		Device ipc = device("ipc.localhost", "ipc12345");
		AlarmOutModule.instance().setCallback(new AlarmOutModule.AlarmOutCallBack() {
			@Override
			public void onQueryStates(int nErrorCode, ALARM_CONTROL[] states) {
				mResult[1] = states;
				mResult[0] = nErrorCode;
			}

			@Override
			public void onIOContril(int nErrorCode, ALARM_CONTROL[] alarm) {
				mResult[1] = alarm;
				mResult[0] = nErrorCode;
			}
		});
		AlarmOutModule.instance().queryStates(ipc);
		Object[] r = await();
		assertEquals(0, r[0]);
		ALARM_CONTROL[] states = (ALARM_CONTROL[]) r[1];
		assertEquals(1, states.length);
		// One minus the state turns 0 into 1 and 1 into 0.
		int on = 1 - states[0].state;

		states[0].state = on;
		AlarmOutModule.instance().ioControl(ipc, states);
		assertEquals(0, await()[0]);
		AlarmOutModule.instance().queryStates(ipc);
		assertEquals(on, ((ALARM_CONTROL[]) await()[1])[0].state);

		Device offline = device("ipc.localhost", "ipc12345");
		// Nothing answers on port 1, so ioControl on this device fails with NET_ERROR_CONNECT.
		offline.setPort(1);
		AlarmOutModule.instance().ioControl(offline, states);
		assertEquals(INetSDK.NET_ERROR_CONNECT, await()[0]);
		// The module is a singleton; dropping the callback stops later tests from writing into
		// this mResult.
		AlarmOutModule.instance().setCallback(null);
	}
}
