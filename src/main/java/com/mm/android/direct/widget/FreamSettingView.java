/*
 * Loads a channel's encode config and its encode capabilities into two shared objects on a
 * background task, then fills four spinners from them. Save writes the spinner choices back into
 * the same config object and sends it with a second task. A capability read runs only after the
 * config read succeeds, so mCaps is filled whenever fill runs. The callback hears of every save
 * result, but of a read only when it fails; a successful read just fills the view.
 */
package com.mm.android.direct.widget;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_STREAM_CFG_CAPS;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmssphone.R;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.buss.commonconfig.ConfigTask;
import com.mm.buss.encode.LocalConfigCapUtil;
import com.mm.buss.encode.ResolutionTransform;
import com.mm.db.Device;
import com.mm.params.IN_GetDevConfig;
import com.mm.params.OUT_GetDevConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The encode settings (encoding, resolution, frame rate, bit rate) of a channel's main (HD,
 * subType 2) or extra (SD, 3) stream, shown in the fream_setting view: read from the device's
 * "Encode" config with the choices its encode capabilities allow, and saved back.
 */
public class FreamSettingView {
	/**
	 * Both methods receive 0 or an error code from the task.
	 */
	public interface FrameSettingCallback {
		/** 0: saved. */
		void onSetConfigResult(int result);

		/** Called when the settings could not be read. */
		void onGetConfigResult(int result);
	}

	/**
	 * Name of the device config that is read and written.
	 */
	private static final String CFG_ENCODE = "Encode";
	private static final int SUB_TYPE_HD = 2;
	/**
	 * Index of H.264 in LocalConfigCapUtil.ECNAME; every H.264 profile label maps to this index.
	 */
	private static final int H264 = 7;

	private final Activity mActivity;
	private final Device mDevice;
	private final int mChannel;
	private final int mSubType;
	private final Spinner mEncode;
	private final Spinner mResolution;
	private final Spinner mFps;
	private final Spinner mBitRate;
	/**
	 * Shared state: filled by the read task, changed in place by save, and sent as it is by the
	 * write task.
	 */
	private final CFG_ENCODE_INFO mEncodeInfo = new CFG_ENCODE_INFO();
	/**
	 * Filled only by the capability read in a read task; fill and save read the allowed values
	 * from it.
	 */
	private final NET_STREAM_CFG_CAPS mCaps = new NET_STREAM_CFG_CAPS();
	private FrameSettingCallback mCallback;

