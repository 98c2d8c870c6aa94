/*
 * Seeds the "pushMessage" preferences with three stored alarms for a subscribed device, opens
 * PushMessageActivity and checks its list. Rows run newest first, and each shows its time and an
 * unread marker. The test then feeds a live alarm through CCTVDataCenter and expects the open list
 * to show it at the top once the main looper runs. Last, it clicks a storage alarm and expects
 * both the row and its stored record to turn read.
 */
package com.mm.android.direct.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.c2dm.CCTVDataCenter;
import com.mm.android.direct.c2dm.ReceivePushMsgServiceTest;
import com.mm.android.direct.gdmssphone.R;
import com.mm.db.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMessageActivityTest {
	private Context mContext;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
	}

	/**
	 * Asks the adapter for a fresh row view, with no recycled view, and reduces it to "time read"
	 * or "time unread" from the unread marker's visibility, so each row is checked with one
	 * string.
	 */
	private static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.push_msg_time)).getText() + " "
				+ (row.findViewById(R.id.push_msg_unread).getVisibility() == View.VISIBLE ? "unread" : "read");
	}

	@Test
	public void listsAlarmsNewestFirstAndRefreshesWhileOpen() {
		Device ipc = ReceivePushMsgServiceTest.addDevice("IPC", "IPC1CH0001", 0, 1);
		ReceivePushMsgServiceTest.subscribe(ipc, "VideoMotion", 0, 2);
		SharedPreferences sp = mContext.getSharedPreferences("pushMessage", Context.MODE_PRIVATE);
		String id = String.valueOf(ipc.getId());
		// Each record is a "::"-joined string under a numeric key. The assertions below show that
		// the last field is the read flag: only the "9" record, which ends in 1, shows read.
		sp.edit().putString("9", "IPC::" + id + "::0::VideoMotion::2024-05-06 09:00:00::1::2::9::1")
				.putString("10", "IPC::" + id + "::0::VideoBlind::2024-05-06 10:00:00::2::2::10::0")
				.putString("8", "IPC::" + id + "::0::StorageFailure::2024-05-06 08:00:00::3::2::8::0")
				.putInt("first", 8).putInt("last", 11).commit();

		PushMessageActivity activity = Robolectric.buildActivity(PushMessageActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.push_message_list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("2024-05-06 10:00:00 unread", row(list, 0));
		assertEquals("2024-05-06 09:00:00 read", row(list, 1));
		assertEquals("2024-05-06 08:00:00 unread", row(list, 2));

		// The live message names the device by its serial, while the stored records carry its
		// database id.
		CCTVDataCenter.instance().handleMessage(mContext, "IPC::IPC1CH0001::0::VideoMotion::2024-05-06 11:00:00");
		// The list refresh is posted, so the main looper must run before the count changes from 3
		// to 4.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("2024-05-06 11:00:00 unread", row(list, 0));

		shadowOf(list).performItemClick(3); // a storage alarm: marked read, nothing to open
		assertEquals("2024-05-06 08:00:00 read", row(list, 3));
		// The click rewrites record "8" in place, changing only its last field from 0 to 1.
		assertEquals("IPC::" + id + "::0::StorageFailure::2024-05-06 08:00:00::3::2::8::1", sp.getString("8", null));
	}
}
