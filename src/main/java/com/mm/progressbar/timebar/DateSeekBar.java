/*
 * Maps seconds to pixels through x(), which puts mProgress at the view centre and spaces seconds
 * by pixelsPerSecond. The band, clips, ticks and labels therefore all shift together when progress
 * or scale changes and invalidate redraws. onTouchEvent gives every event to the pinch detector
 * first. onScaleBegin sets mZooming, which stops dragging until the next down and makes the lift
 * report onStopZoom. Drags are clamped to 0..DAY_SECONDS, but setProgress is not.
 */
package com.mm.progressbar.timebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * A time bar over one day from its start date. The recorded spans (ClipRect) pass under a fixed
 * centre needle that marks the progress (seconds from the start date). Dragging moves the day
 * under the needle and reports the second it stops at; two fingers zoom (scale 1 shows the whole
 * day across the bar). The bar counts as pressed while a finger is on it.
 */
public class DateSeekBar extends View {
	public interface OnDateSeekBarChangeListener {
		void onProgressChanged(DateSeekBar seekBar, float xPosition, float yPosition);

		void onStartTrackingTouch(DateSeekBar seekBar, float xPosition, float yPosition);

		/** curSeconds: the second under the needle, counted from the start date. */
		void onStopTrackingTouch(DateSeekBar seekBar, long curSeconds, int winIndex);

		void onStopZoom(DateSeekBar seekBar, float curScale);
	}

	private static final int DAY_SECONDS = 24 * 3600;
	/** Half an hour across the bar. */
	private static final float MAX_SCALE = 48f;
	/**
	 * Tick spacings in seconds, smallest first; onDraw takes the first whose gap on screen reaches
	 * mMinTickGap, or else the last.
	 */
	private static final long[] TICK_STEPS = { 60, 300, 600, 1800, 3600, 7200, 10800, 21600 };
	private static final int BACKGROUND = 0xFF263238;
	private static final int DAY = 0xFF455A64;
	private static final int CLIP = 0xFF43A047;
	private static final int NEEDLE = 0xFFFFD600;
	private static final int TEXT = 0xFFFFFFFF;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final SimpleDateFormat mTickFormat = new SimpleDateFormat("HH:mm", Locale.US);
	private final SimpleDateFormat mNeedleFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
	private final ScaleGestureDetector mPinch;
	/**
	 * 48dp in pixels, for example 144 at density 3.
	 */
	private final float mMinTickGap;
	private OnDateSeekBarChangeListener mListener;
	private ArrayList<ClipRect> mClips;
	private Date mStartDate = new Date();
	private int mWinIndex;
	private float mScale = 1f;
	private float mProgress;
	private boolean mCanTouch = true;
	private float mLastX;
	/**
	 * Set by any drag step, so a tap without movement reports no stop.
	 */
	private boolean mMoved;
	private boolean mZooming;

