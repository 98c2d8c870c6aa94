/*
 * Stand-in for the renderer's window-event listener (player SDK, not available here). PlayWindow
 * raises every one of these on the UI thread.
 */
package com.mm.uc;

public interface IWindowListener {
	enum ControlType {
		Control_Open, Control_Reflash
	}

	enum Direction {
		Left, Right, Up, Down, Left_up, Left_down, Right_up, Right_down
	}

	/** Names the finger movement: ZOOM_IN = fingers close in, ZOOM_OUT = fingers spread. */
	enum ZoomType {
		ZOOM_IN, ZOOM_OUT
	}

	/** The centre control of a cell was tapped: Control_Open on an empty cell, Control_Reflash on a stopped or failed one. */
	void onControlClick(int winIndex, ControlType type);

	void onWindowSelected(int winIndex);

	/** After every tap (newWinIndex == oldWinIndex for the selected cell), page swipe, double tap, maximise and resume. */
	void onSelectWinIndexChange(int newWinIndex, int oldWinIndex);

	/** type 1: the cell is maximised (the default action resumes), 0: it is not. Return true to skip the default maximise/resume. */
	boolean onWindowDBClick(int winIndex, int type);

	/** The first move after a long press; return true to block the drag. */
	boolean onWindowLongPressBegin(int winIndex, Direction direction);

	void onMoveWindowBegin(int winIndex);

	void onMovingWindow(int winIndex, float rawX, float rawY);

	/** Return true when the drop is handled; false lets the window swap the cell with the one under the finger. */
	boolean onMoveWindowEnd(int winIndex, float rawX, float rawY);

	void onSwapCell(int winIndex, int otherWinIndex);

	void onMaximineWindowSize(int winIndex, int prePage, int preSplit);

	void onResumeWindowSize(int winIndex, int curPage, int curSplit);

	void onSplitNumber(int curSplit, int curPage, int preSplit, int prePage);

	/** type is 0: the user swiped. */
	void onPageChange(int newPage, int prePage, int type);

	void onSlippingBegin(Direction direction);

	void onSlippingEnd(Direction direction);

	void onPTZZoomBegin(int winIndex);

	void onPTZZoomEnd(int winIndex, ZoomType type);

	void onEZooming(int winIndex, float scale);

	void onEZoomEnd(int winIndex);
}
