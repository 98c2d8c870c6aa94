/*
 * Drives a laid-out DateSeekBar with synthetic touch drags under Robolectric and checks what its
 * listener reports when a drag ends. setUp fixes the width, the window index and the start second.
 * Each stop report is appended to mStops as "seconds index", and the tests compare that list.
 */
package com.mm.progressbar.timebar;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Dragging the day under the needle reports the second it stops at (PlaybackFragment seeks there). */
@RunWith(RobolectricTestRunner.class)
public class DateSeekBarTest {
	private final List<String> mStops = new ArrayList<String>();
	private DateSeekBar mBar;

	@Before
	public void setUp() {
		mBar = new DateSeekBar(RuntimeEnvironment.getApplication(), null);
		new FrameLayout(RuntimeEnvironment.getApplication()).addView(mBar);
		mBar.layout(0, 0, 864, 80);
		mBar.setWinIndex(3);
		mBar.setProgress(36000);
		mBar.setOnSeekBarChangeListener(new DateSeekBar.OnDateSeekBarChangeListener() {
			@Override
			public void onProgressChanged(DateSeekBar seekBar, float x, float y) {
				// Progress callbacks must arrive while the bar counts as pressed; after the up
				// event the first test checks it is released.
				assertTrue(seekBar.isPressed());
			}

			@Override
			public void onStartTrackingTouch(DateSeekBar seekBar, float x, float y) {
			}

			@Override
			public void onStopTrackingTouch(DateSeekBar seekBar, long curSeconds, int winIndex) {
				mStops.add(curSeconds + " " + winIndex);
			}

			@Override
			public void onStopZoom(DateSeekBar seekBar, float curScale) {
			}
		});
	}

	private void drag(float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// All three events share downTime t, so they form one gesture; y 40 is the middle of the
		// 80 px bar.
		mBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 40, 0));
		mBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 40, 0));
		mBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 40, 0));
	}

	@Test
	public void dragMovesTheDayUnderTheNeedle() {
		// The whole day (86400 s) spans 864 px: 100 s a pixel; dragging left moves later.
		drag(500, 400);
		assertEquals(List.of("46000 3"), mStops);
		assertFalse(mBar.isPressed());

		// Zoomed in 4 times: 25 s a pixel; the day ends at 86400.
		mBar.setScale(4);
		drag(400, 600);
		drag(800, 0);
		// The first drag, left 100 px at 100 s a pixel, gave 46000. At 25 s a pixel, right 200 px
		// moves 5000 s earlier (41000), then left 800 px moves 20000 s later (61000).
		assertEquals(List.of("46000 3", "41000 3", "61000 3"), mStops);
		mBar.setProgress(86000);
		// 86000 plus 800 px at 25 s is 106000, which the bar caps at the day's end.
		drag(800, 0);
		assertEquals("86400 3", mStops.get(3));
	}

	@Test
	public void lockedOrTappedBarReportsNothing() {
		mBar.setCanTouch(false);
		drag(500, 400);
		mBar.setCanTouch(true);
		// A tap with no movement reports no stop either.
		drag(500, 500);
		assertTrue(mStops.isEmpty());
	}
}
