/*
 * Drives the sliding-menu shell through a Host activity that builds it like the main screen. The
 * Host sets up a left menu holding a RightFragment, a content fragment, a secondary right layout
 * and a 100-pixel behind offset, and counts the opened and closed callbacks. The test opens the
 * left menu through UIUtility from the content fragment, lets the looper settle, then checks
 * visibility, the content's new left edge and the opened count. It then checks that the secondary
 * menu stays shut in LEFT mode and that a tap on the visible strip of content closes the menu.
 */
package com.mm.android.direct.widget.slidingmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.RightFragment;
import com.mm.android.direct.utility.UIUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

	/** Builds the shell the way CCTVMainActivity.initSlidingMenu does. */
	public static class Host extends BaseSlidingFragmentActivity {
		/**
		 * This exact instance goes into main_content_fragment, so the test can hand it to
		 * UIUtility.showLeftMainMenu.
		 */
		final Fragment content = new RightFragment();
		/**
		 * Slot 0 counts onOpened calls and slot 1 counts onClosed calls.
		 */
		final int[] events = new int[2];

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.main_center_layout);
			setBehindContentView(R.layout.main_left_layout);
			SlidingMenu menu = getSlidingMenu();
			menu.setSecondaryMenu(R.layout.main_right_layout);
			getSupportFragmentManager().beginTransaction().replace(R.id.main, new RightFragment())
					.replace(R.id.main_content_fragment, content).commit();
			menu.setMode(SlidingMenu.LEFT);
			menu.setShadowWidth(20);
			// Leaves a 100-pixel strip of content showing while the menu is open, which is why the
			// open content starts at getWidth() - 100.
			menu.setBehindOffset(100);
			menu.setFadeDegree(0.35F);
			// With no touch mode above, drags on the content can't open the menu, so the test
			// opens it only in code.
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			menu.setShadowDrawable(R.drawable.slidingmenu_shadow);
			menu.setSecondaryShadowDrawable(R.drawable.right_shadow);
			menu.setFadeEnabled(true);
			menu.setBehindScrollScale(0.333F);
			menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
				public void onOpened() {
					events[0]++;
				}
			});
			menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
				public void onClosed() {
					events[1]++;
				}
			});
		}
	}

	private static int left(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		return location[0];
	}

	/**
	 * Advances the main looper clock by 400 ms so that the scroll in progress completes and its
	 * listener runs before the assertions.
	 */
	private static void settle() {
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
	}

	@Test
	public void fragmentMenuButtonOpensLeftMenuAndContentTapClosesIt() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		SlidingMenu menu = host.getSlidingMenu();
		View left = host.findViewById(R.id.main);
		View content = host.findViewById(R.id.main_content_fragment);
		assertFalse(menu.isMenuShowing());
		assertFalse(left.isShown());

		UIUtility.showLeftMainMenu(host.content);
		settle();
		assertTrue(menu.isMenuShowing());
		assertTrue(left.isShown());
		assertEquals(menu.getWidth() - 100, left(content));
		assertEquals(1, host.events[0]);

		// In mode LEFT the secondary menu stays shut; a tap on the content strip closes the menu.
		menu.showSecondaryMenu(true);
		settle();
		assertFalse(host.findViewById(R.id.main_right_fragment).isShown());
		long now = SystemClock.uptimeMillis();
		// Width minus 50 lies in the middle of the 100-pixel visible content strip, so the tap
		// hits the content rather than the menu.
		float x = menu.getWidth() - 50;
		// A down and an up at the same point and time make a tap with no drag.
		menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
		settle();
		assertFalse(menu.isMenuShowing());
		assertFalse(left.isShown());
		assertEquals(0, left(content));
		assertEquals(1, host.events[1]);
	}
}
