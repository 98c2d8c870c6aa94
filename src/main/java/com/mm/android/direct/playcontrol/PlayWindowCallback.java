/*
 * Declares the events a play-window screen receives. PlayWindowControl forwards most of them only
 * when a callback is set, and it turns a playback window's no-record result into onQueryReordFaild
 * instead of onPlayerResult. An implementation that touches views from a player event or
 * onDisConnect has to post that work to the main thread itself.
 */
package com.mm.android.direct.playcontrol;

import com.mm.Api.Time;

/**
 * What a screen hosting a play window hears from its PlayWindowControl. The control raises the
 * player events itself (result, start request, played, time, status, page, snapshot, record
 * result, device drop); the other window events reach the screen through its manager. Player
 * events and onDisConnect may come from worker threads.
 */
public interface PlayWindowCallback {
	/** An empty window's open control was tapped. */
	void onOpenDeviceList(int winIndex);

	/** A stopped or failed window's refresh control was tapped. */
	void onReflash(int winIndex);

	/** code 1: opened, else an error code; type 0: result of an open, 1: the stream dropped. */
	void onPlayerResult(int winIndex, int code, int type);

	/**
	 * Handed on unchanged from the window's player event of the same name.
	 */
	void onStreamStartRequest(int winIndex);

	void onStreamPlayed(int winIndex);

	void onPlayerTime(int winIndex, Time time);

	/**
	 * playStatus is the player's own status value, passed through unchanged.
	 */
	void onPlayStatusChanged(int winIndex, int playStatus);

	/** reason 0: stopped normally, otherwise the file could not be written. */
	void onRecordStop(int winIndex, int reason);

	/** A window (-1: every window) was emptied; a time bar showing it is cleared. */
	void onClearTimeBar(int winIndex);

	/** A playback window found no recording to play. */
	void onQueryReordFaild(int winIndex, int errorCode);

	/** resId: the message to show when result is false. */
	void onSnapResult(boolean result, int resId);

	void onRecordResult(int winIndex, boolean result, int resId);

	/**
	 * enable is the control's sound state after switchAudio has toggled it.
	 */
	void onAudioChange(boolean enable);

	void onWindowSelected(int winIndex);

	/**
	 * Both are window indices; oldWinIndex was selected before the change.
	 */
	void onSelectWinIndexChange(int newWinIndex, int oldWinIndex);

	void onPageChange(int newPage, int prePage, int type);

	void onMoveWindowBegin(int winIndex);

	/**
	 * x and y are the raw screen coordinates the window reports as rawX and rawY.
	 */
	void onMovingWindow(int winIndex, float x, float y);

	/** true when the dragged window was handled (closed). */
	boolean onMoveWindowEnd(int winIndex, float x, float y);

	/** A device with a camera in the window dropped its login. */
	void onDisConnect(String devIp, int devPort, int deviceId);
}
