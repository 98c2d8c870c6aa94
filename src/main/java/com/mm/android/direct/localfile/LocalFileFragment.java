package com.mm.android.direct.localfile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.MenuPageFragment;
import com.mm.android.direct.utility.SDCardUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The snapshots and recordings saved under the storage card's "snapshot" folder, newest first;
 * a tap opens one in the platform's viewer.
 */
public class LocalFileFragment extends MenuPageFragment {
	private final List<File> mFiles = new ArrayList<File>();

	public LocalFileFragment() {
		super(R.string.fun_local_file, R.string.localfile_empty);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(mFiles.get(position));
			}
		});
	}

	/** Lists the files again, as new ones may have been saved meanwhile. */
	@Override
	public void onResume() {
		super.onResume();
		mFiles.clear();
		collect(new File(SDCardUtil.getSDCardPath(), "snapshot"), mFiles);
		Collections.sort(mFiles, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		List<String> names = new ArrayList<String>();
		for (File file : mFiles) {
			names.add(file.getName());
		}
		setItems(names);
	}

	private static void collect(File dir, List<File> out) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				collect(child, out);
			} else {
				out.add(child);
			}
		}
	}

	private void open(File file) {
		String name = file.getName();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				name.substring(name.lastIndexOf('.') + 1).toLowerCase());
		Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, type == null ? "*/*" : type);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showToast(R.string.localfile_no_viewer);
		}
	}
}
