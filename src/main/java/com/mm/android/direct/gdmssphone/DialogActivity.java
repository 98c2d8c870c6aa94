/*
 * The "type" extra picks the title and input setup in onCreate, and onOk applies the same type's
 * rule when OK is tapped. Each rule either marks the field with an error and keeps the dialog
 * open, or stores the value and finishes with RESULT_OK. The alarm-output rename and the new group
 * are written through AlarmChannelManager and GroupManager, not returned in the result.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.db.AlarmChannel;
import com.mm.db.AlarmChannelManager;
import com.mm.db.GroupManager;

import java.util.Collections;
import java.util.List;

/**
 * A small input dialog chosen by the int extra "type": 1 asks for the app-lock password, 2
 * renames a device's alarm output, 5 puts a channel in a new favourite group. It returns
 * RESULT_OK once the input is right and saved; Cancel and Back return RESULT_CANCELED.
 */
public class DialogActivity extends BaseActivity {
	public static final int TYPE_PASSWORD = 1;
	public static final int TYPE_ALARM_OUT_NAME = 2;
	public static final int TYPE_NEW_GROUP = 5;

	private int mType;
	private EditText mEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity);
		// A touch outside the dialog does not close it, so only Cancel or Back can end it without
		// OK.
		setFinishOnTouchOutside(false);
		Intent intent = getIntent();
		// With no "type" extra the dialog behaves as the password prompt.
		mType = intent.getIntExtra("type", TYPE_PASSWORD);
		mEdit = (EditText) findViewById(R.id.dialog_edit);
		TextView title = (TextView) findViewById(R.id.dialog_title);
		switch (mType) {
			case TYPE_PASSWORD:
				title.setText(R.string.dialog_password_title);
				mEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				// The hint shows only when a "pushMsg" extra is present; its content is not used.
				if (intent.getStringExtra("pushMsg") != null) {
					TextView hint = (TextView) findViewById(R.id.dialog_hint);
					hint.setText(R.string.dialog_password_push_hint);
					hint.setVisibility(View.VISIBLE);
				}
				break;
			case TYPE_ALARM_OUT_NAME:
				title.setText(R.string.dialog_rename_title);
				List<AlarmChannel> outputs = AlarmChannelManager.instance()
						.getAlarmChannelsByDev(intent.getIntExtra("deviceId", -1));
				// For this type "channel_id" is a position in the device's alarm-output list, not
				// a channel id; an out-of-range value just leaves the field empty.
				int position = intent.getIntExtra("channel_id", -1);
				if (position >= 0 && position < outputs.size()) {
					mEdit.setText(outputs.get(position).getName());
				}
				break;
			case TYPE_NEW_GROUP:
				title.setText(R.string.dialog_group_title);
				break;
		}
		findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOk();
			}
		});
		findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void onOk() {
		String text = mEdit.getText().toString();
		Intent intent = getIntent();
		if (mType == TYPE_PASSWORD) {
			// Compared exactly, without trimming; with no "password" extra no input can match.
			if (!text.equals(intent.getStringExtra("password"))) {
				mEdit.setError(getString(R.string.common_msg_pwd_modify_pwd_error));
				return;
			}
		} else {
			// Names are trimmed, so an input of only spaces counts as empty and is refused.
			text = text.trim();
			if (text.length() == 0) {
				mEdit.setError(getString(R.string.dialog_name_empty));
				return;
			}
			if (mType == TYPE_ALARM_OUT_NAME) {
				// "channel_id" is passed as the same list position used to prefill the field; -1
				// stands for a missing extra.
				AlarmChannelManager.instance().renameAlarmChannel(intent.getIntExtra("deviceId", -1),
						intent.getIntExtra("channel_id", -1), text);
			} else if (mType == TYPE_NEW_GROUP) {
				// For this type "channel_id" is used as a channel id, and the new group holds just
				// that one channel.
				GroupManager.instance().addGroup(text,
						Collections.singletonList(intent.getIntExtra("channel_id", -1)));
			}
		}
		// Reached only after the input passed its type's check; for the password type nothing is
		// stored.
		setResult(RESULT_OK);
		finish();
	}
}
