/*
 * Stand-in for the renderer's player-event listener (player SDK, not available here). winIndex is
 * the window index, or window + offset for a brother player (PlayWindow.addBrotherCamera).
 * Threads: onStreamStartRequest runs inside playAsync on the caller's thread; onPlayStatusChanged
 * and onPlaySpeedChanged on the UI thread; the others on a player thread.
 */
package com.mm.uc;

import com.mm.Api.Time;

public interface IPlayerEventListener {
	void onStreamStartRequest(int winIndex);

	/**
	 * code 1 = opened; otherwise the device SDK's error code of the failed login, stream or record
	 * search. type 0 = result of an open.
	 */
	void onPlayerResult(int winIndex, int code, int type);

	void onStreamPlayed(int winIndex);

	/** Playback position, moving through the recorded span. */
	void onPlayerTime(int winIndex, Time time);

	void onPlayFinished(int winIndex);

	/** reason 0 = stopped normally, 1 = the file could not be written. */
	void onRecordStop(int winIndex, int reason);

	/** A PlayWindow.STATUS_* value. */
	void onPlayStatusChanged(int winIndex, int status);

	void onPlaySpeedChanged(int winIndex, float speed);
}
