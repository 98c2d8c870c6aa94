package com.mm.android.direct.localfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LocalFileFragmentTest {

	private static File save(String path, long modified) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		file.createNewFile();
		file.setLastModified(modified);
		return file;
	}

	@Test
	public void listsSavedSnapshotsAndRecordingsNewestFirstAndOpensOneInAViewer() throws Exception {
		save("snapshot/cam1.jpg", 1_000_000L);
		save("snapshot/video/cam1.mp4", 2_000_000L);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LocalFileFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();

		ListView list = (ListView) host.findViewById(R.id.page_list);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("cam1.mp4", list.getAdapter().getItem(0));
		assertEquals("cam1.jpg", list.getAdapter().getItem(1));

		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent view = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/jpeg", view.getType());
		assertEquals("content", view.getData().getScheme());
		assertTrue(view.getData().getPath().endsWith("cam1.jpg"));
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals(host.getString(R.string.fun_local_file),
				((TextView) host.findViewById(R.id.title_center)).getText().toString());
	}
}
