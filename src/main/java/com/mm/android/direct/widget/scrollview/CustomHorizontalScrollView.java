/*
 * Turns touch events into scroll-state reports: a move is reported as a drag. A release starts a
 * poll on the given handler that compares the scroll position every 50 ms. The poll reports FLING
 * while the position changes and IDLE once it stays the same. Without a handler only drags are
 * ever reported.
 */
package com.mm.android.direct.widget.scrollview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that tells its listener whether it is dragged, still flinging or at
 * rest. The rest is found by checking the scroll position on the given handler until it stops.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {
	public enum ScrollType {
		IDLE, TOUCH_SCROLL, FLING
	}

	public interface ScrollViewListener {
		void onScrollChanged(ScrollType scrollType);
	}

	/**
	 * Poll interval in milliseconds.
	 */
	private static final int CHECK_MS = 50;

	private Handler mHandler;
	private ScrollViewListener mListener;
	/**
	 * Scroll position at the last poll; IDLE is reported when it is unchanged at the next one.
	 */
	private int mLastX;

	private final Runnable mCheckRest = new Runnable() {
		@Override
		public void run() {
			// Worked example: release at 100, then 160 after 50 ms gives FLING; still 160 after
			// another 50 ms gives IDLE and the poll stops.
			if (getScrollX() == mLastX) {
				notifyState(ScrollType.IDLE);
				return;
			}
			mLastX = getScrollX();
			notifyState(ScrollType.FLING);
			// Reposts itself only while moving, so the loop always ends with one IDLE.
			mHandler.postDelayed(this, CHECK_MS);
		}
	};

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setOnScrollStateChangedListener(ScrollViewListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (mHandler != null) {
				// A new drag cancels a pending poll, so no late IDLE or FLING arrives during the
				// drag.
				mHandler.removeCallbacks(mCheckRest);
			}
			// Reported on every move event, so the listener hears TOUCH_SCROLL many times per
			// drag.
			notifyState(ScrollType.TOUCH_SCROLL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mHandler != null) {
				// Records the position at release so the first poll can tell whether a fling
				// carried the view on.
				mLastX = getScrollX();
				mHandler.postDelayed(mCheckRest, CHECK_MS);
			}
			break;
		default:
			break;
		}
		// The superclass still does the scrolling itself; the state reports only observe it.
		return super.onTouchEvent(ev);
	}

	private void notifyState(ScrollType type) {
		if (mListener != null) {
			mListener.onScrollChanged(type);
		}
	}
}
