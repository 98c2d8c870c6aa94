/*
 * Adds to PlayWindowCallback the events that belong to live preview: opening channels, switching
 * to instant playback, closing, talk ending, split restore and errors. It also declares the window
 * gestures that PlayWindowControl leaves empty, so the fragment can receive them.
 */
package com.mm.android.direct.preview;

import android.os.Bundle;

import com.mm.android.direct.playcontrol.PlayWindowCallback;
import com.mm.uc.IWindowListener.Direction;
import com.mm.uc.IWindowListener.ZoomType;

/**
 * What LivePreviewFragment hears from LivePreviewManager, besides what every play-window screen
 * hears.
 */
public interface PreviewCallback extends PlayWindowCallback {
	/** One or more channels were put in windows. */
	void onOpenEvent();

	/** The window switched to (isPlayback) or back from instant playback. */
	void onChangeMenuState(boolean isPlayback, int winIndex);

	void onCloseAll();

	/** The device ended the talk (0: stop whatever talk runs). */
	void onAutoTalkStop(long loginHandle);

	void onAutoTalkFalid(long loginHandle);

	/** The saved layout is about to be restored with this split. */
	void onChangeSplit(int split);

	/** bundle: "num" the window, "textName" the text to show in it. */
	void onError(int code, Bundle bundle);

	/**
	 * The slip, zoom, resize, swap and split events below take the same arguments as the
	 * IWindowListener events of the same names.
	 */
	void onSlippingBegin(Direction direction);

	void onSlippingEnd(Direction direction);

	void onPTZZoomBegin(int winIndex);

	void onPTZZoomEnd(int winIndex, ZoomType zoomType);

	void onMaximineWindowSize(int winIndex, int prePage, int preSplit);

	void onResumeWindowSize(int winIndex, int curPage, int curSplit);

	/** type 1: the window is maximised. Returns false to let the window maximise or resume. */
	boolean onWindowDBClick(int winIndex, int type);

	/**
	 * otherWinIndex is the window the cell was swapped with.
	 */
	void onSwapCell(int winIndex, int otherWinIndex);

	/** Returns true to keep the window from being dragged. */
	boolean onWindowLongPressBegin(int winIndex, Direction direction);

	void onSplitNumber(int curSplit, int curPage, int preSplit, int prePage);

	/**
	 * speed is the player's new playback speed, passed through unchanged.
	 */
	void onPlaySpeedChanged(int winIndex, float speed);
}