	public DateSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
				getResources().getDisplayMetrics()));
		mMinTickGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
		mPinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				mZooming = true;
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				setScale(mScale * detector.getScaleFactor());
				return true;
			}
		});
	}

	public void setOnSeekBarChangeListener(OnDateSeekBarChangeListener listener) {
		mListener = listener;
	}

	public void setWinIndex(int winIndex) {
		mWinIndex = winIndex;
	}

	public void setStartDate(Date startDate) {
		mStartDate = startDate;
		invalidate();
	}

	/** null: no recordings shown. */
	public void setClipRects(ArrayList<ClipRect> clips) {
		// The list is kept, not copied, so later changes to it show on the next draw.
		mClips = clips;
		invalidate();
	}

	public void setScale(float scale) {
		// Clamped to 1..MAX_SCALE: 0.5 becomes 1 and 60 becomes 48.
		mScale = Math.max(1f, Math.min(MAX_SCALE, scale));
		invalidate();
	}

	public void setProgress(float seconds) {
		mProgress = seconds;
		invalidate();
	}

	/** false: touches are ignored. */
	public void setCanTouch(boolean canTouch) {
		mCanTouch = canTouch;
	}

	/** Removes the recordings and puts the needle back at the start. */
	public void clear() {
		mClips = null;
		mProgress = 0;
		invalidate();
	}

	private float pixelsPerSecond() {
		return mScale * getWidth() / DAY_SECONDS;
	}

	private float x(long second) {
		// At width 1080 and scale 1 there are 0.0125 pixels per second. With mProgress 43200, x(0)
		// is 0 and x(DAY_SECONDS) is 1080, so the day fills the bar.
		return getWidth() / 2f + (second - mProgress) * pixelsPerSecond();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Before layout the width is 0, which would make pixelsPerSecond 0 and the drag division
		// infinite.
		if (!mCanTouch || getWidth() == 0) {
			return false;
		}
		mPinch.onTouchEvent(e);
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = e.getX();
			mMoved = false;
			mZooming = false;
			setPressed(true);
			// Keeps a scrolling parent from taking over the horizontal drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			if (mListener != null) {
				mListener.onStartTrackingTouch(this, e.getX(), e.getY());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mZooming && e.getPointerCount() == 1 && e.getX() != mLastX) {
				// A finger moving right moves progress back: +100 px at 0.0125 px/s is -8000 s.
				float seconds = mProgress - (e.getX() - mLastX) / pixelsPerSecond();
				setProgress(Math.max(0, Math.min(DAY_SECONDS, seconds)));
				mLastX = e.getX();
				mMoved = true;
				if (mListener != null) {
					mListener.onProgressChanged(this, e.getX(), e.getY());
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		// Cancel is reported like a lift, so an interrupted drag still ends with a stop callback.
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			if (mListener == null) {
				break;
			}
			if (mZooming) {
				mListener.onStopZoom(this, mScale);
			} else if (mMoved) {
				mListener.onStopTrackingTouch(this, (long) mProgress, mWinIndex);
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float top = h * 0.35f;
		float bottom = h * 0.7f;
		canvas.drawColor(BACKGROUND);
		mPaint.setColor(DAY);
		canvas.drawRect(x(0), top, x(DAY_SECONDS), bottom, mPaint);
		mPaint.setColor(CLIP);
		if (mClips != null) {
			for (ClipRect clip : mClips) {
				canvas.drawRect(x(clip.startSec), top, x(clip.endSec), bottom, mPaint);
			}
		}
		long step = TICK_STEPS[TICK_STEPS.length - 1];
		for (long s : TICK_STEPS) {
			// At 1080 px, scale 1 and a 144 px gap, 3 h spans 135 px and 6 h spans 270 px, so
			// ticks fall every 6 h; at scale 48 they fall every 5 min.
			if (s * pixelsPerSecond() >= mMinTickGap) {
				step = s;
				break;
			}
		}
		mPaint.setColor(TEXT);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// The first tick is the smallest step multiple at or right of the left edge, never below
		// 0; at mProgress 43200 and scale 1 the left edge is second 0.
		long first = Math.max(0, (long) Math.ceil((mProgress - w / 2f / pixelsPerSecond()) / step) * step);
		for (long s = first; s <= DAY_SECONDS && x(s) <= w; s += step) {
			float tx = x(s);
			canvas.drawLine(tx, bottom, tx, bottom + h * 0.08f, mPaint);
			// Labels read the start date plus s, so they land on round times only when the start
			// date does.
			canvas.drawText(mTickFormat.format(time(s)), tx, h - mPaint.descent(), mPaint);
		}
		mPaint.setColor(NEEDLE);
		canvas.drawLine(w / 2f, top * 0.8f, w / 2f, bottom, mPaint);
		// A baseline at -ascent puts the top of the needle time at the top of the view.
		canvas.drawText(mNeedleFormat.format(time((long) mProgress)), w / 2f, -mPaint.ascent(), mPaint);
	}

	private Date time(long second) {
		return new Date(mStartDate.getTime() + second * 1000);
	}
}
