/*
 * Inflates the right_fragment layout as the sliding menu's right-hand page; attachToRoot false
 * leaves adding the view to the fragment manager.
 */
package com.mm.android.direct.gdmssphone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The sliding menu's secondary (right) menu.
 */
public class RightFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.right_fragment, container, false);
	}
}
