/*
 * Builds or loads a Device in onCreate, copies the form into it in save, and hands it to SaveTask,
 * which logs in on a worker thread before anything is stored. newDevice, insert and onSaved are
 * the steps a subclass replaces to store another kind of device. mDevice is shared with the
 * subclass and with the task.
 */
package com.mm.android.direct.devicemanager;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.NET_DEVICEINFO;
import com.mm.Api.LoginParam;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

/**
 * Form for a CCTV device's name, address (the serial number for a P2P device), port, user and
 * password. Extras: "type" "add" or "edit", and for edit "id" and "name". Saving logs in to learn
 * the channel and alarm-output counts, stores the device with its channels and returns RESULT_OK
 * with the device's "id".
 */
public class DeviceDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * FIELDS, LABELS and mEdits share indexes: 0 name, 1 address, 2 port, 3 user, 4 password.
	 */
	private static final int[] FIELDS = { R.id.device_name, R.id.device_address, R.id.device_port,
			R.id.device_user, R.id.device_password };
	private static final int[] LABELS = { R.string.devmgr_name, R.string.devmgr_address, R.string.devmgr_port,
			R.string.devmgr_user, R.string.devmgr_password };

	private final EditText[] mEdits = new EditText[FIELDS.length];
	protected Device mDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UIUtility.checkInit(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_detail);
		for (int i = 0; i < FIELDS.length; i++) {
			mEdits[i] = (EditText) findViewById(FIELDS[i]);
		}
		boolean edit = "edit".equals(getIntent().getStringExtra("type"));
		((TextView) findViewById(R.id.title_center)).setText(edit ? R.string.devmgr_edit_title : R.string.devmgr_add_title);
		findViewById(R.id.title_left_image).setOnClickListener(this);
		ImageView save = (ImageView) findViewById(R.id.title_right_image);
		save.setImageResource(R.drawable.title_save_btn);
		save.setVisibility(View.VISIBLE);
		save.setOnClickListener(this);

		// An edit whose id is not found falls back to a new device, so the form opens empty.
		mDevice = edit ? DeviceManager.instance().getDeviceByID(getIntent().getIntExtra("id", -1)) : null;
		if (mDevice == null) {
			mDevice = newDevice();
			mDevice.setPort(37777);
		} else {
			// The name comes from the extra rather than from the stored device.
			mEdits[0].setText(getIntent().getStringExtra("name"));
			mEdits[1].setText(isP2P() ? mDevice.getUid() : mDevice.getIp());
			mEdits[3].setText(mDevice.getUserName());
			mEdits[4].setText(mDevice.getPassWord());
		}
		// Set in both cases: a new device shows port 37777, and an edited one shows its stored
		// port.
		mEdits[2].setText(String.valueOf(mDevice.getPort()));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_image) {
			finish();
		} else {
			save();
		}
	}

	/** The device an add starts from: one reached by address. */
	protected Device newDevice() {
		Device device = new Device();
		device.setDeviceType(LoginParam.LOGIN_TYPE_IP);
		return device;
	}

	/** Worker thread: stores a new device, as a CCTV device with its alarm outputs. */
	protected void insert() {
		DeviceManager.instance().insertCloudDevice(mDevice, getString(R.string.remote_chn_num),
				getString(R.string.fun_alarm_out));
	}

	/** The device is stored: RESULT_OK with its "id". */
	protected void onSaved() {
		setResult(RESULT_OK, new Intent().putExtra("id", mDevice.getId()));
	}

	private boolean isP2P() {
		return mDevice.getDeviceType() == LoginParam.LOGIN_TYPE_P2P;
	}

	private void save() {
		String[] values = new String[FIELDS.length];
		for (int i = 0; i < FIELDS.length; i++) {
			values[i] = mEdits[i].getText().toString().trim();
			// Fields are checked in form order. The first empty one gets the toast and the focus,
			// and the device is left unchanged.
			if (values[i].length() == 0) {
				showToast(getString(R.string.devmgr_field_empty, getString(LABELS[i])));
				mEdits[i].requestFocus();
				return;
			}
		}
		mDevice.setDeviceName(values[0]);
		// One field holds either kind of address; the device type decides whether it is stored as
		// the uid or the ip.
		if (isP2P()) {
			mDevice.setUid(values[1]);
		} else {
			mDevice.setIp(values[1]);
		}
		mDevice.setPort(Integer.parseInt(values[2]));
		mDevice.setUserName(values[3]);
		mDevice.setPassWord(values[4]);
		showProgressDialog(R.string.common_msg_connecting, false);
		new SaveTask().execute();
	}

	/** Logs in for the device's sizes, then stores it; the result is 0 or the login's error code. */
	private class SaveTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			NET_DEVICEINFO info = new NET_DEVICEINFO();
			int result = LoginModule.instance().getDeviceInfo(mDevice, info);
			// The counts and the door flag come only from a successful log-in. A failure stores
			// nothing and returns its code for the toast.
			if (result == 0) {
				mDevice.setChannelCount(info.nChanNum);
				mDevice.setAlarmOutCount(info.nAlarmOutPortNum);
				mDevice.setHasVTO(info.bVTO);
				// An id of 0 marks a device that is not yet stored.
				if (mDevice.getId() == 0) {
					insert();
				} else {
					DeviceManager.instance().updateDevice(mDevice, getString(R.string.remote_chn_num));
					// After an update the stored id is logged out, so the next connection starts
					// from the edited details.
					LoginModule.instance().logOut(mDevice.getId());
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			hindProgressDialog();
			if (result != 0) {
				showToast(ErrorHelper.getError(result, DeviceDetailActivity.this));
				return;
			}
			// onSaved sets the result before finish, so the caller receives it.
			onSaved();
			finish();
		}
	}
}
