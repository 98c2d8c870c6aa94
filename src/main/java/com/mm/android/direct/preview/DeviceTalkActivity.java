/*
 * Shows the stored CCTV devices as a single-choice list, checks the one whose id matches the
 * caller's talkId, and closes after a tap. The back image closes without setting a result, so the
 * caller gets RESULT_CANCELED.
 */
package com.mm.android.direct.preview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the device to talk with as a whole: the stored CCTV devices, the one given by the int
 * extra "talkId" (the device talked with now, or -1) checked. A pick returns RESULT_OK with its
 * id as "talkId".
 */
public class DeviceTalkActivity extends BaseActivity {
	/**
	 * Device type passed to getAllDevice to get the CCTV devices.
	 */
	private static final int TYPE_CCTV = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_talk);
		((TextView) findViewById(R.id.title_center)).setText(R.string.preview_talk_device);
		findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final List<Device> devices = DeviceManager.instance().getAllDevice(TYPE_CCTV);
		List<String> names = new ArrayList<String>();
		// Defaults to -1 when the caller sends no extra.
		int talkId = getIntent().getIntExtra("talkId", -1);
		ListView list = (ListView) findViewById(R.id.device_talk_list);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		for (Device device : devices) {
			names.add(device.getDeviceName());
		}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		// Runs after setAdapter. names was built from devices in the same order, so row i is
		// device i and it is checked only when its id equals talkId.
		for (int i = 0; i < devices.size(); i++) {
			list.setItemChecked(i, devices.get(i).getId() == talkId);
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows were built from this same list, so the tapped position indexes the device
				// directly.
				setResult(RESULT_OK, new Intent().putExtra("talkId", devices.get(position).getId()));
				finish();
			}
		});
	}
}
