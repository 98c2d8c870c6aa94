/*
 * Reuses the CCTV form and its SaveTask, replacing only the steps that make, store and report the
 * device. A station is therefore logged in and counted the same way as a CCTV device.
 */
package com.mm.android.direct.door;

import android.content.Intent;

import com.mm.Api.LoginParam;
import com.mm.android.direct.devicemanager.DeviceDetailActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;

/**
 * The device form for a door station, stored as a door device (type 1). Extras as for the CCTV
 * form, plus "deviceType" of a new station (0 P2P by serial number, 3 by address). A new station
 * returns 100 with its id in "gIds" (the preview plays it), an edited one RESULT_OK.
 */
public class DoorDeviceDetailActivity extends DeviceDetailActivity {
	private static final int RESULT_PLAY = 100;

	@Override
	protected Device newDevice() {
		DoorDevice device = new DoorDevice();
		device.setDeviceType(getIntent().getIntExtra("deviceType", LoginParam.LOGIN_TYPE_IP));
		return device;
	}

	/** A station without channels sends no video. */
	@Override
	protected void insert() {
		((DoorDevice) mDevice).setSoundOnly(mDevice.getChannelCount() == 0 ? 1 : 0);
		DeviceManager.instance().insertDevice(mDevice, getString(R.string.remote_chn_num));
	}

	@Override
	protected void onSaved() {
		// Only an edit keeps the parent's RESULT_OK with "id"; both a new station and a missing
		// type take the play result.
		if ("edit".equals(getIntent().getStringExtra("type"))) {
			super.onSaved();
		} else {
			setResult(RESULT_PLAY, new Intent().putExtra("gIds", mDevice.getId()));
		}
	}
}
