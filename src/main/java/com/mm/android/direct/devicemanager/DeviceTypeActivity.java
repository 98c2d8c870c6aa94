/*
 * Starts one of two add screens for a result and passes their outcome on. A failed or cancelled
 * add returns nothing, a cloud log-in finishes at once, and a device saved by address prompts
 * whether to preview it before finishing.
 */
package com.mm.android.direct.devicemanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.UIUtility;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;

import java.util.ArrayList;

/**
 * Chooses how to add a device: by address (DeviceDetailActivity) or from a cloud account
 * (DDNSManagerActivity). Once a device is saved it offers live preview: result 101 with the
 * device's channel ids in "gIds", otherwise RESULT_OK.
 */
public class DeviceTypeActivity extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_DETAIL = 1;
	private static final int REQUEST_CLOUD = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UIUtility.checkInit(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_type);
		((TextView) findViewById(R.id.title_center)).setText(R.string.devmgr_add_title);
		findViewById(R.id.title_left_image).setOnClickListener(this);
		findViewById(R.id.device_type_ip).setOnClickListener(this);
		findViewById(R.id.device_type_cloud).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.device_type_ip) {
			// The detail form opens in add mode, and its result code arrives in onActivityResult.
			startActivityForResult(new Intent(this, DeviceDetailActivity.class).putExtra("type", "add"), REQUEST_DETAIL);
		} else if (id == R.id.device_type_cloud) {
			startActivityForResult(new Intent(this, DDNSManagerActivity.class), REQUEST_CLOUD);
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK leaves this screen open, so the user can try the other
		// way.
		if (resultCode != RESULT_OK) {
			return;
		}
		// Set first, so that both dialog buttons and the cloud case end with RESULT_OK unless
		// preview replaces it.
		setResult(RESULT_OK);
		if (requestCode == REQUEST_CLOUD) {
			finish();
			return;
		}
		// This is the new device's id, as DeviceDetailActivity's onSaved puts it.
		final int deviceId = data.getIntExtra("id", -1);
		// Not cancelable, so the activity always ends through one of the two buttons.
		new AlertDialog.Builder(this).setTitle(R.string.common_msg_title)
				.setMessage(R.string.devmgr_added_preview)
				.setCancelable(false)
				.setPositiveButton(R.string.fun_preview, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ArrayList<Integer> ids = new ArrayList<Integer>();
						// Every channel of the device goes into the list, in ChannelManager's
						// order.
						for (Channel channel : ChannelManager.instance().getChannelsByDid(deviceId)) {
							ids.add(channel.getId());
						}
						setResult(DeviceManagerFragment.REQUEST_STARTPREVIEW, new Intent().putIntegerArrayListExtra("gIds", ids));
						finish();
					}
				})
				.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}
}
