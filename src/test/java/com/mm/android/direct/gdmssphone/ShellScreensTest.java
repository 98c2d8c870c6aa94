/*
 * Exercises DialogActivity in its rename mode (type 2) and its new-group mode (type 5), and
 * SenseTypeActivity's row choice. The saved input is read back through the AlarmChannelManager and
 * GroupManager singletons. setUp only keeps the application context for string lookups.
 */
package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.db.AlarmChannel;
import com.mm.db.AlarmChannelManager;
import com.mm.db.Group;
import com.mm.db.GroupManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {
	private Context mContext;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
	}

	private static void type(Activity activity, int editId, String text) {
		((EditText) activity.findViewById(editId)).setText(text);
	}

	/**
	 * setClass points any given intent at DialogActivity, so tests only supply its extras.
	 */
	private static Activity dialog(Intent intent) {
		return Robolectric.buildActivity(DialogActivity.class, intent.setClass(RuntimeEnvironment.getApplication(),
				DialogActivity.class)).setup().get();
	}

	@Test
	public void renameAndNewGroupDialogsSaveTheirInput() {
		AlarmChannel out0 = new AlarmChannel();
		AlarmChannel out1 = new AlarmChannel();
		// out0 keeps its default num. channel_id 1 selects out1, shown as the prefix passed below
		// plus num + 1: num 1 gives "Alarm output 2".
		out1.setNum(1);
		AlarmChannelManager.instance().updateAlarmChannlsByDev(7, Arrays.asList(out0, out1), "Alarm output");
		Activity rename = dialog(new Intent().putExtra("type", 2).putExtra("deviceId", 7).putExtra("channel_id", 1));
		assertEquals("Alarm output 2", ((TextView) rename.findViewById(R.id.dialog_edit)).getText().toString());
		// The surrounding spaces are dropped on save, leaving "Siren".
		type(rename, R.id.dialog_edit, " Siren ");
		rename.findViewById(R.id.dialog_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(rename).getResultCode());
		// get(1) is out1's position in the device's channel list.
		assertEquals("Siren", AlarmChannelManager.instance().getAlarmChannelsByDev(7).get(1).getName());

		Activity group = dialog(new Intent().putExtra("type", 5).putExtra("channel_id", 42));
		// With an empty name, OK does not finish the dialog.
		group.findViewById(R.id.dialog_ok).performClick();
		assertFalse(group.isFinishing());
		type(group, R.id.dialog_edit, "Garden");
		group.findViewById(R.id.dialog_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(group).getResultCode());
		List<Group> groups = GroupManager.instance().getAllGroups();
		assertEquals("Garden", groups.get(groups.size() - 1).getName());
		// The new group is the last one listed and holds only the channel id passed as channel_id.
		assertEquals(Arrays.asList(42), groups.get(groups.size() - 1).getChannelIds());
	}

	@Test
	public void senseTypeReturnsTheTappedRow() {
		SenseTypeActivity activity = Robolectric.buildActivity(SenseTypeActivity.class).setup().get();
		assertEquals(mContext.getString(R.string.sense_gas),
				((TextView) activity.findViewById(R.id.sense_text3)).getText().toString());
		// Rows count from zero, so the third row, gas, returns index 2.
		activity.findViewById(R.id.sense_layout3).performClick();
		assertTrue(activity.isFinishing());
		Intent data = shadowOf(activity).getResultIntent();
		assertNotNull(data);
		assertEquals(2, data.getIntExtra("index", -1));
	}
}
