/*
 * Seeds two door push messages into the "door_pushMessages" preferences, hosts DoorMessageFragment
 * in a bare FragmentActivity and checks the rows it lists. The later message comes first. A known
 * type code is shown as its string resource, while an unknown one is shown as stored. The device
 * name is looked up from the id inside the message. A tap on a row rewrites that message's last
 * "::" field from 0 to 1, and only that row loses its unread marker.
 */
package com.mm.android.direct.door.eventmassage;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DoorMessageFragmentTest {

	@Test
	public void listsDoorMessagesNewestFirstAndATapMarksOneRead() {
		Context context = RuntimeEnvironment.getApplication();
		DoorDevice vto = new DoorDevice();
		vto.setDeviceName("Gate");
		// The id returned for the stored device becomes the fourth "::" field of both messages,
		// which is how a row resolves it to "Gate".
		int id = DeviceManager.instance().insertDevice(vto, "Channel");
		// "first" and "last" bound the keys in use, here 0 up to 2, covering keys "0" and "1". The
		// key "1" entry has the later time and is expected at row 0.
		context.getSharedPreferences("door_pushMessages", Context.MODE_PRIVATE).edit()
				.putString("0", "0::NoAnswerCall::call::" + id + "::C1::1::2024-05-06 07:10:00::0")
				.putString("1", "1::ProfileAlarmTransmit::Door contact::" + id + "::null::null::2024-05-06 07:11:00::0")
				.putInt("first", 0).putInt("last", 2).commit();

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DoorMessageFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		ListView list = (ListView) host.findViewById(R.id.page_list);
		// A ListView creates no child rows until it is measured and laid out, so getChildAt would
		// return null without these two calls.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals(View.GONE, host.findViewById(R.id.title).getVisibility());
		assertEquals("Door contact", text(list, 0, R.id.push_msg_type));
		assertEquals(context.getString(R.string.alarm_type_no_answer_call), text(list, 1, R.id.push_msg_type));
		assertEquals("Gate", text(list, 1, R.id.push_msg_device));
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.push_msg_unread).getVisibility());

		// Row 1 holds the key "0" message, the older NoAnswerCall one.
		list.performItemClick(list.getChildAt(1), 1, 1);
		// Laying out again rebinds the visible rows, so the unread marker reflects the state saved
		// by the tap.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals("0::NoAnswerCall::call::" + id + "::C1::1::2024-05-06 07:10:00::1", context
				.getSharedPreferences("door_pushMessages", Context.MODE_PRIVATE).getString("0", null));
		assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.push_msg_unread).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.push_msg_unread).getVisibility());
	}

	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}
}
