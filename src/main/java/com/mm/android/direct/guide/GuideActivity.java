/*
 * Reads the Back setting once in onCreate. Start opens MainActivity, finishes the guide and plays
 * the zoom transition.
 */
package com.mm.android.direct.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

/**
 * A first-start guide page; Start goes on to the main screen. With "isCanCanle" false the Back
 * key does not leave it.
 */
public class GuideActivity extends BaseActivity {
	private boolean mCanCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		// Without the extra the guide can be left with Back.
		mCanCancel = getIntent().getBooleanExtra("isCanCanle", true);
		findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
				// Finished after starting MainActivity, so Back from the main screen does not
				// return to the guide.
				finish();
				// Called right after finish so the zoom animations replace the default exit
				// transition.
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && !mCanCancel) {
			// Returning true consumes the Back key so the activity stays; every other key goes to
			// the default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
