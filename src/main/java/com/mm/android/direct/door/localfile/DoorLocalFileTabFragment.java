/*
 * Lists this tab's files by pointing the inherited listing at the door folder, and hides the
 * page's own title bar so only the host activity's title shows.
 */
package com.mm.android.direct.door.localfile;

import com.mm.android.direct.localfile.LocalFileFragment;
import com.mm.android.direct.utility.SDCardUtil;

import java.io.File;

/**
 * The door preview's snapshots and recordings (under FOLDER on the storage card), newest first;
 * a tap opens one. Page 1 of DoorActivity, under the activity's own title bar.
 */
public class DoorLocalFileTabFragment extends LocalFileFragment {
	/** Where the door preview saves, under the storage card. */
	public static final String FOLDER = "/snapshot/door";

	public DoorLocalFileTabFragment() {
		// Set in the constructor so it is already true when onCreateView decides whether to hide
		// the title bar.
		mUnderHostTitle = true;
	}

	@Override
	protected File getFolder() {
		return new File(SDCardUtil.getSDCardPath() + FOLDER);
	}
}
