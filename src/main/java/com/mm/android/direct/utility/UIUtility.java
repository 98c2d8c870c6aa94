/*
 * Static helpers used from many screens: they set up titles and the sliding menu, convert sizes,
 * delete files, debounce clicks and show a single progress dialog and toasts. The dialog and the
 * last-click time are shared static state. hideProgressDialog and showToast post their work to the
 * main looper, so they may be called from worker threads. The other methods run on the calling
 * thread. checkInit writes the density into Configure, so it has to run before code that reads
 * Configure.screenDensity.
 */
package com.mm.android.direct.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.widget.Configure;
import com.mm.android.direct.widget.slidingmenu.BaseSlidingFragmentActivity;

import java.io.File;

/**
 * Screen, storage and menu helpers shared by the screens.
 */
public class UIUtility {
	/**
	 * Two clicks closer together than this many milliseconds of elapsedRealtime count as a double
	 * click.
	 */
	private static final long DOUBLE_CLICK_MS = 500;
	/**
	 * Bound to the main looper, so anything posted here runs on the UI thread, whichever thread
	 * posted it.
	 */
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Starts one interval before zero so the first click is never fast: elapsedRealtime is at
	 * least 0, so now - (-500) is at least 500, which is not below 500.
	 */
	private static long sLastClickTime = -DOUBLE_CLICK_MS;
	/**
	 * The one dialog tracked at a time; showProgressDialog replaces it and hide clears it.
	 */
	private static ProgressDialog sProgressDialog;

	/** Takes the screen density for the layout code, before the preview classes load. */
	public static void checkInit(Context context) {
		// Later layout code reads this static value instead of a Context, which is why it must be
		// set first.
		Configure.screenDensity = context.getResources().getDisplayMetrics().density;
	}

	/** True when the storage card has room for snapshots and recordings. */
	public static boolean checkSDCard() {
		return SDCardUtil.checkSDCard();
	}

	/** The ids of the left menu's entries this build offers. */
	public static String[] getFunctionItems(Context context) {
		return context.getResources().getStringArray(R.array.function_items);
	}

	/** The product tier: "lite" hides the disk and remote-config entries. */
	public static String getVersion(Context context) {
		return context.getString(R.string.app_version_tier);
	}

	/** Opens the left menu of the sliding-menu host the fragment is in. */
	public static void showLeftMainMenu(Fragment fragment) {
		// getActivity is null for a detached fragment, and null fails the instanceof test below,
		// so the call then does nothing.
		Activity activity = fragment.getActivity();
		if (activity instanceof BaseSlidingFragmentActivity) {
			((BaseSlidingFragmentActivity) activity).getSlidingMenu().showMenu(true);
		}
	}

	/** Titles a menu screen's title bar (common_title) and makes its left button open the menu. */
	public static void initMenuTitle(final Fragment fragment, View title, int titleRes) {
		((TextView) title.findViewById(R.id.title_center)).setText(titleRes);
		// The button is the left image of the title layout; its icon is replaced here with the
		// menu icon.
		ImageView menuBtn = (ImageView) title.findViewById(R.id.title_left_image);
		menuBtn.setImageResource(R.drawable.title_btn_menu);
		menuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener keeps the fragment and looks up its activity on each click, so the
				// menu opened is that of the current host.
				showLeftMainMenu(fragment);
			}
		});
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before the cast rounds to nearest for positive sizes, e.g. 7 dip at density
		// 1.5 is 10.5 + 0.5 = 11 px instead of 10.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Deletes a file or a folder with all it holds. */
	public static boolean DeleteFolder(String path) {
		return delete(new File(path));
	}

	private static boolean delete(File file) {
		// listFiles returns null for a plain file, so a file skips the loop and is deleted
		// directly.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				// The children's results are ignored; if one stays, the folder is not empty and
				// the final delete reports false.
				delete(child);
			}
		}
		return file.delete();
	}

	/** Enables a control and shows a disabled one dimmed. */
	public static void setEnabled(View view, boolean enabled) {
		view.setEnabled(enabled);
		// A disabled control is drawn at 40% opacity.
		view.setAlpha(enabled ? 1f : 0.4f);
	}

	/** True for a second click within half a second of the last one. */
	public static synchronized boolean isFastDoubleClick() {
		long now = SystemClock.elapsedRealtime();
		// Every call moves the reference time, so in a quick triple click both the second and the
		// third count as fast.
		boolean fast = now - sLastClickTime < DOUBLE_CLICK_MS;
		sLastClickTime = now;
		return fast;
	}

	public static void showProgressDialog(Context context, String message, boolean cancelable) {
		// Dismisses any dialog still showing so only one is tracked; this runs directly on the
		// calling thread.
		hide();
		sProgressDialog = ProgressDialog.show(context, null, message, true, cancelable);
	}

	/** May be called from any thread. */
	public static void hideProgressDialog() {
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Posted rather than run in place, so it is ordered after work already queued on
				// the UI thread.
				hide();
			}
		});
	}

	private static void hide() {
		if (sProgressDialog != null && sProgressDialog.isShowing()) {
			sProgressDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so a later hide does nothing.
		sProgressDialog = null;
	}

	/** May be called from any thread. */
	public static void showToast(final Context context, final int resId) {
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The context is held by the runnable until it runs on the main thread.
				Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
