/*
 * Builds a read-only list of a device's disks. It uses the device name for the title and the
 * SDK_HARDDISK_STATE passed in the intent for the rows. No device call is made here; the state
 * must already be in the intent.
 */
package com.mm.android.direct.remoteconfig.disk;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.UIUtility;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The disks of a device (extras "deviceId" and "disk_info", an SDK_HARDDISK_STATE): the state,
 * capacity and free space of each.
 */
public class DiskStateActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UIUtility.checkInit(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disk_state);
		((TextView) findViewById(R.id.title_center)).setText(
				DeviceManager.instance().getDeviceByID(getIntent().getIntExtra("deviceId", -1)).getDeviceName());
		findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Both extras are required, since a missing device or missing disk_info is dereferenced
		// directly.
		SDK_HARDDISK_STATE state = (SDK_HARDDISK_STATE) getIntent().getSerializableExtra("disk_info");
		String[] states = getResources().getStringArray(R.array.hdd_states);
		List<String> rows = new ArrayList<String>();
		// Only the first dwDiskNum entries of stDisks are shown.
		for (int i = 0; i < state.dwDiskNum; i++) {
			SDK_HARDDISK_STATE.Disk disk = state.stDisks[i];
			// Rows are numbered from 1. dwStatus indexes the hdd_states array, and sizes are
			// divided by 1024 as floats so fractions remain; for example, 1536 becomes 1.5.
			rows.add(getString(R.string.hdd_item, i + 1, states[disk.dwStatus], disk.dwVolume / 1024f,
					disk.dwFreeSpace / 1024f));
		}
		((ListView) findViewById(R.id.disk_list)).setAdapter(
				new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
