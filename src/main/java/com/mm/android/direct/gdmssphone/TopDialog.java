/*
 * Shows a dialog-styled activity with two text rows. Tapping a row returns its position to the
 * caller as the int extra "item" with RESULT_OK. A touch that no row consumes ends the activity
 * with RESULT_CANCELED.
 */
package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TopDialog extends Activity {
	private LinearLayout mParentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_top_right_dialog);

		String[] items = { "1", "2" };

		mParentLayout = (LinearLayout) findViewById(R.id.main_dialog_layout);

		LayoutInflater Inflater = LayoutInflater.from(this);
		for (int i = 0; i < items.length; i++) {
			final int index = i;
			// Inflating with a null parent gives each row its own view, which addView then places
			// in the container.
			View itemView = Inflater.inflate(R.layout.top_dialog_item, null);
			TextView textView = (TextView) itemView
					.findViewById(R.id.top_dialog_item_text);
			textView.setText(items[i]);
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("item", index);
					setResult(RESULT_OK, i);
					TopDialog.this.finish();
				}
			});

			mParentLayout.addView(itemView);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		setResult(RESULT_CANCELED);
		this.finish();
		return true;
	}

}
