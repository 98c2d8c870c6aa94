/*
 * Runs the start as a screen dump rather than an assertion test. At each stage it draws the
 * activity window, and any dialog over it, into a bitmap, writes it as a PNG and prints the texts
 * of the visible views. The stages are the splash with its gate, MainActivity forwarding to the
 * CCTV host with live preview, and the opened left menu. NATIVE graphics mode makes the drawing
 * produce real pixels.
 */
package com.mm.android.direct.gdmssphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start, as the host: Android (here Robolectric) launches SplashActivity, whose forced-update
 * gate shows on this SDK; behind the gate MainActivity opens the CCTV host with live preview, then
 * the left menu is opened. Each screen goes to target/screens/ as a PNG, and its texts are printed.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Any dialog will do here, because the dump only needs something to draw over the splash.
		com.mm.android.direct.devicemanager.DevmgrTestUtil.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		screen("1-splash-gate", splash, ShadowDialog.getLatestDialog());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		CCTVMainActivity cctv = Robolectric.buildActivity(CCTVMainActivity.class, next).setup().get();
		// Advancing the looper a second lets delayed layout work finish before the capture.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		screen("2-live-preview", cctv, null);

		// showMenu(true) animates, hence the one-second idle before the shot.
		cctv.getSlidingMenu().showMenu(true);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		screen("3-left-menu", cctv, null);
	}

	private static void screen(String name, Activity activity, Dialog dialog) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// The bitmap takes the decor's laid-out size. createBitmap throws on a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		StringBuilder texts = new StringBuilder();
		texts(decor, texts);
		if (dialog != null) {
			View top = dialog.getWindow().getDecorView();
			// Dims the activity with black at alpha 128, then centres the dialog. For example, a
			// 480x800 decor with a 400x200 dialog gives a (40, 300) offset.
			canvas.drawARGB(128, 0, 0, 0);
			canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
			texts(top, texts);
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		// A PNG from an earlier run with the same name is overwritten.
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Each collected text already starts with a newline and an indent, so they print one per
		// line under the header.
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")" + texts);
	}

	private static void texts(View view, StringBuilder out) {
		// isShown is false when the view or any ancestor is not visible, so whole hidden subtrees
		// are skipped.
		if (!view.isShown()) {
			return;
		}
		// Texts are collected depth-first in child order, and empty ones are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
