/*
 * Builds every screen inside a SlidingMenu: the activity's real content view is the menu widget.
 * Layouts set through setContentView go into its content pane and those set through
 * setBehindContentView go into its left menu. Both must be called after onCreate has run.
 */
package com.mm.android.direct.widget.slidingmenu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * A fragment host whose content lies in a SlidingMenu, with the menus behind it.
 */
public class BaseSlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		// Calls the superclass directly because the override below forwards into the sliding menu
		// and would not install the menu itself.
		super.setContentView(mSlidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		// mSlidingMenu is created in onCreate, so this works only after super.onCreate in a
		// subclass.
		mSlidingMenu.setContent(layoutResID);
	}

	/** Puts the layout in the left menu. */
	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(layoutResID);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}
}
