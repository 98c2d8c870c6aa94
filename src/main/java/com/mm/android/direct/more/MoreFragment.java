/*
 * Shows one fixed row, and a tap on it opens PassWordSettingActivity.
 */
package com.mm.android.direct.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.mm.android.direct.gdmssphone.PassWordSettingActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.MenuPageFragment;

import java.util.Arrays;

/**
 * The app's own settings: the app lock.
 */
public class MoreFragment extends MenuPageFragment {
	public MoreFragment() {
		// Empty text 0 because the list always holds its one row.
		super(R.string.fun_more, 0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setItems(Arrays.asList(getString(R.string.local_cfg_pwd_protect)));
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is not checked, as the single row is the only item.
				startActivity(new Intent(getActivity(), PassWordSettingActivity.class));
			}
		});
	}
}
