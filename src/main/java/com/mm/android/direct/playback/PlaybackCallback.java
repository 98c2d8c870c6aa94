package com.mm.android.direct.playback;

import com.mm.android.direct.playcontrol.PlayWindowCallback;

/**
 * What PlaybackFragment hears from PlaybackManager, besides what every play-window screen hears.
 */
public interface PlaybackCallback extends PlayWindowCallback {
	/** The window played to the end of its recordings (a player thread). */
	void onPlayFinished(int winIndex);

	/** Fish-eye mode went on or off. */
	void notifyFishBtn(boolean enable);
}
