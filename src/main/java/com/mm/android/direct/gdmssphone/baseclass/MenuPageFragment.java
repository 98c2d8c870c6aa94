/*
 * Subclasses pass their title and empty text to the constructor, then fill the list from
 * onActivityCreated through setItems once onCreateView has set mList. A subclass that sets
 * mUnderHostTitle in its own constructor gets the page without its title bar.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.utility.UIUtility;

import java.util.List;

/**
 * A screen of the left menu: the title bar, whose left button opens the menu, over a list that
 * shows a text while it is empty.
 */
public abstract class MenuPageFragment extends BaseFragment {
	private final int mTitleRes;
	private final int mEmptyRes;
	protected ListView mList;
	/** Set by a page shown under its host's own title bar: its title bar is left out. */
	protected boolean mUnderHostTitle;

	/** emptyRes 0: the list is never empty. */
	protected MenuPageFragment(int titleRes, int emptyRes) {
		mTitleRes = titleRes;
		mEmptyRes = emptyRes;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_list_page, container, false);
		if (mUnderHostTitle) {
			// Only hidden, not removed, so initMenuTitle below still finds its views.
			view.findViewById(R.id.title).setVisibility(View.GONE);
		}
		UIUtility.initMenuTitle(this, view, mTitleRes);
		// Assigned here, so subclasses may use mList and setItems only after onCreateView.
		mList = (ListView) view.findViewById(R.id.page_list);
		if (mEmptyRes != 0) {
			TextView empty = (TextView) view.findViewById(R.id.page_empty);
			empty.setText(mEmptyRes);
			// The ListView shows this text in place of the list whenever its adapter has no rows.
			mList.setEmptyView(empty);
		}
		return view;
	}

	/**
	 * Replaces the adapter each call, so calling it again shows a fresh list; each row uses the
	 * page_item_text view of menu_list_item.
	 */
	protected void setItems(List<String> items) {
		mList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.menu_list_item, R.id.page_item_text, items));
	}
}
