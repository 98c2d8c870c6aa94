/*
 * A left-menu page that never fills its list, so only the e-map empty text shows under the e-map
 * title.
 */
package com.mm.android.direct.emap;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.MenuPageFragment;

/**
 * The e-map entry of the left menu; no e-map is offered yet.
 */
public class EMapGridtFragment extends MenuPageFragment {
	public EMapGridtFragment() {
		super(R.string.fun_emap, R.string.emap_empty);
	}
}
