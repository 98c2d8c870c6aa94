/*
 * Inflates the title and a content area, adds PlaybackFragment there as a child, and keeps the
 * title shown or hidden to match the orientation. Results of request 120 go on to that child.
 */
package com.mm.android.direct.playback;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;

/**
 * The playback entry of the menu: the title bar (its left button opens the menu) over
 * PlaybackFragment, held as a child. The channel chooser that PlaybackFragment starts through this
 * fragment answers here (request 120) and is handed on. The title hides in landscape.
 */
public class PlayBackTabFragment extends BaseFragment {
	private static final int REQUEST_CHANNEL = 120;

	private View mTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.playback_tab_layout, container, false);
		mTitle = view.findViewById(R.id.title);
		UIUtility.initMenuTitle(this, mTitle, R.string.fun_playback);
		// mTitle must be set before this call, which reads the current orientation.
		showTitle(getResources().getConfiguration());
		// After a recreation the child manager restores the earlier PlaybackFragment, so a new one
		// is added only when none is there.
		if (getChildFragmentManager().findFragmentById(R.id.playback_tab_content) == null) {
			getChildFragmentManager().beginTransaction().add(R.id.playback_tab_content, new PlaybackFragment()).commit();
		}
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment playback = getChildFragmentManager().findFragmentById(R.id.playback_tab_content);
		// Other request codes and a missing child are ignored; the result is passed on unchanged.
		if (requestCode == REQUEST_CHANNEL && playback != null) {
			playback.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Called only when the activity handles configuration changes itself; otherwise
		// onCreateView runs again and sets the title there.
		showTitle(newConfig);
	}

	private void showTitle(Configuration config) {
		mTitle.setVisibility(config.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
	}
}
