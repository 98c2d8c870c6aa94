/*
 * Adapts a list of favourite groups for a ListView, showing each group's name and wiring its play
 * button to the PlayGroupCallBack. The list is held as given rather than copied, so changes to it
 * appear once notifyDataSetChanged is called.
 */
package com.mm.android.direct.preview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.db.Group;

import java.util.List;

/**
 * The favourite groups in the live preview's favourites panel: a row tap is the list's own (it
 * adds the shown channel to the group); each row's play button plays the whole group.
 */
public class FavoriteListAdapter extends BaseAdapter {
	public interface PlayGroupCallBack {
		void onPlayGroup(Group group);
	}

	private final Activity mActivity;
	private final List<Group> mGroups;
	/**
	 * Optional; play taps do nothing until it is set.
	 */
	private PlayGroupCallBack mCallBack;

	public FavoriteListAdapter(Activity activity, List<Group> groups) {
		mActivity = activity;
		mGroups = groups;
	}

	public void setCallBack(PlayGroupCallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	public int getCount() {
		return mGroups.size();
	}

	@Override
	public Object getItem(int position) {
		return mGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the stored group ids rather than positions.
		return mGroups.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row still carries an older group's name and listener, so both are set again
		// on every call to point at this position's group.
		View row = convertView != null ? convertView
				: mActivity.getLayoutInflater().inflate(R.layout.favorite_list_item, parent, false);
		// Final so the click listener captures this row's group.
		final Group group = mGroups.get(position);
		((TextView) row.findViewById(R.id.favorite_name)).setText(group.getName());
		row.findViewById(R.id.favorite_play).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallBack != null) {
					mCallBack.onPlayGroup(group);
				}
			}
		});
		return row;
	}
}
