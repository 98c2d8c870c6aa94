/*
 * Base activity that adds Flurry page timing, a reused toast, a single progress dialog and
 * soft-keyboard helpers for subclasses. onStart opens a timed Flurry event named after the class,
 * and onStop ends that same event; both act only while the two Flurry switches are on. On Android
 * 8.0, a translucent or floating activity has its orientation reset through reflection before the
 * framework's onCreate runs. onDestroy hides the keyboard and any showing progress dialog.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.utility.SharedPreferUtility;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BaseActivity extends Activity {
    /**
     * Prefix for Flurry event names; for example, a class whose local name is TopDialog is logged
     * as page_TopDialog.
     */
    private static final String PAGE_PRE = "page_";
    private ProgressDialog mProgressDialog = null;
    private Toast mToast = null;
    /**
     * Built once on the first onStart and reused by onStop, so the start and end calls name the
     * same timed event.
     */
    private String mPageName = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate, so the cleared orientation is already in the activity's info
        // when the base class starts; other SDK levels skip the reflection entirely.
        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            fixOrientation();
        }
        super.onCreate(savedInstanceState);
    }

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
            // Sessions are started by hand only below API 14; from that level on, only the timed
            // page event is logged.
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

    /**
     * Reads the platform Window style attributes through the internal styleable class and asks the
     * hidden ActivityInfo method whether they describe a translucent or floating window. Any
     * reflection failure is printed and yields false.
     */
    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        TypedArray ta = null;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Recycled outside the try, so the typed array is returned even when the reflective call
        // throws.
        if (ta != null) {
            ta.recycle();
        }
        return isTranslucentOrFloating;
    }

    /**
     * Overwrites the orientation in the private mActivityInfo with SCREEN_ORIENTATION_UNSPECIFIED;
     * returns false if the field cannot be read or set.
     */
    private boolean fixOrientation() {
        boolean isFixed = true;
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
        } catch (Exception e) {
            isFixed = false;
            e.printStackTrace();
        }
        return isFixed;
    }

    protected void showToast(int resId) {
        showToast(getString(resId));
    }

    protected void showToast(final String str) {
        // Posted to the UI thread so callers on worker threads can use it; reusing one Toast
        // changes its text instead of stacking new toasts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast == null) {
                    mToast = Toast.makeText(BaseActivity.this, str, Toast.LENGTH_SHORT);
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
            // While the dialog is visible, a second call is ignored, including its new message and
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
        // Only a showing dialog is dismissed and dropped; one created but not shown is kept and
        // reused by the next show call.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    protected void hindSoftKeyboard() {
        InputMethodManager im = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        if (im.isActive() || getCurrentFocus() != null) {
            im.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
        }
    }

    protected void showInputMethod() {
        InputMethodManager im = ((InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE));
        if (getCurrentFocus() != null) {
            im.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        }
    }

}
