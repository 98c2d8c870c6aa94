/*
 * Adds one fixed header row to a ListView so that a refresh header occupies position 0.
 */
package com.mm.android.direct.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose first row is the (empty, not clickable) refresh header, so the adapter's rows
 * start at position 1.
 */
public class PullToRefreshListView extends ListView {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The header passes false for selectable, so tapping it does nothing, and adapter item i
		// appears at list position i + 1.
		addHeaderView(new View(context), null, false);
	}
}
