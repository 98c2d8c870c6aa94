/*
 * Drives a light settings panel over the play window. All reads and writes share one
 * CFG_LIGHTING_INFO, so a switch toggle or brightness step changes that object first and then
 * writes it. setDeviceId and showPopWindow must run before any task is created, because each
 * LightTask captures the device and channel current at construction. Every task result goes to the
 * CallBack. Failures show the error text; a failed write is followed by a fresh read, and a failed
 * read closes the panel.
 */
package com.mm.android.direct.remoteconfig.flashlight;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.CFG_LIGHTING_INFO;
import com.mm.Api.DirectBaseCamera;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.commonconfig.ConfigTask;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.uc.PlayWindow;

/**
 * The light panel of the live preview: the selected window's channel light ("Lighting" config)
 * switched on or off, its brightness stepped with the +/- control laid over the play window. A
 * panel whose config cannot be read closes itself.
 */
public class FlashPopWindow {
	public interface CallBack {
		/** A read or write came back. */
		void onResult();

		/** The panel closed itself. */
		void OnDismiss();
	}

	private static final String CFG_LIGHTING = "Lighting";
	/**
	 * Each tap of + or - changes brightness by 10.
	 */
	private static final int STEP = 10;
	private static final int MAX_BRIGHTNESS = 100;

	private final Activity mActivity;
	private final View mPanel;
	private final PlayWindow mPlayWindow;
	private final View mCtrlView;
	private final ImageView mSwitch;
	private final TextView mBrightness;
	/**
	 * The one object every LightTask sends or fills; the panel always shows its values.
	 */
	private final CFG_LIGHTING_INFO mLighting = new CFG_LIGHTING_INFO();
	private Device mDevice;
	private int mChannel;
	private CallBack mCallBack;

	public FlashPopWindow(Activity activity, View panel, PlayWindow playWindow, View ctrlView) {
		mActivity = activity;
		mPanel = panel;
		mPlayWindow = playWindow;
		mCtrlView = ctrlView;
		mSwitch = (ImageView) panel.findViewById(R.id.flash_switch);
		mBrightness = (TextView) panel.findViewById(R.id.flash_brightness_value);
		mSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mode 0 becomes 1, and any other value becomes 0. The change is written
				// immediately.
				mLighting.emMode = mLighting.emMode == 0 ? 1 : 0;
				new LightTask(true).execute();
			}
		});
		panel.findViewById(R.id.flash_brightness).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showControl();
			}
		});
	}

	public void setOnDismissLinstener(CallBack callBack) {
		mCallBack = callBack;
	}

	public void setDeviceId(int deviceId) {
		mDevice = DeviceManager.instance().getDeviceByID(deviceId);
	}

	/** Reads the light of the selected window's channel into the panel (asynchronous). */
	public void showPopWindow() {
		// The selected window's camera must be a DirectBaseCamera; its channel is used for all
		// later tasks.
		mChannel = ((DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex())).channel;
		new LightTask(false).execute();
	}

	private void refresh() {
		// Mode 0 shows the off image; any other mode shows the on image.
		mSwitch.setImageResource(mLighting.emMode == 0 ? R.drawable.common_body_switchoff_n
				: R.drawable.common_body_switchon_n);
		mBrightness.setText(String.valueOf(mLighting.nBrightness));
	}

	/** Lays the +/- pair over the play window (tagged as shown, as the preview does). */
	private void showControl() {
		// The control view's tag must already hold a Boolean. It is true only while the view is
		// added to the play window's parent, which must be a RelativeLayout.
		if (!(Boolean) mCtrlView.getTag()) {
			int padding = mActivity.getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			params.setMargins(0, 0, padding, padding);
			((RelativeLayout) mPlayWindow.getParent()).addView(mCtrlView, params);
			mCtrlView.setTag(true);
		}
		// Both buttons are rebound on every show, replacing whatever handlers and backgrounds
		// other users of the shared control view gave them.
		bindStep(R.id.child_plus, R.drawable.contrast_brightness_big, STEP);
		bindStep(R.id.child_minus, R.drawable.contrast_brightness_reduce, -STEP);
	}

	private void bindStep(int id, int background, final int step) {
		View button = mCtrlView.findViewById(id);
		button.setBackgroundResource(background);
		// Touch listeners are cleared so that only the click steps below act on these buttons.
		button.setOnTouchListener(null);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Brightness is clamped to 0..100: 95 + 10 gives 100, and 5 - 10 gives 0.
				mLighting.nBrightness = Math.max(0, Math.min(MAX_BRIGHTNESS, mLighting.nBrightness + step));
				new LightTask(true).execute();
			}
		});
	}

	private void dismiss() {
		// The control view is removed only if the tag says it was added, then marked as not shown.
		if ((Boolean) mCtrlView.getTag()) {
			((RelativeLayout) mPlayWindow.getParent()).removeView(mCtrlView);
			mCtrlView.setTag(false);
		}
		mPanel.setVisibility(View.GONE);
		if (mCallBack != null) {
			mCallBack.OnDismiss();
		}
	}

	private class LightTask extends ConfigTask {
		LightTask(boolean set) {
			super(mDevice, CFG_LIGHTING, mChannel, mLighting, set);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// onResult is called before the outcome is checked, so it fires for success and
			// failure alike.
			if (mCallBack != null) {
				mCallBack.onResult();
			}
			if (result == 0) {
				refresh();
				return;
			}
			Toast.makeText(mActivity, ErrorHelper.getError(result, mActivity), Toast.LENGTH_SHORT).show();
			// After a failed write the config is read again; if that read also fails, the panel
			// closes.
			if (mSet) {
				new LightTask(false).execute();
			} else {
				dismiss();
			}
		}
	}
}
