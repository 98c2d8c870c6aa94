/*
 * Base support fragment with the same Flurry page timing, reused toast, single progress dialog and
 * keyboard helpers as the activity bases. All of them act through the host activity from
 * getActivity, so they need the fragment to be attached. It adds handler messaging helpers, an
 * orientation switch, a bitmap size probe, and one back-key listener held in a static field shared
 * by every fragment. The keyboard and progress dialog are cleared in onDestroyView rather than in
 * onDestroy.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.utility.SharedPreferUtility;

public abstract class BaseFragment extends Fragment {

	private static final String PAGE_PRE = "page_";

	public interface onKeyDownLister {
		boolean onBackPressed();
	}

	/**
	 * Static, so the last fragment to call setOnBackKeyLister replaces the listener for all
	 * instances until another call.
	 */
	private static onKeyDownLister mKeyLister = null;

	private ProgressDialog mProgressDialog = null;
	private Toast mToast = null;
	private String mPageName = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (OEMConfig.instance().getEnableFlurry().equals("true") && SharedPreferUtility.enableFlurry(getActivity())) {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				FlurryAgent.onStartSession(getActivity());
			}
			if (mPageName == null) {
				// Uses the simple class name, so a fragment class named DeviceListFragment would
				// log page_DeviceListFragment.
				mPageName = PAGE_PRE + getClass().getSimpleName();
			}
			Log.i("stt", "enableFlurry");
			FlurryAgent.logEvent(mPageName, true);
			LogHelper.d("flurry", mPageName + "-------start", null);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (OEMConfig.instance().getEnableFlurry().equals("true") && SharedPreferUtility.enableFlurry(getActivity())) {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				FlurryAgent.onEndSession(getActivity());
			}
			Log.i("stt", "enableFlurry");
			FlurryAgent.endTimedEvent(mPageName);
			LogHelper.d("flurry", mPageName + "-------stop", null);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		hindSoftKeyboard();
		hindProgressDialog();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * true lets the sensor rotate the host activity; false locks it to portrait.
	 */
	protected void setRequestedOrientation(boolean isAutoSensor) {
		if (isAutoSensor) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	protected void showToast(int resId) {
		showToast(getActivity().getString(resId));
	}
	
	protected void showToast(final String str) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// getActivity is called again when the runnable runs on the UI thread, not when
				// showToast was called.
				if (mToast == null) {
					mToast = Toast.makeText(getActivity(), str,
							Toast.LENGTH_SHORT);
				} else {
					mToast.setText(str);
				}
				mToast.show();
			}
		});
	}

	protected void showProgressDialog(String str, boolean cancelable) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setMessage(str);
			mProgressDialog.setCancelable(cancelable);
		} else {
			// A second call while the dialog is visible is ignored, along with its message and
			// cancelable flag.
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
		// A dialog that exists but is not showing is left in place for reuse.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	protected void hindSoftKeyboard() {
		InputMethodManager im = ((InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		if (im.isActive() || getActivity().getCurrentFocus() != null) {
			im.hideSoftInputFromWindow(getActivity()
					.findViewById(android.R.id.content).getWindowToken(), 0);
		}
	}

	protected void showInputMethod() {
		InputMethodManager im = ((InputMethodManager) getActivity()
				.getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE));
		if (getActivity().getCurrentFocus() != null) {
			im.showSoftInput(getActivity().getCurrentFocus(),
					InputMethodManager.SHOW_FORCED);
		}
	}

	protected void sendMessage(Handler mHandler, int msg,
			int param1, int param2) {
		// A null handler is silently skipped; obtainMessage takes a Message from the handler's
		// pool with the handler as its target.
		if (mHandler != null) {
			Message message = mHandler
					.obtainMessage();
			message.what = msg;
			message.arg1 = param1;
			message.arg2 = param2;
			mHandler.sendMessage(message);
		}
	}

	protected void sendMessage(Handler mHandler, int msg,
			Bundle bundle) {
		if (mHandler != null) {
			Message message = mHandler
					.obtainMessage();
			message.what = msg;
			// The bundle is attached as the message data, so the receiver reads it with getData.
			message.setData(bundle);
			mHandler.sendMessage(message);
		}
	}

	public void setOnBackKeyLister(onKeyDownLister listener) {
		mKeyLister = listener;
	}

	public static boolean onBackKeyDown() {
		// With no listener registered, the back key is reported as not handled.
		return (mKeyLister != null) ? mKeyLister.onBackPressed() : false;
	}
	
	protected int[] getImageSize(int resId) {
		int[] size = new int[2];
		// A resource that cannot be decoded leaves both entries at 0, so callers get {0, 0} rather
		// than null. A drawable decoded at 48 by 32 pixels yields {48, 32}.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
		if( bitmap != null) {
			size[0] = bitmap.getWidth();
			size[1] = bitmap.getHeight();
		}
		return size;
	}
}
