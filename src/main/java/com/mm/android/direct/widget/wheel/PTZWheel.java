/*
 * Sets up a NumberPicker in the PTZ panel as a preset selector with a fixed range and reads back
 * the chosen value.
 */
package com.mm.android.direct.widget.wheel;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;

import com.mm.android.direct.gdmssphone.R;

/**
 * The preset-number wheel of the PTZ "go to preset" panel (the NumberPicker ptz_wheel in it).
 */
public class PTZWheel {
	/**
	 * Presets run from 1 to 255 inclusive.
	 */
	private static final int MIN_PRESET = 1;
	private static final int MAX_PRESET = 255;

	private final NumberPicker mWheel;

	public PTZWheel(Activity activity, View ptzView) {
		mWheel = (NumberPicker) ptzView.findViewById(R.id.ptz_wheel);
		mWheel.setMinValue(MIN_PRESET);
		mWheel.setMaxValue(MAX_PRESET);
		// Wrapping lets the wheel go from 255 straight to 1 and back.
		mWheel.setWrapSelectorWheel(true);
		// Blocking focus for the picker's children keeps its text field from taking focus, so the
		// value changes only by scrolling.
		mWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	}

	/** The chosen preset number. */
	public int getCurrentNum() {
		// Always within 1..255 because of the limits set in the constructor.
		return mWheel.getValue();
	}
}
