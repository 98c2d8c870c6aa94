/*
 * Holds one playback window's state so the window can return to the same recordings and time-bar
 * view. The list and start date are fixed when it is built; the scale and the position change as
 * the bar is zoomed or moved.
 */
package com.mm.android.direct.playback;

import com.company.NetSDK.NET_RECORDFILE_INFO;

import java.util.Date;
import java.util.List;

/**
 * What the playback keeps per window (the play window's "winCell" flag): the recordings found, the
 * time bar's start date (midnight of the day), its zoom and the position in seconds from that date.
 */
public class PlaybackWinCell {
	private final List<NET_RECORDFILE_INFO> mRecordfiles;
	private final Date mStartDate;
	/**
	 * Scale starts at 1 until setmCurScale changes it.
	 */
	private float mCurScale = 1f;
	private float mCurPos;

	public PlaybackWinCell(List<NET_RECORDFILE_INFO> recordfiles, Date startDate) {
		mRecordfiles = recordfiles;
		mStartDate = startDate;
	}

	public List<NET_RECORDFILE_INFO> getRecordfiles() {
		return mRecordfiles;
	}

	public Date getStartDate() {
		return mStartDate;
	}

	public float getmCurScale() {
		return mCurScale;
	}

	public void setmCurScale(float curScale) {
		mCurScale = curScale;
	}

	public float getCurPos() {
		return mCurPos;
	}

	public void setCurPos(float curPos) {
		mCurPos = curPos;
	}
}
