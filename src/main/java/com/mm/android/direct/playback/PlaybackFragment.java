/*
 * Runs recorded-video playback in a PlayWindow grid of four cells, or a single frozen cell when
 * the arguments carry a push event, with one set of controls for portrait and one for landscape.
 * Clicks and time-bar gestures go from this fragment to a PlaybackManager, and results come back
 * through the PlaybackCallback methods, which hand their UI work to mHandler as messages or posted
 * runnables. Each window keeps its record list, start date, zoom and position in a PlaybackWinCell
 * stored under the "winCell" flag, and the time bars are redrawn from it for the selected window
 * only. initData must run before the view is built, because the view setup registers the manager
 * it creates as a listener.
 */
package com.mm.android.direct.playback;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.Time;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.playcontrol.CustomPolicy;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.UIUtility;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.TimeUtils;
import com.mm.progressbar.timebar.ClipRect;
import com.mm.progressbar.timebar.DateSeekBar;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

@SuppressWarnings("deprecation")
public class PlaybackFragment extends BaseFragment implements View.OnClickListener,
		DateSeekBar.OnDateSeekBarChangeListener, PlaybackCallback,
		CCTVMainActivity.OnExitListener {

	/**
	 * Portrait menu buttons; each has a landscape twin ending in Hor, and onClick treats the two
	 * IDs of a pair the same way.
	 */
	private ImageView mCameraBtn;

	private ImageView mRecordBtn;

	private ImageView mSoundBtn;

	private ImageView mFishEyeBtn;

	private ImageView mPlayButton;

	private ImageView mSeekFrame;

	private ImageView mSeekFast;

	private ImageView mSeekSlow;

	private ImageView mCloseBtn;

	/**
	 * Portrait time bar. Both bars are cleared and locked together, but upDateTimeBar feeds clip
	 * rectangles only to the bar of the current orientation.
	 */
	private DateSeekBar mSeekBar;

	/**
	 * Grid of playback cells; the selected window index is the target of almost every menu action.
	 */
	private PlayWindow mPlayWindow;

	private LinearLayout mControlLayout;

	private LinearLayout mMenuLayout;
	
	/**
	 * Container of the landscape overlay, visible only while mIsPortrait is false.
	 */
	private View mPlaybackHor;

	private RelativeLayout mMenuLayoutHor;

	private RelativeLayout mControlLayoutHor;

	private ImageView mCameraBtnHor;

	private ImageView mRecordBtnHor;

	private ImageView mSoundBtnHor;

	private ImageView mFishEyeBtnHor;

	private ImageView mPlayButtonHor;

	private ImageView mSeekFrameHor;

	private ImageView mSeekFastHor;

	private ImageView mSeekSlowHor;

	private ImageView mCloseBtnHor;

	private DateSeekBar mSeekBarHor;

	/**
	 * Created in initData and set as both window and player listener of the grid; it reports back
	 * through the PlaybackCallback methods of this fragment.
	 */
	private PlaybackManager mPlaybackManager;

	/**
	 * Drop zone shown over the top of the play window while a cell is dragged; the selected state
	 * of its content view marks that the pointer is over it.
	 */
	private PopupWindow mDeleteWindow;

	/**
	 * Read from the dss_config preferences in initData and passed unchanged to every capture.
	 */
	private int mCaptureMode = 0;

	/**
	 * Loop flag of HideHorMenuThread, cleared by stopHideHorMenuThread.
	 */
	private boolean mbHideHorMenu;
	/**
	 * Set in onExit and onDestroy so that a still-pending push-open runnable skips opening the
	 * channel.
	 */
	private boolean mIsDestroy;
	/**
	 * Seconds since the landscape menu was last shown or touched; the hide thread counts it up and
	 * resets set it back to 0.
	 */
	private int mShowSecond = 0;
	/**
	 * The current hide thread; a running thread leaves its loop as soon as this no longer refers
	 * to it.
	 */
	private Thread mHideMenuThread;
	private Animation mHideHorMenuAnimation;
	private Animation mShowHorMenuAnimation;
	/**
	 * Orientation taken from the screen size in initData and updated on configuration changes; it
	 * picks the layout and which time bar is fed.
	 */
	private boolean mIsPortrait = true;
	/**
	 * Toolbar button positions inside a play cell, passed to the flash, record and speed-icon
	 * calls.
	 */
	public static final int TOOLBAR_EPTZ_INDEX = 0;
	public static final int TOOLBAR_RECORD_INDEX = 1;
	public static final int TOOLBAR_SPEED_INDEX = 2;
	/**
	 * Grid sizes used unless the fragment opens a push event, which uses one cell.
	 */
	public static final int DEFAULT_WIN_COUNT = 4;
	public static final int MAX_WIN_COUNT = 4;
	/**
	 * Taken from the isPushEvent argument; it freezes the grid to one cell, disables both close
	 * buttons and picks the icon left after a window closes.
	 */
	private boolean mIsPushEvent = false;
	/**
	 * Handler on the looper of the thread that creates the fragment; messages are dropped while
	 * the fragment is not visible. Each message carries the window index in arg1 and display text
	 * in obj.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (isVisible()) {
				int winIndex;
				String msgStr;
				switch (msg.what) {
				// Posted by onPlayerResult after a successful play. upDateTimeBar does nothing
				// unless this window is the selected one.
				case 102:
					winIndex = msg.arg1;
					msgStr = (String) msg.obj;
					mPlaybackManager.playSuccess(winIndex, msgStr);
					updatePlayBtn(winIndex);
					upDateTimeBar(winIndex);
					break;
				// Posted for a failed play, a missing camera or an unknown channel or device; the
				// bars are cleared only when the failing window is on screen.
				case 103:
					winIndex = msg.arg1;
					msgStr = (String) msg.obj;
					mPlaybackManager.playFaild(winIndex, msgStr);
					if (winIndex == mPlayWindow.getSelectedWindowIndex()) {
						clearTimeBar();
					}
					break;
				// Posted by onRecordStop: stops the record button flashing, shows the text and,
				// for the selected window, unlocks the bars that onRecordResult locked.
				case 106:
					winIndex = msg.arg1;
					msgStr = (String) msg.obj;
					mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_RECORD_INDEX,
							IWindowComponent.FlashMode.Normal);
					showToast(msgStr);
					if (winIndex == mPlayWindow.getSelectedWindowIndex()) {
						mSeekBar.setCanTouch(true);
						mSeekBarHor.setCanTouch(true);
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	};
	/**
	 * initData has to come first, since doPlayEvent's runnable and onCreateView both use the
	 * manager it creates. The push open is posted to the handler rather than run at once.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initData();
		doPlayEvent();
		super.setRequestedOrientation(true);
	}

	/**
	 * Clears the static door-mode flag of PlayWindow before inflating, then binds every view and
	 * applies the current orientation.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		PlayWindow.isDoorMode = false;
		View view = inflater.inflate(R.layout.playback_layout, container, false);
		initViewElement(view);
		return view;
	}

	/**
	 * The manager is told the device list is no longer shown; openDeviceList leaves this fragment
	 * for another activity.
	 */
	public void onResume() {
		super.onResume();
		mPlaybackManager.setShowDevList(false);
	}
	
	/**
	 * Stops snapshots and fisheye, then visits only the cells of the current page. Cells still
	 * querying records are closed and given the NONE icon for push events or NORMAL otherwise; the
	 * rest have their first toolbar button's flash stopped and are stopped. Example: page 1 with
	 * four cells per page visits positions 4 to 7, each mapped to a window index by getWinIndex.
	 */
	@Override
	public void onStop() {
		mPlaybackManager.stopSnapShoting();
		mPlaybackManager.exitFishMode(false);
		int startPosition = mPlayWindow.getCurrentPage()
				* mPlayWindow.getPageCellNumber();
		for (int i = startPosition; i < startPosition
				+ mPlayWindow.getPageCellNumber(); i++) {
			int index = mPlayWindow.getWinIndex(i);
			if (mPlaybackManager.isQueryRecord(index)) {
				mPlaybackManager.closeWindow(index, "");
				if (mIsPushEvent)
					mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.NONE, i, "");
				else
					mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.NORMAL, i, "");
			} else {
				mPlayWindow.stopToolbarBtnFlash(index, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
				mPlaybackManager.stopWindow(index, "");
				// Status 1 is in the group that shows the play icon, matching a stopped window.
				updatePlayBtnAsync(1);
			}
		}

		super.onStop();
	}

	/**
	 * Exit hook from the main activity's OnExitListener: marks the fragment destroyed, drops every
	 * listener, then closes and releases all windows, the same teardown that onDestroy runs.
	 */
	public void onExit() {
		LogHelper.d("PlaybackFragment",
				"\ufffd\ufffd\ufffd\u063c\ufffd\ufffd\u02f3\ufffd\ufffd\ufffd\ufffd\ufffd\u0635\ufffd\ufffd\ufffd\ufffd\u0637\u017d\ufffd\ufffd\ufffd",
				null);
		mIsDestroy = true;
		clearAllListeners();
		mPlaybackManager.closeAll();
		mPlaybackManager.unInit();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogHelper.d("PlaybackFragment", "onDetach", null);
	}

	@Override
	public void onDestroyView() {
		LogHelper.d("PlaybackFragment", "onDestroyView", null);
		super.onDestroyView();
	}

	/**
	 * Besides the teardown of onExit, resets the requested orientation and stops the landscape
	 * hide timer.
	 */
	public void onDestroy() {
		mIsDestroy = true;
		LogHelper.d("PlaybackFragment", "onDestroy", null);
		super.setRequestedOrientation(false);
		stopHideHorMenuThread();
		clearAllListeners();
		mPlaybackManager.closeAll();
		mPlaybackManager.unInit();
		super.onDestroy();
	};

	/**
	 * Request code 120 is the one openDeviceList uses; a non-empty result bundle carries the
	 * channel and time fields that openChannel reads.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 120
				&& resultCode == Activity.RESULT_OK && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null && !bundle.isEmpty()) {
				openChannel(bundle);
			}
		}
	}

	/**
	 * Fisheye is left before the layouts swap. An orientation that is neither portrait nor
	 * landscape keeps the previous flag but still reapplies the layout.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mPlaybackManager.exitFishMode(false);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mIsPortrait = false;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mIsPortrait = true;
		}
		setConfiguration();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Detaches everything that could call back into this fragment after teardown, including the
	 * main activity's fragment reference set in initData. The null checks cover a teardown that
	 * happens before onCreateView bound the views.
	 */
	private void clearAllListeners() {
		if (mPlayWindow != null)
			mPlayWindow.setWindowListener(null);

		if (mSeekBar != null)
			mSeekBar.setOnSeekBarChangeListener(null);

		if (mSeekBarHor != null)
			mSeekBarHor.setOnSeekBarChangeListener(null);

		if (mDeleteWindow != null)
			mDeleteWindow.setOnDismissListener(null);
		
		if(mHideHorMenuAnimation != null){
			mHideHorMenuAnimation.setAnimationListener(null);
		}
		
		CCTVMainActivity.instance.setFlagment(null);
	}

	/**
	 * Orientation comes from display size: a width not greater than the height counts as portrait,
	 * so a square screen is portrait, and 1080 by 1920 gives portrait. The capture sound is
	 * registered with the manager as slot 0 of a MusicTool.
	 */
	private void initData() {
		mPlaybackManager = new PlaybackManager();
		mPlaybackManager.setCallBack(this);
		
		CCTVMainActivity.instance.setFlagment(this);

		mCaptureMode = getActivity().getSharedPreferences("dss_config",
				Context.MODE_PRIVATE).getInt("captureMode", 0);
		MusicTool musicTool =new  MusicTool(getActivity());
		musicTool.SetRes(0, R.raw.capture);
		mPlaybackManager.setCaptureMusicTool(musicTool);
		Display mDisplay = getActivity().getWindowManager().getDefaultDisplay();
		int screenWidth = mDisplay.getWidth();
		int screenHeight = mDisplay.getHeight();
		mIsPortrait = screenWidth <= screenHeight;

		mHideHorMenuAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),R.anim.slide_top_to_bottom);
		mShowHorMenuAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.bottom_to_top);
	}

	/**
	 * Without arguments nothing is opened and the grid waits for the device list.
	 */
	private void doPlayEvent() {
		final Bundle bundle = getArguments();
		if (bundle != null) {
			checkPush(bundle);
		}
	}

	/**
	 * Only a true isPushEvent opens a channel, and the open is posted so it runs after onCreate
	 * returns; if the fragment was destroyed meanwhile it only logs.
	 */
	private void checkPush(final Bundle bundle) {
		mIsPushEvent = bundle.getBoolean("isPushEvent", false);
		if (mIsPushEvent) {
			mHandler.post(new Runnable() {
				public void run() {
					if (!mIsDestroy) {
						LogHelper.d("PlaybackFragment", "open push", null);
						openChannel(bundle);
					} else {
						LogHelper.d("PlaybackFragment", "already destroyed", null);
					}
				}
			});
		}

	}

	/**
	 * The order matters: setConfiguration needs the play window, both menus and both bars, so it
	 * runs after every finder. The hide animation only slides the landscape menu; its end listener
	 * is what makes it GONE and stops the timer.
	 */
	private void initViewElement(View view) {
		initPlayView(view);
		initDeletePopWindow();
		initControlPanel(view);
		initMenu(view);
		initLandscapeView(view);
		setConfiguration();
		mHideHorMenuAnimation.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationStart(Animation animation)
			{
				
			}
			public void onAnimationRepeat(Animation animation)
			{}
			public void onAnimationEnd(Animation animation)
			{
				if(!mIsPortrait){
					mMenuLayoutHor.setVisibility(View.GONE);
					stopHideHorMenuThread();
				}
			}
		});
	}

	/**
	 * Push events get a one-cell grid in freeze mode; otherwise the grid uses the four-cell
	 * counts. The manager is both window and player listener, so cell events reach it before this
	 * fragment's callbacks.
	 */
	private void initPlayView(View view) {
		mPlayWindow = (PlayWindow) view.findViewById(R.id.playwindow);
		if (mIsPushEvent) {
			mPlayWindow.init(1, 1, 0);
			mPlayWindow.setFreezeMode(true);
		} else
			mPlayWindow.init(MAX_WIN_COUNT, DEFAULT_WIN_COUNT, 0);
		mPlayWindow.setWindowListener(mPlaybackManager);
		mPlayWindow.setPlayerEventListener(mPlaybackManager);
		mPlayWindow.setWindowPolicy(new CustomPolicy());
		mPlayWindow.setCellSelected(0);
		mPlayWindow.setUIControlMode(3, 1);
		mPlayWindow.addStrategy(1002, 0, 102);
		mPlayWindow.addStrategy(1002, 1, 106);
		mPlayWindow.addStrategy(1003, 0, 103);
		mPlaybackManager.setPlayWindow(mPlayWindow);
		mPlaybackManager.setType(0);
	}

	/**
	 * The popup spans the full width; dismissing it clears the selected state that onMovingWindow
	 * sets, so the next drag starts unselected.
	 */
	private void initDeletePopWindow() {
		View contentView = View.inflate(getActivity(), R.layout.preview_delete_window, null);
		mDeleteWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mDeleteWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				mDeleteWindow.getContentView().setSelected(false);
			}
		});
	}

	/**
	 * The bar starts on window 0 at today's local midnight, set through the old Date setters,
	 * until upDateTimeBar gives it a window's own start date.
	 */
	private void initControlPanel(View view) {
		mControlLayout = (LinearLayout) view.findViewById(R.id.playBackControl);

		mSeekBar = (DateSeekBar) view.findViewById(R.id.playBackSeekBar);
		mSeekBar.setWinIndex(0);
		Date date = new Date(System.currentTimeMillis());
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		mSeekBar.setStartDate(date);
		mSeekBar.setOnSeekBarChangeListener(this);

		mPlayButton = (ImageView) view.findViewById(R.id.playBackPlay);
		mPlayButton.setOnClickListener(this);

		mSeekFrame = (ImageView) view.findViewById(R.id.playBackframe);
		mSeekFrame.setOnClickListener(this);

		mSeekFast = (ImageView) view.findViewById(R.id.playBackfast);
		mSeekFast.setOnClickListener(this);

		mSeekSlow = (ImageView) view.findViewById(R.id.playBackslow);
		mSeekSlow.setOnClickListener(this);
	}

	/**
	 * For push events close is disabled and dimmed to alpha 0x4c on the 0 to 255 scale, about 30
	 * percent, so the pushed channel cannot be closed from the menu.
	 */
	private void initMenu(View view) {
		mMenuLayout = (LinearLayout) view.findViewById(R.id.playBackMenu);

		mCloseBtn = (ImageView) view.findViewById(R.id.playback_menuclose);
		mCloseBtn.setOnClickListener(this);
		if(true == mIsPushEvent){
			mCloseBtn.setEnabled(false);
			mCloseBtn.setAlpha(0x4c);
		}

		mCameraBtn = (ImageView) view.findViewById(R.id.playback_menucamera);
		mCameraBtn.setOnClickListener(this);
		mRecordBtn = (ImageView) view.findViewById(R.id.playback_menurecord);
		mRecordBtn.setOnClickListener(this);
		mSoundBtn = (ImageView) view.findViewById(R.id.playback_menusound);
		mSoundBtn.setOnClickListener(this);
		mFishEyeBtn = (ImageView) view.findViewById(R.id.playback_menufisheye);
		mFishEyeBtn.setOnClickListener(this);
	}

	/**
	 * Mirrors initControlPanel and initMenu for the landscape overlay, with the same midnight
	 * start and the same push-event dimming of close.
	 */
	private void initLandscapeView(View view) {
		mPlaybackHor = view.findViewById(R.id.playback_hor);
		mMenuLayoutHor = (RelativeLayout) view
				.findViewById(R.id.playback_twomenu_hor);
		mControlLayoutHor = (RelativeLayout) view
				.findViewById(R.id.playBackControl_hor);

		mCameraBtnHor = (ImageView) view
				.findViewById(R.id.playback_menucamera_hor);
		mCameraBtnHor.setOnClickListener(this);

		mPlayButtonHor = (ImageView) view.findViewById(R.id.playBackPlay_hor);
		mPlayButtonHor.setOnClickListener(this);

		mSeekFrameHor = (ImageView) view.findViewById(R.id.playBackframe_hor);
		mSeekFrameHor.setOnClickListener(this);

		mSeekFastHor = (ImageView) view.findViewById(R.id.playBackfast_hor);
		mSeekFastHor.setOnClickListener(this);

		mSeekSlowHor = (ImageView) view.findViewById(R.id.playBackslow_hor);
		mSeekSlowHor.setOnClickListener(this);

		mCloseBtnHor = (ImageView) view.findViewById(R.id.playback_menuclose_hor);
		mCloseBtnHor.setOnClickListener(this);

		mFishEyeBtnHor = (ImageView) view.findViewById(R.id.playback_menufisheye_hor);
		mFishEyeBtnHor.setOnClickListener(this);

		mSoundBtnHor = (ImageView) view.findViewById(R.id.playback_menusound_hor);
		mSoundBtnHor.setOnClickListener(this);

		mRecordBtnHor = (ImageView) view.findViewById(R.id.playback_menurecord_hor);
		mRecordBtnHor.setOnClickListener(this);

		mSeekBarHor = (DateSeekBar) view.findViewById(R.id.playBackSeekBar_hor);
		mSeekBarHor.setWinIndex(0);
		Date date = new Date(System.currentTimeMillis());
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		mSeekBarHor.setStartDate(date);
		mSeekBarHor.setOnSeekBarChangeListener(this);

		if(true == mIsPushEvent){
			mCloseBtnHor.setEnabled(false);
			mCloseBtnHor.setAlpha(0x4c);
		}
	}

	/**
	 * Portrait leaves fullscreen and stops the auto-hide timer; landscape goes fullscreen and
	 * shows the overlay, which starts it. The bar is then refilled for the selected window, since
	 * only the bar of the current orientation had been fed.
	 */
	private void setConfiguration() {
		if (mIsPortrait) {
			stopHideHorMenuThread();
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			showPortraitLayout();
		} else {
			getActivity().getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			showLandscapeLayout();
		}
		setPlayWindowLayout(mIsPortrait);
		upDateTimeBar(mPlayWindow.getSelectedWindowIndex());
	}

	/**
	 * In portrait the window is full width and as tall as the height left under the title, control
	 * bar and menu, capped at the screen width so it is never taller than wide. Example: 1920 high
	 * with 150, 120 and 150 pixel bars leaves 1500, capped to 1080 on a 1080-wide screen.
	 * Landscape fills the parent.
	 */
	private void setPlayWindowLayout(boolean isPortrait) {
		Display mDisplay = getActivity().getWindowManager().getDefaultDisplay();
		int screenWidth = mDisplay.getWidth();
		int screenHeight = mDisplay.getHeight();
		RelativeLayout.LayoutParams params;
		if (isPortrait) {
			int contentHeight = screenHeight
					- getResources().getDimensionPixelOffset(R.dimen.common_title_height)
					- getResources().getDimensionPixelOffset(R.dimen.playback_controlbar_height)
					- getResources().getDimensionPixelOffset(R.dimen.common_menu_height);
			int playWindowWidth = screenWidth;
			int playWindowHeight = contentHeight > screenWidth ? screenWidth: contentHeight;
			params = new RelativeLayout.LayoutParams(playWindowWidth,playWindowHeight);
		} else {
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		}
		mPlayWindow.setLayoutParams(params);
	}

	/**
	 * Slides the landscape menu in and starts the five-second hide count.
	 */
	private void showLandscapeLayout() {
		mPlaybackHor.setVisibility(View.VISIBLE);
		mMenuLayout.setVisibility(View.GONE);
		mControlLayout.setVisibility(View.GONE);
		mControlLayoutHor.setVisibility(View.VISIBLE);
		mMenuLayoutHor.setVisibility(View.VISIBLE);
		mMenuLayoutHor.startAnimation(mShowHorMenuAnimation);
		startHideHorMenuThread();
	}
	
	/**
	 * Hides the whole landscape overlay and stops its timer.
	 */
	private void showPortraitLayout() {
		mPlaybackHor.setVisibility(View.GONE);
		mMenuLayout.setVisibility(View.VISIBLE);
		mControlLayout.setVisibility(View.VISIBLE);
		mControlLayoutHor.setVisibility(View.GONE);
		mMenuLayoutHor.setVisibility(View.GONE);
		stopHideHorMenuThread();
	}
	
	/**
	 * Resets the count and flag on every call; a new thread starts only when none is referenced,
	 * so a call while one runs just restarts its count.
	 */
	private void startHideHorMenuThread() {
		if (!mIsPortrait) {
			mShowSecond = 0;
			mbHideHorMenu = true;
			if (mHideMenuThread == null) {
				mHideMenuThread = new HideHorMenuThread();
				mHideMenuThread.start();
			}
		}
	}
	
	// Hides the landscape menu after five seconds without interaction
	private class HideHorMenuThread extends Thread {
		/**
		 * Counts one per second while the flag is set and this is still the referenced thread. The
		 * hide animation is posted only when the count reaches exactly 5; after that it keeps
		 * counting without posting again until a reset. An interrupt is only printed and the loop
		 * goes on.
		 */
		public void run() {
			while (mbHideHorMenu && mHideMenuThread == this) {
				mShowSecond++;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (mShowSecond == 5) {
					mHandler.post(new Runnable() {
						public void run() {
							if (!mIsPortrait) {
								mMenuLayoutHor
										.startAnimation(mHideHorMenuAnimation);
							}
						}
					});
				}
			}
		}
	}
	
	private void stopHideHorMenuThread() {
		// Also in portrait: a rotation sets the flag to portrait before this runs.
		mbHideHorMenu = false;
		mShowSecond = 0;
		mMenuLayoutHor.clearAnimation();
		// The reference is dropped at once; the old thread leaves its loop after its current
		// one-second sleep, even when a new one has started meanwhile.
		mHideMenuThread = null;
	}
	
	/**
	 * Called on every click and time-bar move; in landscape it restarts the five-second count and
	 * resets the hide animation.
	 */
	private void resetHideHorMenu() {
		if (!mIsPortrait) {
			mHideHorMenuAnimation.reset();
			mShowSecond = 0;
		}
	}
	
	/**
	 * A tap on a cell in landscape toggles the overlay: a visible menu starts the hide animation,
	 * whose end listener makes it GONE; a hidden one is shown and the timer restarted.
	 */
	private void showOrHideHorMenuAtSurfaceClick() {
		if (!mIsPortrait) {
			if (mMenuLayoutHor.getVisibility() == View.VISIBLE) {
				mMenuLayoutHor.startAnimation(mHideHorMenuAnimation);
				
			} else {
				mMenuLayoutHor.setVisibility(View.VISIBLE);
				mMenuLayoutHor.startAnimation(mShowHorMenuAnimation);
				startHideHorMenuThread();
			}
		}
	}

	/**
	 * Asks for a single channel for playback and passes the channels already open. When this
	 * fragment is nested, the parent starts the activity and so receives the result.
	 */
	private void openDeviceList() {
		Intent i = new Intent();
		i.putExtra("type", "singleopen");
		i.putExtra("source", "playback");
		i.putIntegerArrayListExtra("openChannels",mPlaybackManager.getOpenedChannels());
		i.setClass(getActivity(), DeviceListActivity.class);
		if (getParentFragment() == null) {
			startActivityForResult(i, 120);
		} else {
			getParentFragment().startActivityForResult(i, 120);
		}
	}

	/**
	 * Shows progress on the selected window, then builds start and end from one date and two clock
	 * times; missing keys give channel -1 and zero fields. Example: startHour 8 and endHour 10,
	 * with zero minutes and seconds, request two hours of that day.
	 */
	private void openChannel(Bundle bundle) {
		mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.PROGRESS, mPlayWindow.getSelectedWindowIndex(), null);
		int id = bundle.getInt("channelId", -1);
		int year = bundle.getInt("year", 0);
		int month = bundle.getInt("month", 0);
		int day = bundle.getInt("day", 0);
		int sHour = bundle.getInt("startHour", 0);
		int sMinute = bundle.getInt("startMinute", 0);
		int sSecond = bundle.getInt("startSecond", 0);
		int ehour = bundle.getInt("endHour", 0);
		int eMinute = bundle.getInt("endMinute", 0);
		int eSecond = bundle.getInt("endSecond", 0);
		NET_TIME startTime = TimeUtils.toNetTime(year, month, day, sHour,
				sMinute, sSecond);
		NET_TIME endTime = TimeUtils.toNetTime(year, month, day, ehour,
				eMinute, eSecond);
		mPlaybackManager.addChannel(mPlayWindow.getSelectedWindowIndex(), id,
				startTime, endTime);
	}

	/**
	 * Recording starts only when the selected window is not recording and its stream is playing;
	 * the file goes under snapshot/video on the SD card and the start moment is kept in the
	 * startTime flag.
	 */
	private void onRecordClick() {
		int index = mPlayWindow.getSelectedWindowIndex();
		if (!mPlayWindow.isRecording(index) && mPlayWindow.isStreamPlayed(index)) {
			String videoPath = SDCardUtil.getSDCardPath() + "/snapshot/video/";
			mPlaybackManager.startRecord(index, videoPath, TOOLBAR_RECORD_INDEX);
			long nStartTime = System.currentTimeMillis();
			mPlayWindow.addFlag(index, "startTime", Long.valueOf(nStartTime));
		} else {
			// Ignore a stop request within one second of starting
			if (mPlayWindow.getFlag(index, "startTime") != null) {
				long startTime = ((Long) mPlayWindow.getFlag(index, "startTime")).longValue();
				long curTime = System.currentTimeMillis();
				// Example: a tap 700 ms after the start returns here; one at 1200 ms stops the
				// recording.
				if (curTime - startTime < 1000L) {
					return;
				}
			}
			mPlaybackManager.stopRecord(index, TOOLBAR_RECORD_INDEX);
		}
	}

	/**
	 * Posted so that it can be called from any thread; empties both bars and sets both play
	 * buttons to the play icon.
	 */
	private void clearTimeBar() {
		mHandler.post(new Runnable() {
			public void run() {
				if (mSeekBar != null) {
					mSeekBar.clear();
				}
				if (mSeekBarHor != null) {
					mSeekBarHor.clear();
				}

				if (mPlayButton != null) {
					mPlayButton.setImageResource(R.drawable.playback_play_s);
				}
				if (mPlayButtonHor != null) {
					mPlayButtonHor
							.setImageResource(R.drawable.horizontal_playback_play_s);
				}
			}
		});
	}

	/**
	 * Skips windows that are not selected and any bar being dragged, so a seek in progress is not
	 * overwritten. A window without a camera or without a winCell flag gets an empty bar.
	 * Otherwise the clips are built on the handler's thread and only the bar for the current
	 * orientation is filled, which is why setConfiguration calls this after a rotation.
	 */
	private void upDateTimeBar(final int windowIndex) {
		if ((windowIndex != mPlayWindow.getSelectedWindowIndex()) || mSeekBar == null
				||mSeekBar.isPressed() || mSeekBarHor == null
				|| mSeekBarHor.isPressed()) {
			return;
		}
		if (!mPlayWindow.isCameraExist(windowIndex)) {
			mSeekBar.setWinIndex(windowIndex);
			mSeekBarHor.setWinIndex(windowIndex);
			clearTimeBar();
			return;
		}

		if (mPlayWindow.getFlag(windowIndex, "winCell") != null) {
			final PlaybackWinCell windoWinCell = (PlaybackWinCell) mPlayWindow
					.getFlag(windowIndex, "winCell");
			if (windoWinCell == null) {
				mSeekBar.setWinIndex(windowIndex);
				mSeekBarHor.setWinIndex(windowIndex);
				clearTimeBar();
				return;
			}
			mHandler.post(new Runnable() {
				public void run() {
					ArrayList<ClipRect> clips = getTimeSlices(windoWinCell.getRecordfiles(),
									windoWinCell.getStartDate());
					if (mIsPortrait) {
						mSeekBar.setWinIndex(windowIndex);
						mSeekBar.setStartDate(windoWinCell.getStartDate());
						mSeekBar.setClipRects(clips);
						mSeekBar.setScale(windoWinCell.getmCurScale());
						mSeekBar.setProgress(windoWinCell.getCurPos());
					} else {
						mSeekBarHor.setWinIndex(windowIndex);
						mSeekBarHor.setStartDate(windoWinCell.getStartDate());
						mSeekBarHor.setClipRects(clips);
						mSeekBarHor.setScale(windoWinCell.getmCurScale());
						mSeekBarHor.setProgress(windoWinCell.getCurPos());
					}
				}
			});
			return;
		}
		clearTimeBar();
	}

	/**
	 * Status 0 shows the pause icon, as for a playing window; any other status shows play.
	 */
	private void updatePlayBtn(int winIndex) {
		int playStatus = mPlayWindow.getPlayerStatus(winIndex);
		if (playStatus == 0) {
			mPlayButton.setImageResource(R.drawable.playback_pause_s);
			mPlayButtonHor
					.setImageResource(R.drawable.horizontal_playback_pause_s);
		} else {
			mPlayButton.setImageResource(R.drawable.playback_play_s);
			mPlayButtonHor
					.setImageResource(R.drawable.horizontal_playback_play_s);
		}
	}

	/**
	 * Same icons driven by a status from the manager; values outside 0 to 4 leave both buttons as
	 * they are.
	 */
	private void updatePlayBtnAsync(int playStatus) {
		switch (playStatus) {
		case 0:
			mPlayButton.setImageResource(R.drawable.playback_pause_s);
			mPlayButtonHor
					.setImageResource(R.drawable.horizontal_playback_pause_s);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
			mPlayButton.setImageResource(R.drawable.playback_play_s);
			mPlayButtonHor
					.setImageResource(R.drawable.horizontal_playback_play_s);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Converts each record file into second offsets from the bar's start. Example: a file from
	 * 08:00:00 to 08:30:00 on a bar starting at midnight gives 28800 to 30600. A null list gives
	 * null, not an empty list.
	 */
	private ArrayList<ClipRect> getTimeSlices(List<NET_RECORDFILE_INFO> records,
			Date timeBarStartDate) {
		ArrayList<ClipRect> clips;
		if (records == null) {
			clips = null;
		} else {
			clips = new ArrayList<ClipRect>();
			for (NET_RECORDFILE_INFO info : records) {
				long start = (TimeUtils.NetTimeToData(info.starttime).getTime() - timeBarStartDate
						.getTime()) / 1000;
				long end = (TimeUtils.NetTimeToData(info.endtime).getTime() - timeBarStartDate
						.getTime()) / 1000;
				ClipRect cp = new ClipRect(start, end);
				clips.add(cp);
			}

		}
		return clips;
	}

	/**
	 * Packs a window index, text and message code for mHandler, so the UI work runs on its looper.
	 */
	private void postHandle(int winIndex, String toolBarText, int what) {
		android.os.Message msg = this.mHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = winIndex;
		msg.obj = toolBarText;
		this.mHandler.sendMessage(msg);
	}

	/**
	 * Clears the selected state too, because a popup that was not showing is left untouched.
	 */
	private void dismissPopWindow(PopupWindow popupWindow) {
		if ((popupWindow != null) && (popupWindow.isShowing())) {
			popupWindow.dismiss();
			popupWindow.getContentView().setSelected(false);
		}
	}

	/**
	 * Every click first restarts the landscape hide count. Capture and record ask for write access
	 * to external storage and act only once it is granted; capture is also dropped on a fast
	 * double click. Actions target the selected window, except close, which closes all windows and
	 * refreshes the play button from window 0.
	 */
	public void onClick(View v) {
		int id = v.getId();
		resetHideHorMenu();
		switch (id) {
		case R.id.playback_menucamera:
		case R.id.playback_menucamera_hor:
			if (!UIUtility.isFastDoubleClick()) {
				HiPermission.create(getActivity())
						.msg(getString(R.string.permission_write_msg))
						.title(getString(R.string.permission_wirte_title))
						.checkSinglePermission(
								Manifest.permission.WRITE_EXTERNAL_STORAGE,
								new PermissionCallback() {
									@Override
									public void onClose() {
									}

									@Override
									public void onFinish() {
									}

									@Override
									public void onDeny(String permission,
											int position) {
									}

									@Override
									public void onGuarantee(String permission,
											int position) {
										mPlaybackManager
												.capture(
														mCaptureMode,
														mPlayWindow.getSelectedWindowIndex());
									}
								});
			}
			break;
		case R.id.playback_menurecord:
		case R.id.playback_menurecord_hor:
			HiPermission
					.create(getActivity())
					.msg(getString(R.string.permission_write_msg))
					.title(getString(R.string.permission_wirte_title))
					.checkSinglePermission(
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							new PermissionCallback() {
								@Override
								public void onClose() {
								}

								@Override
								public void onFinish() {
								}

								@Override
								public void onDeny(String permission,
										int position) {
								}

								@Override
								public void onGuarantee(String permission,
										int position) {
									onRecordClick();
								}
							});
			break;
		case R.id.playback_menusound:
		case R.id.playback_menusound_hor:
			mPlaybackManager.switchAudio(mPlayWindow
					.getSelectedWindowIndex());
			break;
		case R.id.playback_menufisheye:
		case R.id.playback_menufisheye_hor:
			mPlaybackManager.onFishEyeClick(mPlayWindow
					.getSelectedWindowIndex());
			break;
		case R.id.playback_menuclose:
		case R.id.playback_menuclose_hor:
			mPlaybackManager.closeAll();
			clearTimeBar();
			updatePlayBtn(0);
			break;
		case R.id.playBackPlay:
		case R.id.playBackPlay_hor:
			mPlaybackManager.switchPlayOrPaus(mPlayWindow
					.getSelectedWindowIndex());
			break;
		case R.id.playBackframe:
		case R.id.playBackframe_hor:
			mPlaybackManager.playOneFrame(mPlayWindow
					.getSelectedWindowIndex());
			break;
		case R.id.playBackfast:
		case R.id.playBackfast_hor:
			mPlaybackManager.setSpeed(mPlayWindow
					.getSelectedWindowIndex(), true);
			break;
		case R.id.playBackslow:
		case R.id.playBackslow_hor:
			mPlaybackManager.setSpeed(mPlayWindow
					.getSelectedWindowIndex(), false);
			break;
		}
	}

	/**
	 * Dragging the bar counts as interaction and keeps the landscape menu up.
	 */
	public void onProgressChanged(DateSeekBar seekBar, float xPosition,
			float yPosition) {
		resetHideHorMenu();
	}

	public void onStartTrackingTouch(DateSeekBar seekBar, float xPosition,
			float yPosition) {
		resetHideHorMenu();
	}

	/**
	 * The manager turns the released bar position into a seek time for this cell. A result of -1
	 * snaps the bar back to the cell's last position instead of seeking.
	 */
	public void onStopTrackingTouch(DateSeekBar seekBar, long curSeconds,
			int winIndex) {
		if (mPlayWindow.getCamera(winIndex) != null) {
			PlaybackWinCell cell = (PlaybackWinCell) mPlayWindow.getFlag(
					winIndex, "winCell");
			if (cell != null) {
				long seekTime = mPlaybackManager.getSeekTime(curSeconds, cell);
				if (seekTime == -1L)
					seekBar.setProgress(cell.getCurPos());
				else
					mPlaybackManager.seek(winIndex, seekTime);
			}
		}
	}

	/**
	 * Keeps the final zoom in the selected window's cell so that upDateTimeBar can restore it
	 * later.
	 */
	public void onStopZoom(DateSeekBar seekBar, final float curScale) {
		int index = mPlayWindow.getSelectedWindowIndex();
		if (mPlayWindow.getCamera(index) != null) {
			PlaybackWinCell cell = (PlaybackWinCell) mPlayWindow.getFlag(
					index, "winCell");
			if (cell != null) {
				cell.setmCurScale(curScale);
			}
		}
	}

	public void onOpenDeviceList(int winIndex) {
		openDeviceList();
	}

	/**
	 * Replays the window asynchronously through the grid.
	 */
	public void onReflash(final int winIndex) {
		mPlayWindow.playAsync(winIndex);
	}

	/**
	 * Closes the window with a translated error text; for push events the icon is then set to
	 * NONE.
	 */
	public void onQueryReordFaild(final int winIndex, int errorCode) {
		mPlaybackManager.closeWindow(winIndex, ErrorHelper.getError(errorCode, getActivity()));
		if (mIsPushEvent)
			mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.NONE, winIndex, null);
	}

	/**
	 * Turns a player result into a handler message labelled device name, dash, channel name. Code
	 * 1 with type 0 posts success; code 1 with another type posts nothing; any other code posts
	 * failure with the error text before the label. A missing camera, channel or device posts
	 * failure as well. Example: code 1, type 0 for channel Door on device Shop posts 102 with
	 * Shop-Door.
	 */
	public void onPlayerResult(int winIndex, int code, int type) {
		DirectPBCamera camera = (DirectPBCamera) mPlayWindow
				.getCamera(winIndex);
		if (camera == null) {
			postHandle(winIndex, ErrorHelper.getError(code, getActivity()),
					103);
		} else {
			int deviceId = Integer
					.valueOf(camera.loginParam.deviceID);
			int channelNum = camera.channel;
			Channel channel = ChannelManager.instance()
					.getChannelByDIDAndNum(deviceId, channelNum);
			Device device = DeviceManager.instance().getDeviceByID(deviceId);
			if ((channel != null) && (device != null)) {
				String deviceName = device.getDeviceName();
				String channelNme = channel.getName();
				String textName = deviceName + "-" + channelNme;
				if (code == 1) {
					if (type == 0)
						postHandle(winIndex, textName,
								102);
				} else {
					postHandle(winIndex, ErrorHelper.getError(code,
							getActivity())
							+ " - " + textName,
							103);
				}
			} else {
				postHandle(winIndex, getString(R.string.push_chn_not_exist),
						103);
			}
		}
	}

	/**
	 * Only failures are shown to the user.
	 */
	public void onSnapResult(boolean result, int resId) {
		if (!result)
			showToast(resId);
	}

	/**
	 * Locks both bars while the selected window records, so no seek can be made during a
	 * recording, and unlocks them when starting the recording failed.
	 */
	public void onRecordResult(final int winIndex, boolean result, int resId) {
		if (!result) {
			showToast(resId);
			if (winIndex == mPlayWindow.getSelectedWindowIndex()) {
				mSeekBar.setCanTouch(true);
				mSeekBarHor.setCanTouch(true);
			}
		} else {
			if (winIndex == mPlayWindow.getSelectedWindowIndex()) {
				mSeekBar.setCanTouch(false);
				mSeekBarHor.setCanTouch(false);
			}
		}
	}

	/**
	 * The portrait button swaps its image, while the landscape button shows the state through its
	 * selected flag.
	 */
	public void onAudioChange(boolean enable) {
		if (enable) {
			mSoundBtn
					.setImageResource(R.drawable.liveperview_soundon_s);
			mSoundBtnHor.setSelected(true);
		}
		else {
			mSoundBtn
					.setImageResource(R.drawable.liveperview_soundoff_s);
			mSoundBtnHor.setSelected(false);
		}
	}

	/**
	 * Anchored under the play window and shifted up by its height, so the drop zone lies over the
	 * top edge of the grid.
	 */
	public void onMoveWindowBegin(int winIndex) {
		mDeleteWindow.showAsDropDown(mPlayWindow, 0,
				-mPlayWindow.getHeight());
	}

	/**
	 * Returns true when the drop is handled here, either because the activity is finishing or
	 * because the pointer was over the selected delete zone, which closes the dragged window;
	 * false otherwise.
	 */
	public boolean onMoveWindowEnd(int winIndex, float x, float y) {
		if (getActivity().isFinishing()) {
			return true;
		}
		if ((mDeleteWindow != null)
				&& (mDeleteWindow.getContentView().isSelected())) {
			mPlaybackManager.closeWindow(winIndex, "");
			dismissPopWindow(mDeleteWindow);
			return true;
		}
		dismissPopWindow(mDeleteWindow);
		return false;
	}

	/**
	 * The zone is hit while the pointer's y lies within one popup height of the play window's top
	 * on screen. Example: a top at 200 and a popup 120 high select it for y up to 320.
	 */
	public void onMovingWindow(int winIndex, float x, float y) {
		if (mDeleteWindow.isShowing()) {
			int[] location = new int[2];
			mPlayWindow.getLocationOnScreen(location);
			if (y <= location[1] + mDeleteWindow.getContentView().getHeight()) {
				mDeleteWindow.getContentView().setSelected(true);
			} else {
				mDeleteWindow.getContentView().setSelected(false);
			}
		}
	}

	/**
	 * An empty window clears the bars; a window with a camera locks or unlocks them from its
	 * recording state and refills them. The play button follows the new window in both cases.
	 */
	public void onSelectWinIndexChange(int newWinIndex, int oldWinIndex) {
		if (newWinIndex == oldWinIndex) {
			return;
		}

		if (mPlayWindow.getCamera(newWinIndex) == null) {
			mSeekBar.setWinIndex(newWinIndex);
			mSeekBarHor.setWinIndex(newWinIndex);
			clearTimeBar();
		} else {
			if(mPlayWindow.isRecording(newWinIndex)){
				mSeekBar.setCanTouch(false);
				mSeekBarHor.setCanTouch(false);
			}
			else{
				mSeekBar.setCanTouch(true);
				mSeekBarHor.setCanTouch(true);
			}
			upDateTimeBar(newWinIndex);
		}

		updatePlayBtn(newWinIndex);
	}
	
	/**
	 * A tap on a cell only toggles the landscape overlay; the portrait layout ignores it.
	 */
	public void onWindowSelected(int nWinIndex) {
		showOrHideHorMenuAtSurfaceClick();
	}

	public void onPageChange(int newPage, int prePage, int type) {
	}

	public void onStreamStartRequest(int winIndex) {
	}

	public void onStreamPlayed(int winIndex) {
	}

	/**
	 * Error 0 reports a finished recording; any other error is shown as a full SD card. The
	 * message code 106 makes mHandler stop the flash and unlock the bars.
	 */
	public void onRecordStop(int winIndex, int error) {
		String msg = getString(R.string.pb_record_finish);
		if (error == 0) {
			msg = getString(R.string.pb_record_finish);
		} else {
			msg = getString(R.string.common_msg_sdcard_full);
		}
		postHandle(winIndex, msg, 106);
	}

	public void onPlayStatusChanged(int winIndex, int playStatus) {
		updatePlayBtnAsync(playStatus);
	}

	/**
	 * An index of -1 clears the bars whichever window is selected.
	 */
	public void onClearTimeBar(int winIndex) {
		if (winIndex == -1
				|| winIndex == mPlayWindow.getSelectedWindowIndex())
			clearTimeBar();
	}

	/**
	 * The position is seconds since the cell's start date. Example: 09:15:00 on a bar starting at
	 * midnight gives 33300. Every window's cell is updated, but the bars move only for the
	 * selected window and not while one is dragged.
	 */
	public void onPlayerTime(final int winIndex, Time time) {
		PlaybackWinCell cell = (PlaybackWinCell) mPlayWindow.getFlag(winIndex, "winCell");
		if (cell != null) {
			final float curPos = time.toSeconds()- (cell.getStartDate().getTime() / 1000);
			cell.setCurPos(curPos);
			if (mSeekBar.isPressed() || mSeekBarHor.isPressed()
					|| winIndex != mPlayWindow.getSelectedWindowIndex()) {
				return;
			}

			mHandler.post(new Runnable() {
				public void run() {
					mSeekBar.setProgress(curPos);
					mSeekBarHor.setProgress(curPos);
				}
			});
		}
	}

	/**
	 * Rewinds the cell's position to the start of its first record file, then on the handler's
	 * thread stops the window, resets its speed icon to 1.0, refreshes the controls, stops the
	 * flash and shows the replay icon.
	 */
	public void onPlayFinished(final int winIndex) {
		PlaybackWinCell cell = (PlaybackWinCell) mPlayWindow.getFlag(winIndex, "winCell");
		if (cell != null) {
			float curPos = (float) (TimeUtils.NetTimeToSecode(cell.getRecordfiles().get(0).starttime) - cell
					.getStartDate().getTime() / 1000);
			cell.setCurPos(curPos);
			mHandler.post(new Runnable() {
				public void run() {
					mPlayWindow.stopAsync(winIndex);
					mPlaybackManager.upDateSpeedIcon(winIndex, TOOLBAR_SPEED_INDEX, 1.0F);
					updatePlayBtn(winIndex);
					upDateTimeBar(winIndex);
					mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_EPTZ_INDEX,
							IWindowComponent.FlashMode.Normal);
					mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.REPLAY, winIndex, null);
				}
			});
		}
	}

	/**
	 * Runs on the UI thread; leaves fisheye and visits the current page's cells the same way
	 * onStop does.
	 */
	public void onDisConnect(String devIp, int devPort, final int deviceId) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				mPlaybackManager
						.exitFishMode(false);
				int startPosition = mPlayWindow.getCurrentPage()
						* mPlayWindow.getPageCellNumber();
				for (int i = startPosition; i < startPosition
						+ mPlayWindow.getPageCellNumber(); i++) {
					int index = mPlayWindow.getWinIndex(i);
					DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow
							.getCamera(index);
					if (camera != null) {
						Device device = DeviceManager.instance()
								.getDeviceByID(deviceId);
						// Only windows on the current page whose camera logs in to the
						// disconnected device are stopped. Their message names both the device and
						// the channel.
						if ((device != null) && (Integer.parseInt(camera.loginParam.deviceID) == deviceId)) {
							Channel channel = ChannelManager.instance()
									.getChannelByDIDAndNum(deviceId,
											camera.channel);
							if (channel != null) {
								String msg = getActivity().getString(
										R.string.dev_state_disconnected)
										+ " - "
										+ device.getDeviceName()
										+ " - "
										+ channel.getName();
								mPlaybackManager.stopWindow(index, msg);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Keeps both fisheye buttons' selected state in step with the manager.
	 */
	@Override
	public void notifyFishBtn(boolean enable) {
		mFishEyeBtn.setSelected(enable);
		mFishEyeBtnHor.setSelected(enable);
	}
}
