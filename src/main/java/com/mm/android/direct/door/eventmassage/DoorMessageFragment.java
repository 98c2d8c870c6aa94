/*
 * Rebuilds the whole list from DoorMessageManager on every resume and after every tap, so the view
 * always matches what is stored. The adapter only formats one bean per row and looks up the
 * device's name each time.
 */
package com.mm.android.direct.door.eventmassage;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.MenuPageFragment;
import com.mm.android.direct.utility.StringUtility;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

/**
 * The door messages (calls and door alarms), newest first, unread ones marked; a tap marks one
 * read. Page 2 of DoorActivity, under the activity's own title bar.
 */
public class DoorMessageFragment extends MenuPageFragment {
	private MessageAdapter mAdapter;

	public DoorMessageFragment() {
		super(R.string.fun_event_list, R.string.door_msg_empty);
		mUnderHostTitle = true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new MessageAdapter();
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks the row read in storage and reloads the list, rather than changing the
				// bean in place.
				DoorMessageManager.instance().readMessageByKey(getActivity(), mAdapter.getItem(position).mKey);
				refresh();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	private void refresh() {
		mAdapter.clear();
		mAdapter.addAll(DoorMessageManager.instance().getDoorMessages(getActivity()));
	}

	private class MessageAdapter extends ArrayAdapter<DoorMessageBean> {
		MessageAdapter() {
			// push_msg_type is the text view that ArrayAdapter fills by default; getView
			// overwrites it.
			super(getActivity(), R.layout.push_message_item, R.id.push_msg_type);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// super.getView reuses convertView when one is given, so every field below is set on
			// each call, for read and unread rows alike.
			convertView = super.getView(position, convertView, parent);
			DoorMessageBean bean = getItem(position);
			TextView type = (TextView) convertView.findViewById(R.id.push_msg_type);
			// Calls show the label of their alarm type. Other events already store their label, so
			// it is shown as it is.
			type.setText("call".equals(bean.mEventType)
					? StringUtility.getAlarmStringByType(getContext(), bean.mAlarmType) : bean.mEventType);
			// Unread rows are bold and show the unread mark. INVISIBLE rather than GONE keeps the
			// row's layout the same either way.
			type.setTypeface(null, bean.mRead ? Typeface.NORMAL : Typeface.BOLD);
			convertView.findViewById(R.id.push_msg_unread).setVisibility(bean.mRead ? View.INVISIBLE : View.VISIBLE);
			// A message for a deleted device shows an empty device name.
			Device device = DeviceManager.instance().getDeviceByID(bean.mDeviceId);
			((TextView) convertView.findViewById(R.id.push_msg_device)).setText(device == null ? "" : device.getDeviceName());
			((TextView) convertView.findViewById(R.id.push_msg_time)).setText(bean.mTime);
			return convertView;
		}
	}
}
