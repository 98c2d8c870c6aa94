/*
 * A splash screen that decides where the app goes on launch. A normal start goes straight to the
 * CCTV screen. A push launch (boolean extra "type" true plus a "msg" string) first marks that
 * message read. It then passes the optional app-password check and routes by the "source" extra.
 * Each route copies this intent's extras to the target and then clearBundle strips the push keys,
 * so a later route from the same intent carries no push data. The activity registers itself with
 * MyApplication while alive, and Back offers to end the whole process.
 */
package com.mm.android.direct.gdmssphone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.company.NetSDK.INetSDK;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.door.DoorCallActivity;
import com.mm.android.direct.door.eventmassage.DoorMessageManager;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.buss.login.LoginModule;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
        // Cleared again in onDestroy, so the application holds this activity only while it exists.
        MyApplication.getInstance().setMainActivity(this);
		Log.i("stt", "MainActivity onCreate");

		boolean push = getIntent().getBooleanExtra("type", false);
		String msg = getIntent().getStringExtra("msg");
		if (push && msg != null) {
			// The key is the text before the first "::", e.g. "abc::xyz" gives "abc"; a message
			// with no "::" uses the whole string as the key.
			String key = msg.split("::")[0];

			DoorMessageManager.instance().readMessageByKey(
					getApplicationContext(), key);

			checkOrPlay(msg);
		} else {
			// A non-push launch skips the password check and forwards whatever extras arrived.
			goCCTV();
		}
	}

	@Override
	protected void onResume() {
		SharedPreferUtility.setInMemoryPosition(getApplicationContext(),
				"MAIN");
		Log.i("stt", "MainActivity onResume");

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		Log.i("stt", "MainActivity onDestroy()");
        MyApplication.getInstance().setMainActivity(null);
		finish();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come first because checkOrPlay, goPushModule and clearBundle all read
		// getIntent(); unlike onCreate, a non-push new intent does nothing here.
		setIntent(intent);

		boolean push = getIntent().getBooleanExtra("type", false);
		String msg = getIntent().getStringExtra("msg");
		if (push && msg != null) {
			String key = msg.split("::")[0];

			DoorMessageManager.instance().readMessageByKey(
					getApplicationContext(), key);

			checkOrPlay(msg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 is the password dialog started by checkOrPlay; passing it is remembered so
		// later pushes skip the dialog, while any other result unregisters the network receiver
		// and ends the process.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				SharedPreferUtility.setPwdProtectIsChecked(
						getApplicationContext(), true);
				goPushModule();
			} else {
				Log.i("stt",
						"mainactivity  onActivityResult unregisterReceiver");
                MyApplication.getInstance().unregisterReceiver(MyApplication.getNetWorkRececiver());
				finish();
				System.exit(0);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Protection is on when "isOpen" in the "dss_password" preferences is 1; the stored password
	 * and the push message travel to DialogActivity, and the answer returns through
	 * onActivityResult.
	 */
	private void checkOrPlay(final String msg) {
		SharedPreferences passwordSet = getSharedPreferences(
				"dss_password",
				Context.MODE_PRIVATE);
		String password = passwordSet.getString(
				"password", null);
		int isOpen = passwordSet.getInt("isOpen",
				0);
		boolean isLogin = SharedPreferUtility
				.getPwdProtectIsChecked(getApplicationContext());

		// Ask for the app password first if protection is on and not yet passed
		if (isOpen == 1 && !isLogin) {
			Intent i = new Intent();
			i.putExtra("type", DialogActivity.TYPE_PASSWORD);
			i.putExtra("password", password);
			i.putExtra("pushMsg", msg);
			i.setClass(getApplicationContext(), DialogActivity.class);
			startActivityForResult(i, 0);			
		} else {
			goPushModule();
		}
	}

	private void goPushModule() {
		// Source 7 opens CCTV and 8 or 9 opens the door screen; any other value, including a
		// missing extra (0), opens nothing and leaves the splash showing.
		int source = getIntent().getIntExtra("source", 0);
		if (source == 7) {
			goCCTV();
		} else if (source == 8 || source == 9) {
			goDoor();
		}
	}

	public void showCallView() {
		// Inflated with no parent and added straight to the window manager as a system overlay, so
		// it floats above other windows rather than inside this activity.
		View contentView = View.inflate(this, R.layout.door_call_layout, null);

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
		windowManager.addView(contentView, params);
	}

	private void goCCTV() {
		Intent i = new Intent();
		i.setClass(this, CCTVMainActivity.class);
		// getExtras() is null when the intent has no extras, so the copy is skipped then.
		if (getIntent().getExtras() != null) {
			i.putExtras(getIntent().getExtras());
		}
		startActivity(i);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

		clearBundle();
	}

	private void goDoor() {
		Intent i = new Intent();
		i.setClass(this, DoorActivity.class);
		if (getIntent().getExtras() != null) {
			i.putExtras(getIntent().getExtras());
		}
		startActivity(i);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

		clearBundle();
	}

	private void goCall() {
		Intent intent = new Intent();
		if (getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		intent.setClass(this, DoorCallActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

		clearBundle();
	}

	/**
	 * Removes only the push-related keys; any other extras stay on the intent.
	 */
	private void clearBundle() {
		getIntent().removeExtra("type");
		getIntent().removeExtra("msg");
		getIntent().removeExtra("pushType");
		getIntent().removeExtra("source");
		getIntent().removeExtra("NoAnswerCall");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		switch (id) {
		case R.id.cctv_module:
			goCCTV();
			break;
		case R.id.door_module:
			goDoor();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only opens the confirm dialog; the key is consumed, so default back handling does not
		// finish the screen behind it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
			.setMessage(R.string.common_msg_exit_app)
			.setTitle(R.string.common_msg_title)
			.setCancelable(false)
			.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					exit();
				}
			})
			.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			})
			.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Logs out every session, drops the network receiver, stops pre-login, cleans up the network
	 * SDK, and only then kills the process.
	 */
	private void exit() {
		LoginModule.instance().logOutAll();
		Log.i("stt", "unregisterReceiver NetWorkRececiver");
        MyApplication.getInstance().unregisterReceiver(MyApplication.getNetWorkRececiver());
        INameSolution.instance().stopPreLoginService();
        INetSDK.Cleanup();
		finish();
        System.exit(0);
	}
}
