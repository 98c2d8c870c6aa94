/*
 * Opens the remote settings of one device. The device id from the intent is kept for both actions.
 * The password row starts the password screen at once. The alarm-output row first queries the
 * device in the background, shows a wait dialog, and only starts the alarm-output screen from
 * onQueryAlarmOutResult once outputs have been returned.
 */
package com.mm.android.direct.remoteconfig;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARMOUT_INFO;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.remoteconfig.account.ModifyPasswordActivity;
import com.mm.android.direct.remoteconfig.alarmout.AlarmOutActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.alarmout.QueryAlarmOutTask;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The remote settings of a device (extra "id"): its password (ModifyPasswordActivity) and its
 * alarm outputs (read from the device, then AlarmOutActivity).
 */
public class TeleConfigListActivity extends BaseActivity implements View.OnClickListener,
		QueryAlarmOutTask.OnQueryAlarmOutListener {
	/**
	 * Set to -1 when the intent has no "id"; it is passed on unchecked.
	 */
	private int mDeviceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UIUtility.checkInit(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tele_config_list);
		mDeviceId = getIntent().getIntExtra("id", -1);
		((TextView) findViewById(R.id.title_center)).setText(R.string.remote_config_title);
		findViewById(R.id.title_left_image).setOnClickListener(this);
		findViewById(R.id.tele_config_password).setOnClickListener(this);
		findViewById(R.id.tele_config_alarm_out).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tele_config_password) {
			startActivity(new Intent(this, ModifyPasswordActivity.class).putExtra("deviceId", mDeviceId));
		} else if (id == R.id.tele_config_alarm_out) {
			showProgressDialog(R.string.common_msg_wait, false);
			// The device is looked up by id, and the result comes back to onQueryAlarmOutResult
			// through this activity as listener.
			new QueryAlarmOutTask(DeviceManager.instance().getDeviceByID(mDeviceId), this).execute();
		} else {
			// Every other clicked view, here only the title back image, closes the screen.
			finish();
		}
	}

	@Override
	public void onQueryAlarmOutResult(int result, int deviceID, CFG_ALARMOUT_INFO[] info) {
		// The wait dialog is hidden on every outcome, before the result is checked.
		hindProgressDialog();
		if (result != 0) {
			// Any non-zero result shows the same "get config failed" text, whatever the actual
			// code.
			showToast(ErrorHelper.getError(ErrorHelper.GET_CONFIG_FAILED, this));
		} else if (info == null || info.length == 0) {
			showToast(R.string.remote_no_alarm_out);
		} else {
			// The outputs are copied into an ArrayList and passed as a Serializable extra,
			// together with the device id from the result.
			startActivity(new Intent(this, AlarmOutActivity.class).putExtra("deviceId", deviceID)
					.putExtra("alarmOutInfo", new ArrayList<CFG_ALARMOUT_INFO>(Arrays.asList(info))));
		}
	}
}
