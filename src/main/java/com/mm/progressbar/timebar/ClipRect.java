/*
 * Immutable span; DateSeekBar reads the package-private fields directly and draws from startSec to
 * endSec, with nothing checking their order.
 */
package com.mm.progressbar.timebar;

/**
 * One recorded span on a DateSeekBar, in seconds from the bar's start date (may reach outside the
 * day).
 */
public class ClipRect {
	final long startSec;
	final long endSec;

	public ClipRect(long startSec, long endSec) {
		this.startSec = startSec;
		this.endSec = endSec;
	}
}
