/*
 * Reads the mode extras in onCreate, then lists every channel of every device from
 * DeviceManager.getAllDevice(0) in one flat list whose positions match mChannels. In single mode a
 * tap ends the screen at once. In multi mode the list's own check state is read when save is
 * tapped. In playback mode, mDay and mSpan hold the chosen day and time span; the pickers change
 * them and showTimes shows them again, and the tap result carries them as separate extras.
 */
package com.mm.android.direct.gdmssphone;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.UIUtility;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Chooses channels of the CCTV devices (request 120). Extras: "type" "singleopen" (a tap returns
 * RESULT_OK with "channelId") or "multiopen" (save returns result 1 with the checked channels in
 * "gIds"); "source" "live" or "playback" (playback also returns the day "year", "month" 1-12,
 * "day" and the span "startHour", "startMinute", "startSecond", "endHour", "endMinute",
 * "endSecond"); "openChannels", the ids shown checked.
 */
public class DeviceListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private final List<Channel> mChannels = new ArrayList<Channel>();
	private final Calendar mDay = Calendar.getInstance();
	/** The span in seconds of the day. */
	private final int[] mSpan = { 0, 24 * 3600 - 1 };
	private ListView mList;
	private boolean mMulti;
	private boolean mPlayback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UIUtility.checkInit(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		// Any "type" other than "multiopen", or none, gives single mode; any "source" other than
		// "playback" gives live mode.
		mMulti = "multiopen".equals(getIntent().getStringExtra("type"));
		mPlayback = "playback".equals(getIntent().getStringExtra("source"));
		((TextView) findViewById(R.id.title_center)).setText(R.string.devlist_title);
		findViewById(R.id.title_left_image).setOnClickListener(this);
		if (mMulti) {
			ImageView save = (ImageView) findViewById(R.id.title_right_image);
			save.setImageResource(R.drawable.title_save_btn);
			save.setVisibility(View.VISIBLE);
			save.setOnClickListener(this);
		}
		if (mPlayback) {
			findViewById(R.id.device_list_time).setVisibility(View.VISIBLE);
			findViewById(R.id.device_list_day).setOnClickListener(this);
			findViewById(R.id.device_list_start).setOnClickListener(this);
			findViewById(R.id.device_list_end).setOnClickListener(this);
			showTimes();
		}

		List<String> names = new ArrayList<String>();
		for (Device device : DeviceManager.instance().getAllDevice(0)) {
			for (Channel channel : ChannelManager.instance().getChannelsByDid(device.getId())) {
				mChannels.add(channel);
				names.add(device.getDeviceName() + " - " + channel.getName());
			}
		}
		mList = (ListView) findViewById(R.id.device_list_view);
		// Multiple choice is set in both modes; in single mode the tap finishes the screen before
		// a checked row matters.
		mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		mList.setOnItemClickListener(this);
		List<Integer> open = getIntent().getIntegerArrayListExtra("openChannels");
		// With no "openChannels" extra nothing is checked; an id that is not among the listed
		// channels checks nothing.
		for (int i = 0; open != null && i < mChannels.size(); i++) {
			mList.setItemChecked(i, open.contains(mChannels.get(i).getId()));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In multi mode the ListView toggles the row's check itself; the result is only built on
		// save.
		if (mMulti) {
			return;
		}
		Intent data = new Intent().putExtra("channelId", mChannels.get(position).getId());
		if (mPlayback) {
			// Calendar months run 0 to 11, hence the +1. mSpan is split back into hours, minutes
			// and seconds, e.g. 49559 gives 49559/3600 = 13, 49559/60%60 = 45, 49559%60 = 59.
			data.putExtra("year", mDay.get(Calendar.YEAR)).putExtra("month", mDay.get(Calendar.MONTH) + 1)
					.putExtra("day", mDay.get(Calendar.DAY_OF_MONTH))
					.putExtra("startHour", mSpan[0] / 3600).putExtra("startMinute", mSpan[0] / 60 % 60)
					.putExtra("startSecond", mSpan[0] % 60)
					.putExtra("endHour", mSpan[1] / 3600).putExtra("endMinute", mSpan[1] / 60 % 60)
					.putExtra("endSecond", mSpan[1] % 60);
		}
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_right_image) {
			ArrayList<Integer> ids = new ArrayList<Integer>();
			SparseBooleanArray checked = mList.getCheckedItemPositions();
			for (int i = 0; i < mChannels.size(); i++) {
				if (checked.get(i)) {
					ids.add(mChannels.get(i).getId());
				}
			}
			// Result code 1 equals Activity.RESULT_FIRST_USER, so callers tell a saved multi
			// choice apart from RESULT_OK and RESULT_CANCELED. The ids come in list order; an
			// empty list is returned when nothing is checked.
			setResult(1, new Intent().putIntegerArrayListExtra("gIds", ids));
			finish();
		} else if (id == R.id.device_list_day) {
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// DatePickerDialog also reports months 0 to 11, so the value goes into
					// Calendar unchanged.
					mDay.set(year, month, day);
					showTimes();
				}
			}, mDay.get(Calendar.YEAR), mDay.get(Calendar.MONTH), mDay.get(Calendar.DAY_OF_MONTH)).show();
		} else if (id == R.id.device_list_start || id == R.id.device_list_end) {
			// Index into mSpan: 0 for the start time, 1 for the end time.
			final int end = id == R.id.device_list_end ? 1 : 0;
			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hour, int minute) {
					// The picker has no seconds, so an end time is pushed to the last second of
					// its minute: 13:45 as end gives 46800 + 2700 + 59 = 49559, while 08:30 as
					// start gives 30600. Nothing orders start against end.
					mSpan[end] = hour * 3600 + minute * 60 + end * 59;
					showTimes();
				}
			}, mSpan[end] / 3600, mSpan[end] / 60 % 60, true).show();
		} else {
			finish();
		}
	}

	private void showTimes() {
		((TextView) findViewById(R.id.device_list_day)).setText(DateFormat.getDateFormat(this).format(mDay.getTime()));
		((TextView) findViewById(R.id.device_list_start)).setText(time(mSpan[0]));
		((TextView) findViewById(R.id.device_list_end)).setText(time(mSpan[1]));
	}

	private static String time(int seconds) {
		// Locale.US keeps the digits ASCII whatever the device locale; e.g. 30600 shows as
		// 08:30:00.
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
