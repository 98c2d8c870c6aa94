/*
 * Builds one list row per stored group when the activity is created, and on a tap hands that
 * group's channel ids to a new LivePreviewFragment. The host then shows that fragment in place of
 * this page.
 */
package com.mm.android.direct.favorite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.MenuPageFragment;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.db.Group;
import com.mm.db.GroupManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite groups; a tap plays the group's channels in live preview.
 */
public class FavoriteListFragment extends MenuPageFragment {
	private List<Group> mGroups;

	public FavoriteListFragment() {
		super(R.string.fun_favorite, R.string.favorite_empty);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read once here and not in onResume, so groups added later show only when the page is
		// rebuilt; row positions follow this list's order.
		mGroups = GroupManager.instance().getAllGroups();
		List<String> names = new ArrayList<String>();
		for (Group group : mGroups) {
			// Each row is the group name formatted with the number of channels in the group.
			names.add(getString(R.string.favorite_group_item, group.getName(), group.getChannelIds().size()));
		}
		setItems(names);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				playGroup(mGroups.get(position));
			}
		});
	}

	private void playGroup(Group group) {
		Bundle bundle = new Bundle();
		// Copied into a new ArrayList because putIntegerArrayList takes an ArrayList, whatever
		// list type the group returns.
		bundle.putIntegerArrayList("gIds", new ArrayList<Integer>(group.getChannelIds()));
		Fragment fragment = new LivePreviewFragment();
		fragment.setArguments(bundle);
		// Only a CCTVMainActivity host can switch content; under any other host a tap does
		// nothing.
		if (getActivity() instanceof CCTVMainActivity) {
			CCTVMainActivity host = (CCTVMainActivity) getActivity();
			host.switchContent(fragment);
			// After the switch, the menu selection is set to position 0, 0 so it matches the
			// content now shown.
			host.setSelectedMenu(0, 0);
		}
	}
}
