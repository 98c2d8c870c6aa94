/*
 * Base ListActivity with the same Flurry page timing, reused toast, single progress dialog and
 * keyboard helpers as the other base classes. A timed Flurry event named page_ plus the local
 * class name spans onStart to onStop, and onDestroy hides the keyboard and any showing progress
 * dialog.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.utility.SharedPreferUtility;

public class BaseListActivity extends ListActivity {
	
	private static final String PAGE_PRE = "page_";
	
	private ProgressDialog mProgressDialog = null;
	private Toast mToast = null;
	/**
	 * Computed once in onStart and reused by onStop to end the same timed event.
	 */
	private String mPageName = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hindSoftKeyboard();
		hindProgressDialog();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (OEMConfig.instance().getEnableFlurry().equals("true") && SharedPreferUtility.enableFlurry(this)) {
			// Manual Flurry sessions are started only on devices below API 14.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				FlurryAgent.onStartSession(this);
			}
			if (mPageName == null) {
				mPageName = PAGE_PRE + getLocalClassName();
			}
			Log.i("stt", "enableFlurry");
			FlurryAgent.logEvent(mPageName, true);
			LogHelper.d("flurry", mPageName + "-------start", null);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (OEMConfig.instance().getEnableFlurry().equals("true") && SharedPreferUtility.enableFlurry(this)) {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				FlurryAgent.onEndSession(this);
			}
			Log.i("stt", "enableFlurry");
			FlurryAgent.endTimedEvent(mPageName);
			LogHelper.d("flurry", mPageName + "-------stop", null);
		}
	}
	
	protected void showToast(int resId) {
		showToast(getString(resId));
	}
	
	protected void showToast(final String str) {
		// Posted to the UI thread; the one Toast is reused, so repeated calls replace its text.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mToast == null) {
					mToast = Toast.makeText(BaseListActivity.this, str, Toast.LENGTH_SHORT);
				} else {
					mToast.setText(str);
				}
				mToast.show();
			}
		});
	}
	
	protected void showProgressDialog(String str, boolean cancelable) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(str);
			mProgressDialog.setCancelable(cancelable);
		} else {
			// Returns early while the dialog is visible, dropping the new message and cancelable
			// flag.
			if (mProgressDialog.isShowing()) {
				return;
			} else {
				mProgressDialog.setMessage(str);
				mProgressDialog.setCancelable(cancelable);
			}
		}
		mProgressDialog.show();
	}
	
	protected void showProgressDialog(int resId, boolean cancelable) {
		String str = getString(resId);
		showProgressDialog(str, cancelable);
	}
	
	protected void hindProgressDialog() {
		// Dismisses and forgets only a showing dialog; a hidden instance is reused by the next
		// show.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	protected void hindSoftKeyboard() {
		InputMethodManager im = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		// Hides input through the content view's window token whenever the manager is active or
		// some view has focus.
		if (im.isActive() || getCurrentFocus() != null) {
			im.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
		}
	}
	
	protected void showInputMethod() {
		InputMethodManager im = ((InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE));
		// Requests the keyboard for the focused view when the input manager is not active or some
		// view has focus.
		if (!im.isActive() || getCurrentFocus() != null) {
			im.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
		}
	}

}
