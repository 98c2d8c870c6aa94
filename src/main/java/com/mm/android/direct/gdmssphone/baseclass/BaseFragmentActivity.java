/*
 * Base FragmentActivity with the same Flurry page timing, reused toast, single progress dialog and
 * soft-keyboard helpers as the plain activity base, but without its Android 8.0 orientation
 * workaround. onStart and onStop bracket a timed Flurry event named page_ plus the local class
 * name, and onDestroy clears the keyboard and any showing dialog.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.utility.SharedPreferUtility;

public class BaseFragmentActivity extends FragmentActivity {
	
	private static final String PAGE_PRE = "page_";
	
	private ProgressDialog mProgressDialog = null;
	private Toast mToast = null;
	/**
	 * Set on the first onStart and read by onStop, so both calls name the same event.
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
			// Explicit Flurry sessions are used only below API 14.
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
		// Runs on the UI thread so background callers can show text; the single Toast is updated
		// instead of queued.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mToast == null) {
					mToast = Toast.makeText(BaseFragmentActivity.this, str, Toast.LENGTH_SHORT);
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
			// Ignores a new request while the dialog is visible, keeping the old message.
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
		// Only a visible dialog is dismissed and cleared; a hidden one stays for reuse.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	protected void hindSoftKeyboard() {
		InputMethodManager im = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		if (im.isActive() || getCurrentFocus() != null) {
			// Uses the content view's window token, so the keyboard closes whichever view in the
			// window holds focus.
			im.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
		}
	}
	
	protected void showInputMethod() {
		InputMethodManager im = ((InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE));
		// Nothing is shown when no view in the window has focus.
		if (getCurrentFocus() != null) {
			im.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
		}
	}

}
