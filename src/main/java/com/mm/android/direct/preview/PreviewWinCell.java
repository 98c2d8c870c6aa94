/*
 * Holds two per-window flags that the live preview sets: whether a talk runs in the window and
 * whether it shows instant playback.
 */
package com.mm.android.direct.preview;

/**
 * What the live preview keeps per window (the play window's "winCell" flag).
 */
public class PreviewWinCell {
	private boolean mIsTalking;
	private boolean mIsPlayBack;

	public boolean isTalking() {
		return mIsTalking;
	}

	public void setTalking(boolean isTalking) {
		mIsTalking = isTalking;
	}

	/** The window has switched to instant playback. */
	public void setPlayBack(boolean isPlayBack) {
		mIsPlayBack = isPlayBack;
	}
}
