/*
 * A slot number maps to a raw resource through SetRes, and to at most one live MediaPlayer through
 * playSound and stopSound. Both methods lock on the instance, so a play and a stop of the same
 * slot cannot interleave.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.SparseArray;
import android.util.SparseIntArray;

/**
 * Plays short raw sounds (shutter, ring) kept in numbered slots.
 */
public class MusicTool {
	private final Context mContext;
	private final SparseIntArray mRes = new SparseIntArray();
	private final SparseArray<MediaPlayer> mPlayers = new SparseArray<MediaPlayer>();

	public MusicTool(Context context) {
		// The application context lets the object outlive the activity that made it.
		mContext = context.getApplicationContext();
	}

	public void SetRes(int slot, int rawResId) {
		mRes.put(slot, rawResId);
	}

	/** loop 0 plays the sound once, any other value repeats it until stopSound. */
	public synchronized void playSound(int slot, int loop) {
		// Any player still in the slot is stopped and released first, so replaying a slot restarts
		// the sound and never stacks players.
		stopSound(slot);
		MediaPlayer player = MediaPlayer.create(mContext, mRes.get(slot));
		// When create fails and returns null, nothing plays and the slot stays empty.
		if (player == null) {
			return;
		}
		player.setLooping(loop != 0);
		player.start();
		mPlayers.put(slot, player);
	}

	public synchronized void stopSound(int slot) {
		MediaPlayer player = mPlayers.get(slot);
		if (player != null) {
			// Removed from the map before stop and release, so a released player is never found
			// again by the slot.
			mPlayers.remove(slot);
			player.stop();
			player.release();
		}
	}
}
