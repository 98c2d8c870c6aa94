/*
 * A screen that changes the stored password of one device, picked by the "deviceId" extra. Save
 * checks that the new and confirm fields match, then calls AccountModule.modifyPW. The result
 * comes back through onModifyPW, which saves the new password on the device record and clears the
 * fields. A disconnect broadcast shows a dialog that closes the screen. mState, guarded by
 * mStateFlg, holds that dialog back until onResume if the screen is paused. The account callback
 * is set in onResume and cleared in onDestroy.
 */
package com.mm.android.direct.gdmssphone;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.account.AccountModule;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

public class ModifyPasswordActivity extends BaseActivity implements AccountModule.AccountCallBack {
	/**
	 * Set to null by unRegister, so the receiver is unregistered at most once even though clear()
	 * and the receiver both call it.
	 */
	private Broadcast mBroadcast;
	
	private EditText mOldEdit;
	private EditText mNewEdit;
	private EditText mConfirmEdit;
	
	private DBHelper mDBHelper;
	private Device mLocalDevice;
	/**
	 * -1 when the intent carries no "deviceId"; kept so the device record can be reloaded after a
	 * successful change.
	 */
	private int mDeviceId;
	
	/**
	 * Set by the receiver while paused and consumed, then reset, in onResume.
	 */
	private boolean mDisconnect = false;
	private ActivityState mState;
	/**
	 * Used only as the lock object that orders mState and mDisconnect between the receiver and the
	 * lifecycle methods.
	 */
	private byte[] mStateFlg = new byte[1];
	
	private enum ActivityState {
		Pause,
		Resume
	}
	
	/**
	 * Built with the activity, so refrashUI's posts run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opened here and closed in clear().
		mDBHelper = new DBHelper();
		mDBHelper.open(this);
		startUP();
		setContentView(R.layout.modify_password);
		initUI();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(MyApplication.ACTION_INTENT_DISCONNECT);
		mBroadcast = new Broadcast();
		// Registered only after the UI exists, so a disconnect dialog always has a window to
		// attach to.
		registerReceiver(mBroadcast, filter);
	}

	@Override
	protected void onDestroy() {
		clear();
		AccountModule.instance().setCallback(null);
		super.onDestroy();
	}
	
    @Override
    protected void onPause() {
        // Taken under the same lock as the receiver, so a disconnect can't slip between the state
        // check and the flag being set.
        synchronized(mStateFlg) {
            mState = ActivityState.Pause;
        }
        super.onPause();
    }
    
    @Override
    protected void onResume() {
    	synchronized(mStateFlg) {
    		mState = ActivityState.Resume;
        	if (mDisconnect) {
                showMyDialog(R.string.dev_state_disconnected, true);
                mDisconnect = false;
            }
    	}
    	AccountModule.instance().setCallback(this);
        super.onResume();
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and routed through exit(), so cleanup runs before finish.
		boolean ret = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}	
	
	private void startUP() {
		UIUtility.checkInit(this);
		mDeviceId = getIntent().getIntExtra("deviceId", -1);
		getLocalDevice(mDeviceId);
	}

	/**
	 * Runs from both exit() and onDestroy, so it can run twice; unRegister's null check keeps the
	 * second run from unregistering again.
	 */
	private void clear() {
		hindProgressDialog();
		mDBHelper.close();
		unRegister();
		
	}
	
	private void exit() {
		clear();
		
		finish();
		overridePendingTransition(R.anim.activity_right_back,
				R.anim.activity_left_back);
	}

	private void initUI() {
		((TextView)findViewById(R.id.title_center)).setText(R.string.remote_type_account_pwd_modify);
		
		ImageView btnBack = (ImageView)findViewById(R.id.title_left_image);
		btnBack.setBackgroundResource(R.drawable.title_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		
		ImageView title_right = (ImageView) findViewById(R.id.title_right_image);
        title_right.setBackgroundResource(R.drawable.title_save_btn);
        title_right.setVisibility(View.VISIBLE);
        title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyPassword();
            }
        });
		
		mOldEdit = (EditText)findViewById(R.id.password_old_text);
		mNewEdit = (EditText)findViewById(R.id.password_new_text);
		mConfirmEdit = (EditText)findViewById(R.id.password_confirm_text);
		mConfirmEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					mConfirmEdit.setError(null);
				}
			}
		});
	}
	
	private void getLocalDevice(int deviceId) {
        mLocalDevice = DeviceManager.instance().getDeviceByID(deviceId);
    }
	
	private void modifyPassword() {
		// Both values are trimmed before comparing, so "abc " and "abc" count as equal; the old
		// password is trimmed the same way below.
		String newPd = mNewEdit.getText().toString().trim();
		String conPd = mConfirmEdit.getText().toString().trim();
		
		if (!newPd.equals(conPd)) {
			mConfirmEdit.setError(getString(R.string.common_msg_pwd_modify_dif_pwd));
			mConfirmEdit.requestFocus();
		} else {
			// Hides any dialog already showing before a new one is opened.
			hindProgressDialog();

            // A null device means the lookup failed (e.g. deviceId -1), so the screen reports it
            // and closes instead of sending a request.
            if (mLocalDevice == null) {
                showMyDialog(R.string.common_msg_connect_timeout, true);
            } else {
            	showProgressDialog(R.string.common_msg_wait, false);
                AccountModule.instance().modifyPW(mLocalDevice, mOldEdit.getText().toString().trim(), newPd);
            }
		}
	}
	
	private void showMyDialog(final int resId, final boolean exit) {
        // Posted to the UI thread because callers include the broadcast receiver and the account
        // callback; a finishing activity gets no dialog, and errors from show() are caught and
        // printed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    try {
                        new AlertDialog.Builder(ModifyPasswordActivity.this)
                                .setTitle(R.string.common_msg_title)
                                .setMessage(resId)
                                .setCancelable(false)
                                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the disconnect and missing-device cases pass
                                        // exit=true, so confirming closes the screen; success and
                                        // failure dialogs leave it open.
                                        if (exit) {
                                        	exit();
                                        }
                                    }
                                }).show();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
	
	private void refrashUI() {
		// Clearing is posted, so it runs after onModifyPW has already read the new password from
		// mNewEdit.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
                mOldEdit.setText("");
                mNewEdit.setText("");
                mConfirmEdit.setText("");
			}
		});
	}
	
	private class Broadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// After the first disconnect the receiver unregisters itself, so at most one
			// disconnect dialog is shown.
			if (intent.getAction().equals(MyApplication.ACTION_INTENT_DISCONNECT)) {
				// While paused, defer the disconnect dialog until onResume
				synchronized(mStateFlg) {
					if (mState == ActivityState.Pause) {
						mDisconnect = true;
					} else {
						showMyDialog(R.string.dev_state_disconnected, true);
					}
					
				}
				unRegister();
			}
		}
	}
	
	private void unRegister() {
		if (null != mBroadcast) {
			unregisterReceiver(mBroadcast);
			mBroadcast = null;
		}
	}
	
	@Override
	public void onModifyPW(int result) {
		hindProgressDialog();
		if (result == 0) {
			// Reads the new field again rather than a saved copy, so its text must still match
			// what was sent.
			mLocalDevice.setPassWord(mNewEdit.getText().toString().trim());
			DeviceManager.instance().updateDevice(mLocalDevice);
			
			// Reloads the record so mLocalDevice matches what DeviceManager now holds.
			getLocalDevice(mDeviceId);
			
			refrashUI();
			showMyDialog(R.string.common_msg_pwd_modify_success, false);
		} else {
			showMyDialog(R.string.common_msg_request_timeout, false);
		}
	}
}
