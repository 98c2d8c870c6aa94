/*
 * Drives one account log-in. login checks the form, AccountTask fetches the account's devices on a
 * worker thread, and onPostExecute stores the account and swaps the log-in form for the account
 * view. The preferences are the state shared with the rest of the app. Log-out and a successful
 * log-in both rewrite them and return RESULT_OK.
 */
package com.mm.android.direct.devicemanager;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud account: log-in, and once logged in the account's devices and log-out. The account
 * is kept in the preferences "dss_config" (ddnsName, ddnsPassword, ddnsType, ddnsAutoLogin,
 * ddnsLogined). Extra "accountManger": open the logged-in account. Returns RESULT_OK when the
 * account changed.
 */
public class DDNSManagerActivity extends BaseActivity implements View.OnClickListener {
	private SharedPreferences mSettings;
	private EditText mName;
	private EditText mPassword;
	private CheckBox mAutoLogin;
	private ArrayAdapter<String> mDevices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UIUtility.checkInit(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ddns_manager);
		((TextView) findViewById(R.id.title_center)).setText(R.string.ddns_title);
		findViewById(R.id.title_left_image).setOnClickListener(this);
		findViewById(R.id.ddns_login_button).setOnClickListener(this);
		findViewById(R.id.ddns_logout_button).setOnClickListener(this);
		mName = (EditText) findViewById(R.id.ddns_name);
		mPassword = (EditText) findViewById(R.id.ddns_password);
		mAutoLogin = (CheckBox) findViewById(R.id.ddns_auto_login);
		mDevices = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.ddns_device_list)).setAdapter(mDevices);

		mSettings = getSharedPreferences("dss_config", MODE_PRIVATE);
		mName.setText(mSettings.getString("ddnsName", ""));
		mAutoLogin.setChecked(mSettings.getBoolean("ddnsAutoLogin", false));
		// Opening the logged-in account refills the saved password and logs in again at once, so
		// the device list is fetched fresh.
		if (getIntent().getBooleanExtra("accountManger", false)) {
			mPassword.setText(mSettings.getString("ddnsPassword", ""));
			login();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ddns_login_button) {
			login();
		} else if (id == R.id.ddns_logout_button) {
			// Log-out keeps the account name but clears the password and both flags, so the next
			// visit shows a log-in form with only the name filled.
			mSettings.edit().putBoolean("ddnsLogined", false).putBoolean("ddnsAutoLogin", false)
					.putString("ddnsPassword", "").commit();
			setResult(RESULT_OK);
			finish();
		} else {
			finish();
		}
	}

	private void login() {
		String name = mName.getText().toString().trim();
		String password = mPassword.getText().toString();
		// The name is trimmed but the password is not. The name is checked first, so when both are
		// empty the toast names the account field.
		if (name.length() == 0 || password.length() == 0) {
			showToast(getString(R.string.devmgr_field_empty,
					getString(name.length() == 0 ? R.string.ddns_account : R.string.devmgr_password)));
			return;
		}
		showProgressDialog(R.string.common_msg_connecting, false);
		// The account type is not on the form; the stored value (0 if none) is passed on and later
		// written back unchanged.
		new AccountTask(name, password, mSettings.getInt("ddnsType", 0)).execute();
	}

	/** Reads the account's devices; the result is that of LoginModule.getDeviceListByAccount. */
	private class AccountTask extends AsyncTask<Void, Void, Integer> {
		private final String mUser;
		private final String mPwd;
		private final int mType;
		private final List<Device> mList = new ArrayList<Device>();

		AccountTask(String user, String pwd, int type) {
			mUser = user;
			mPwd = pwd;
			mType = type;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return LoginModule.instance().getDeviceListByAccount(mUser, mPwd, mType, mList);
		}

		@Override
		protected void onPostExecute(Integer result) {
			hindProgressDialog();
			// A result of 2 is a password error, and any code other than 0 or 1 counts as a
			// timeout. In both cases nothing is stored and the log-in form stays.
			if (result == 2) {
				showToast(R.string.common_msg_pwd_modify_pwd_error);
				return;
			} else if (result != 0 && result != 1) {
				showToast(R.string.common_msg_request_timeout);
				return;
			}
			// Credentials are stored only after the server accepts them. The auto-login choice is
			// read from the box now, not when the task started.
			mSettings.edit().putString("ddnsName", mUser).putString("ddnsPassword", mPwd).putInt("ddnsType", mType)
					.putBoolean("ddnsAutoLogin", mAutoLogin.isChecked()).putBoolean("ddnsLogined", true).commit();
			setResult(RESULT_OK);
			findViewById(R.id.ddns_login_layout).setVisibility(View.GONE);
			findViewById(R.id.ddns_account_layout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.ddns_account_name)).setText(mUser);
			mDevices.clear();
			for (Device device : mList) {
				mDevices.add(device.getDeviceName());
			}
			// A result of 1 still stores the account; it only adds a toast saying the account
			// holds no devices, over the now empty list.
			if (result == 1) {
				showToast(R.string.ddns_empty_dev);
			}
		}
	}
}