	public FreamSettingView(Activity activity, Device device, int channelNum, int subType, View contentView) {
		mActivity = activity;
		mDevice = device;
		mChannel = channelNum;
		mSubType = subType;
		((TextView) contentView.findViewById(R.id.fream_title))
				.setText(subType == SUB_TYPE_HD ? R.string.preview_stream_hd : R.string.preview_stream_sd);
		mEncode = (Spinner) contentView.findViewById(R.id.fream_encode);
		mResolution = (Spinner) contentView.findViewById(R.id.fream_resolution);
		mFps = (Spinner) contentView.findViewById(R.id.fream_fps);
		mBitRate = (Spinner) contentView.findViewById(R.id.fream_bitrate);
		for (Spinner s : new Spinner[] { mEncode, mResolution, mFps, mBitRate }) {
			// Spinners start empty, so getSelectedItem stays null until fill runs; save relies on
			// this to do nothing before a successful read.
			s.setAdapter(null);
		}
		contentView.findViewById(R.id.fream_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	public void setCallback(FrameSettingCallback callback) {
		mCallback = callback;
	}

	/** Asynchronous: reads the settings and fills the view. */
	public void getEncodeInfo() {
		// Each call starts a new task; the view is filled only when the read succeeds.
		new EncodeTask(false).execute();
	}

	private CFG_ENCODE_INFO.VideoFormat stream() {
		// Any subType other than 2 edits the extra stream.
		return mSubType == SUB_TYPE_HD ? mEncodeInfo.stuMainStream : mEncodeInfo.stuExtraStream;
	}

	private void fill() {
		CFG_ENCODE_INFO.VideoFormat f = stream();
		List<String> encodes = LocalConfigCapUtil.getEncode(mCaps.dwEncodeModeMask, mCaps);
		// Fallback label from the compression index, used when no listed encoding matches.
		String encode = LocalConfigCapUtil.ECNAME[f.emCompression];
		for (String e : encodes) {
			// Matches through compression, so with compression 7 the first "H.264..." profile in
			// the list is selected, not the plain name.
			if (compression(e) == f.emCompression) {
				encode = e;
				break;
			}
		}
		show(mEncode, encodes, encode);
		show(mResolution, LocalConfigCapUtil.getF6Resolution(f.emCompression, mCaps),
				ResolutionTransform.getImageSizeStr(f.nWidth, f.nHeight));
		List<String> rates = new ArrayList<String>();
		// Counts up to the larger of the device maximum and the current rate, so the current one
		// is always listed: with nFPSMax 25 and a current 30 the choices are 1..30.
		for (int fps = 1; fps <= Math.max(mCaps.nFPSMax, f.nFrameRate); fps++) {
			rates.add(String.valueOf(fps));
		}
		show(mFps, rates, String.valueOf(f.nFrameRate));
		int[] scope = new int[2];
		// Fills scope with two bounds computed from the current rate, I-frame interval, size and
		// compression; the bit-rate choices are built around the current rate inside them.
		LocalConfigCapUtil.getBitRateScope(f.nFrameRate, f.nIFrameInterval, f.nWidth, f.nHeight, f.emCompression, scope);
		show(mBitRate, LocalConfigCapUtil.getBitRateStrs(scope[0], f.nBitRate, scope[1]), String.valueOf(f.nBitRate));
	}

	/** Fills a spinner with the choices (the current one added if missing) and selects the current one. */
	private void show(Spinner spinner, List<String> choices, String current) {
		if (!choices.contains(current)) {
			// Inserts at the front and changes the caller's list; this keeps a device value
			// outside the capabilities selectable.
			choices.add(0, current);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, choices);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// After the insert above, indexOf never returns -1.
		spinner.setSelection(choices.indexOf(current));
	}

	/** The encode-list index of an encoding label (the H.264 profiles are H.264). */
	private static int compression(String label) {
		// Any label starting with "H.264" maps to 7; other labels map to their position in ECNAME.
		return label.startsWith("H.264") ? H264 : Arrays.asList(LocalConfigCapUtil.ECNAME).indexOf(label);
	}

	private void save() {
		// Null only before a successful read, because the adapters were cleared in the
		// constructor.
		if (mEncode.getSelectedItem() == null) {
			return;
		}
		CFG_ENCODE_INFO.VideoFormat f = stream();
		// Changes mEncodeInfo directly, so the edited values stay in memory whether the write
		// succeeds or not.
		f.emCompression = compression((String) mEncode.getSelectedItem());
		String resolution = (String) mResolution.getSelectedItem();
		// When the device lists resolutions per encoding, the list for the chosen compression is
		// used; otherwise the shared list is used.
		NET_STREAM_CFG_CAPS.Size[] sizes = mCaps.abIndivResolution ? mCaps.stuIndivResolutionTypes[f.emCompression]
				: mCaps.stuResolutionTypes;
		// The size is found by comparing display strings; if none matches, the stream keeps its
		// old width and height.
		for (NET_STREAM_CFG_CAPS.Size size : sizes) {
			if (ResolutionTransform.getImageSizeStr(size.snWidth, size.snHight).equals(resolution)) {
				f.nWidth = size.snWidth;
				f.nHeight = size.snHight;
				break;
			}
		}
		// Spinner items are the decimal strings built in fill, so parseInt gets digits.
		f.nFrameRate = Integer.parseInt((String) mFps.getSelectedItem());
		f.nBitRate = Integer.parseInt((String) mBitRate.getSelectedItem());
		new EncodeTask(true).execute();
	}

	/** Reads the config with the channel's encode capabilities, or writes the config. */
	private class EncodeTask extends ConfigTask {
		EncodeTask(boolean set) {
			// Every task shares the outer mEncodeInfo, so a read fills it and a write sends
			// whatever save left in it.
			super(mDevice, CFG_ENCODE, mChannel, mEncodeInfo, set);
		}

		@Override
		protected Integer doTask(LoginHandle loginHandle, String... params) {
			// The superclass reads or writes the Encode config first; capabilities are fetched
			// only after a successful read.
			int result = super.doTask(loginHandle, params);
			if (mSet || result != 0) {
				return result;
			}
			IN_GetDevConfig in = new IN_GetDevConfig();
			in.nCommand = INetSDK.NET_DEV_ENCODE_CAPS;
			in.nChannelID = mChannel;
			OUT_GetDevConfig out = new OUT_GetDevConfig();
			// The SDK writes the capabilities into mCaps, which fill then reads.
			out.outData = mCaps;
			// 0 on success, otherwise the error code the config server reports in out.
			return CommonConfigServer.instance().getDevConfig(loginHandle.handle, in, out) ? 0 : out.nErrorCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A write always reports to the callback; a read reports only when it fails and
			// otherwise fills the spinners.
			if (mSet) {
				if (mCallback != null) {
					mCallback.onSetConfigResult(result);
				}
			} else if (result == 0) {
				fill();
			} else if (mCallback != null) {
				mCallback.onGetConfigResult(result);
			}
		}
	}
}
