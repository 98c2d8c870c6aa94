/*
 * Rebuilds a centred horizontal row of numbered TextViews each time setCurrentTip runs, using the
 * colour, size and image settings stored beforehand. The setters only store values, so they take
 * effect on the next setCurrentTip.
 */
package com.mm.android.direct.widget.pageTips;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of page numbers with the current page marked: in landscape on the tip images given by
 * setTipsBgRes and the background given by setBackGroud, in portrait by dimming the others.
 */
public class PageTips extends LinearLayout {
	private static final float DIMMED = 0.4f;

	/**
	 * Opaque black by default.
	 */
	private int mTextColor = 0xFF000000;
	/**
	 * Default text size in sp.
	 */
	private int mTextSize = 10;
	private int mBgRes;
	private int mTipRes;
	private int mSelTipRes;

	public PageTips(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	/** In sp. */
	public void setTextSize(int size) {
		mTextSize = size;
	}

	/** The row's background in landscape. */
	public void setBackGroud(int resId) {
		mBgRes = resId;
	}

	/** The images behind a page number and behind the current one, in landscape. */
	public void setTipsBgRes(int normalRes, int selectedRes) {
		mTipRes = normalRes;
		mSelTipRes = selectedRes;
	}

	/** current counts from 1. */
	public void setCurrentTip(int total, int current, boolean portrait) {
		// The row is rebuilt on every call; no earlier tips are kept.
		removeAllViews();
		// 0 clears the background, so portrait never shows mBgRes.
		setBackgroundResource(portrait ? 0 : mBgRes);
		// 4 dip of padding on each side of a number, converted to pixels for this screen.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		for (int page = 1; page <= total; page++) {
			TextView tip = new TextView(getContext());
			tip.setText(String.valueOf(page));
			tip.setTextColor(mTextColor);
			tip.setTextSize(mTextSize);
			tip.setGravity(Gravity.CENTER);
			tip.setPadding(pad, 0, pad, 0);
			// A current value outside 1..total marks no tip at all.
			if (page == current) {
				tip.setTypeface(Typeface.DEFAULT_BOLD);
			}
			// Without tip images, landscape also falls back to dimming; e.g. total 3, current 2
			// gives "1" and "3" at 40% opacity and a bold "2" at full opacity.
			if (portrait || mTipRes == 0) {
				tip.setAlpha(page == current ? 1f : DIMMED);
			} else {
				tip.setBackgroundResource(page == current ? mSelTipRes : mTipRes);
			}
			// Each tip is as wide as its text and as tall as the row.
			addView(tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
	}
}
