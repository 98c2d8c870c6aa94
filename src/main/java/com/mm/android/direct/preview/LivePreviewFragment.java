/*
 * Runs the live-preview screen: a PlayWindow grid of video cells whose playing, recording, audio,
 * PTZ and playback work goes through a LivePreviewManager, while this fragment owns the portrait
 * and landscape menus, the second panels, the popups and the talk state. Player, talk and device
 * results reach views through mHandler messages or runOnUiThread tasks, and mHandler drops
 * messages while the fragment is not visible. Mode flags such as mIsCloudMode, mIsFishMode,
 * mIsTalking and mCurrentMenuView are shared by click handlers, rotation handling and callbacks.
 * initData must create the manager in onCreate before doPlayEvent queues plays; onCreateView then
 * hands it the PlayWindow and handler.
 */
package com.mm.android.direct.preview;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.AV_CFG_VideoColor;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_VTP_CALL_STATE_INFO;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.Time;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.color.Color_module;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity.OnExitListener;
import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.playcontrol.CustomPolicy;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.preview.FavoriteListAdapter.PlayGroupCallBack;
import com.mm.android.direct.push.DevicePushActivity;
import com.mm.android.direct.push.PushHelper;
import com.mm.android.direct.remoteconfig.alarmout.AlarmPopWindow;
import com.mm.android.direct.remoteconfig.alarmout.AlarmPopWindow.AlarmOutCallBack;
import com.mm.android.direct.remoteconfig.flashlight.FlashPopWindow;
import com.mm.android.direct.remoteconfig.flashlight.FlashPopWindow.CallBack;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.FreamSettingView;
import com.mm.android.direct.widget.pageTips.PageTips;
import com.mm.android.direct.widget.scrollview.CustomHorizontalScrollView;
import com.mm.android.direct.widget.scrollview.CustomHorizontalScrollView.ScrollType;
import com.mm.android.direct.widget.scrollview.CustomHorizontalScrollView.ScrollViewListener;
import com.mm.android.direct.widget.wheel.PTZWheel;
import com.mm.buss.alarmout.AlarmOutModule;
import com.mm.buss.color.ColorModule;
import com.mm.buss.color.ColorModule.ColorCallBack;
import com.mm.buss.login.LoginModule;
import com.mm.buss.talk.TalkModule;
import com.mm.buss.talk.TalkModule.TalkCallBack;
import com.mm.buss.talk.TalkOutParam;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.Group;
import com.mm.db.GroupManager;
import com.mm.db.PushManager;
import com.mm.logic.utility.StringUtility;
import com.mm.params.IN_StartTalkParam;
import com.mm.params.IN_StopTalkParam;
import com.mm.uc.IWindowComponent.FlashMode;
import com.mm.uc.IWindowListener;
import com.mm.uc.IWindowListener.Direction;
import com.mm.uc.IWindowListener.ZoomType;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

/**
 * Besides handling clicks for most menu icons, it serves as the PreviewCallback of its
 * LivePreviewManager, the callback of ColorModule and TalkModule, the call-state callback placed
 * in VTO talk requests, and the play callback of the favorite-group adapter.
 */
public class LivePreviewFragment extends BaseFragment implements
		OnClickListener, PreviewCallback, ColorCallBack, TalkCallBack,
		OnExitListener, CB_fVTPCallStateCallBack, PlayGroupCallBack {

	public static final String TAG = "LivePreviewFragment";

	/**
	 * Points at the live fragment from onCreate until onDestroy or onExit sets it back to null, so
	 * static access sees null once teardown has run.
	 */
	public static LivePreviewFragment instance = null;

	/**
	 * Read from the arguments in checkPush; when true the grid is built with one frozen cell,
	 * layout menus are disabled, the title bar stays hidden in portrait, and the play-view and
	 * cloud guides, long-press talk selection and drag-to-delete are suppressed.
	 */
	private boolean mIsPushEvent = false;

	/**
	 * Cells per page at start-up; MAX_WIN_COUNT below is the total number of cells PlayWindow.init
	 * receives for a normal, non-push preview.
	 */
	public static final int DEFAULT_WIN_COUNT = 4;

	public static final int MAX_WIN_COUNT = 16;

	/**
	 * Window index most recently reported by onSelectWinIndexChange; openPushRealPlay plays the
	 * push channel into it, and it is 0 until a selection change arrives.
	 */
	private int mCurrentIndex = 0;

	/**
	 * Color control types compared in ColorClickListener and ShowColorControlListener; the first
	 * four each select one AV_CFG_VideoColor field, and COLOR_RESET restores the cell's color
	 * module instead of stepping a field.
	 */
	private final static int COLOR_BRIGHTNESS = 4;

	private final static int COLOR_CONTRAST = 5;

	private final static int COLOR_CHROMA = 6;

	private final static int COLOR_SATURATION = 7;

	private final static int COLOR_RESET = 8;

	/**
	 * PTZ control types; ShowCloudControlListener turns each into a pair of command codes for its
	 * plus and minus buttons.
	 */
	private final static int PTZ_ZOOM = 1;

	private final static int PTZ_FOCUS = 2;

	private final static int PTZ_APERTURE = 3;

	/**
	 * Message codes for mHandler. The handler also handles the literal codes 102, 103, 105 and
	 * 106, and onError forwards codes from the manager unchanged, so all these codes share one
	 * number space.
	 */
	private static final int STREAM_PLAYED = 1001;

	private static final int PLAYBACK_SUCCUSS = 1002;

	private static final int PLAYBACK_FAIL = 1003;

	private final static int BASECOUNT = 1000;

	/**
	 * Keys in the preview_guide preferences; a guide shows while its key reads true, which is the
	 * default, and is switched off for good once its overlay is tapped.
	 */
	private final static String IS_FIRST_LIVEPREVIEW = "first_livepreview";
	private final static String IS_FIRST_CLOUD = "first_cloud";
	private final static String IS_FIRST_PLAYVIEW_1 = "first_playview_1";
	private final static String IS_FIRST_PLAYVIEW_2 = "first_playview_2";

	private Activity mActivity;
	private View mRootView;

	private Animation mHideHorMenuAnimation;

	private Animation mShowHorMenuAnimation;

	private RelativeLayout mHeightScreenMenu;
	private RelativeLayout mWidthScreenMenu;
	private RelativeLayout mWidthScreenLayout;
	private RelativeLayout mPlayWindowParent;
	private ImageView mHomeWindow4;
	private ImageView mHomeWindow9;
	private ImageView mHomeWindow16;
	private ImageView mMemorySwitch;
	private ImageView mMenuRecord;
	private ImageView mMenuSnap;
	private ImageView mMenuPlayback;
	private ImageView mMenuCloud;
	private ImageView mMenuFishEye;
	private ImageView mMenuStream;
	private ImageView mMenuAlarm;
	private ImageView mMenuUnlock;
	private ImageView mMenuSound;
	private ImageView mMenuTalk;
	private ImageView mMenuFlashLight;
	private ImageView mMenuColor;
	private ImageView mHomeFavorit;

	private ImageView mMenuHorFishEye;
	private ImageView mMenuHorRecord;
	private ImageView mMenuHorCloud;
	private ImageView mMenuHorSound;
	private ImageView mMenuHorAlarm;
	private ImageView mMenuHorWindowMode;
	private ImageView mMenuHorTalk;
	private ImageView mMenuHorFavorite;

	private LinearLayout mWidthMenu;
	/**
	 * One Color_module per window index, created in initColorPanel; getColorState and
	 * ColorClickListener index it with the selected window so each cell keeps its own fetched
	 * color settings.
	 */
	private Color_module mColors[] = new Color_module[256];
	private PlayWindow mPlayWindow;
	private PageTips mPageTips;
	/**
	 * Applies results on the main thread. Messages are dropped while the fragment is not visible,
	 * so results that arrive after leaving the screen change nothing. Most cases then check that
	 * the window is on the current page, since a result can come back for a cell that has been
	 * paged away.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!isVisible())
				return;
			switch (msg.what) {
			case STREAM_PLAYED:
				int winIndex = msg.arg1;
				String textName = (String) msg.obj;
				if (mPreviewManager.checkInCurrentPage(winIndex)) {
					mPreviewManager.playSuccess(winIndex, textName);
				}
				break;
			// Playback opened: enables electronic zoom, records which cell holds playback, and
			// clears mIsSecPlaybackReq so a later failure may again retry once with the other
			// stream type before giving up.
			case PLAYBACK_SUCCUSS:
				hindProgressDialog();
				winIndex = msg.arg1;
				String toolBarText = (String) msg.obj;
				if (mPreviewManager.checkInCurrentPage(winIndex)) {
					mPlayWindow.enableEZoom(winIndex);
					mPreviewManager.setPlaybackIndex(winIndex);
					mIsSecPlaybackReq = false;
					changleMenuState(true, winIndex);
					mPreviewManager.playSuccess(winIndex, toolBarText);
				}
				break;
			// Reads num, error and textName from the bundle built by the four-argument postHandle,
			// shows the error on the cell, then falls back from playback to live preview for that
			// window.
			case PLAYBACK_FAIL:
				hindProgressDialog();
				Bundle bundle = msg.getData();
				winIndex = bundle.getInt("num");
				String strError = bundle.getString("error");
				textName = bundle.getString("textName");
				toolBarText = strError + " - " + textName;
				if (mPreviewManager.checkInCurrentPage(winIndex)) {
					mPreviewManager.playFaild(winIndex, toolBarText);
					showToast(strError);
					mIsSecPlaybackReq = false;
					mPreviewManager.stopPlaybackAndStartPreView(winIndex, true);
				}
				break;
			// Posted by onPlayerResult when a live player opens. If PTZ mode is still on,
			// electronic zoom is disabled and PTZ re-enabled on the replayed cell so gestures keep
			// steering the camera.
			case 102:
				winIndex = msg.arg1;
				toolBarText = (String) msg.obj;
				if (mPreviewManager.checkInCurrentPage(winIndex)) {
					checkUnlockAbility(winIndex);
					if (mIsCloudMode) {
						mPlayWindow.disableEZoom(winIndex);
						mPlayWindow.enablePTZ(winIndex);
					}

					if (!mIsPushEvent) {
						mPreviewManager.setIconMode(
								PlayWindowControl.WIN_STATES.PLAYING, winIndex,
								null);
						// With more than one page the second play-view guide is offered, otherwise
						// the first; e.g. when PlayWindow reports 4 pages, guide 2 is considered
						// and shown while its flag is still true.
						if (mPlayWindow.getPageCount() > 1) {
							boolean isPlayView2 = mGuidConfig.getBoolean(
									IS_FIRST_PLAYVIEW_2, true);
							if (isPlayView2) {
								guidePlayViewLayout2.setVisibility(View.VISIBLE);
							} else {
								guidePlayViewLayout2.setVisibility(View.GONE);
							}
						} else {
							boolean isPlayView1 = mGuidConfig.getBoolean(
									IS_FIRST_PLAYVIEW_1, true);
							if (isPlayView1) {
								guidePlayViewLayout1.setVisibility(View.VISIBLE);
							} else {
								guidePlayViewLayout1.setVisibility(View.GONE);
							}
						}
					}
				}
				break;
			// Failure text for a live cell, posted from onPlayerResult, onStreamPlayed and
			// openPushRealPlay, and drawn on the cell through playFaild.
			case 103:
				winIndex = msg.arg1;
				toolBarText = (String) msg.obj;
				if (mPreviewManager.checkInCurrentPage(winIndex)) {
					mPreviewManager.playFaild(winIndex, toolBarText);
				}
				break;
			// Reads num and textName from the message data, the keys the Bundle-building
			// postHandle overload writes, rather than arg1 and obj.
			case 105:
				winIndex = msg.getData().getInt("num");
				if (mPreviewManager.checkInCurrentPage(winIndex)) {
					textName = msg.getData().getString("textName");
					mPreviewManager.playFaild(winIndex, textName);
				}
				break;
			// Posted by onRecordStop: stops the flashing record button on that cell and toasts the
			// finish or storage message; unlike the other cases it does not check the page.
			case 106:
				winIndex = msg.arg1;
				toolBarText = (String) msg.obj;
				mPlayWindow.stopToolbarBtnFlash(winIndex, LivePreviewManager.TOOLBAR_RECORD_INDEX, FlashMode.Normal);
				showToast(toolBarText);
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Title button that opens the device list in multiopen mode; enableMenuByMode greys it out in
	 * the playback modes.
	 */
	private ImageView mRightButton;

	private RelativeLayout mTitleLayout;

	private View guideLivePreviewLayout;
	private View guidePlayViewLayout1;
	private View guidePlayViewLayout2;
	private View guideCloudLayout;
	/**
	 * Holds the IS_FIRST_* guide flags; mGuidEditor writes them back with commit when a guide is
	 * tapped.
	 */
	private SharedPreferences mGuidConfig;
	private Editor mGuidEditor;

	/**
	 * The running auto-hide thread, or null. HideHorMenuThread loops only while it is still this
	 * reference, so setting it to null makes the old thread stop after its current sleep.
	 */
	private Thread mHideMenuThread;

	private int mControlViewWidrh;

	/**
	 * Portrait menu icon whose second panel is open, or null when the home panel shows; click
	 * handlers compare the tapped view with it to decide between opening a panel and closing it
	 * again.
	 */
	private ImageView mCurrentMenuView;
	// 设置帧率子布局
	private PopupWindow mStreamSettingView;

	private View mMenuSecondHome;
	private View mMenuSecondCloud;
	private View mMenuSecondStream;
	private View mMenuSecondColor;
	private PopupWindow mMenuSecondFavorite;
	private View mMenuSecondFlashlight;

	/**
	 * Push payload string with fields separated by "::", parsed in openPushRealPlay.
	 */
	private String mPushMsg = null;
	private boolean mIsPortrait = true;
	/**
	 * Speed byte sent with every PTZ command from this class, read from the dss_config key ptzStep
	 * with 5 as the default.
	 */
	private int mPTZStep = 5;

	private LinearLayout mHorCloudFunctionyout;
	private View mContralView;
	private PopupWindow mPTZView;
	private boolean mIsCloudMode = false;

	private FavoriteListAdapter mFavAdapter;
	private FlashPopWindow mFlashPopWindow;
	/**
	 * Capture mode from the dss_config key captureMode, default 0, passed to the manager's capture
	 * call.
	 */
	private int mCaptureMode = 0;
	/**
	 * Keeps HideHorMenuThread looping; startHideHorMenu sets it and stopHideHorMenu clears it.
	 */
	private boolean mbHideHorMenu = false;
	/**
	 * True when the grid already showed one cell on entering PTZ or fisheye mode, so leaving the
	 * mode must not resume the window back into the grid.
	 */
	private boolean mIsMaxWhenPTZ = false;
	/**
	 * Set just before a maximize or resume done by this class so the onSelectWinIndexChange that
	 * follows is swallowed instead of toggling menus or moving audio.
	 */
	private boolean mIsBecomeMaxOrMin = false;
	/**
	 * Guards the single playback retry in onPlayerResult: set when the retry with the other stream
	 * type starts, cleared on playback success or failure.
	 */
	private boolean mIsSecPlaybackReq = false;

	/**
	 * Value handed to onRealTimeClick, derived in initData from the stored prePlaybackTime choice;
	 * 30 until initData runs.
	 */
	private int mPrePlaybackTime = 30;
	/**
	 * Window of the active talk, or -1 when no talk runs or the talk was started device-wide with
	 * index -1 from the long-press chooser.
	 */
	private int mTalkIndex = -1;
	private boolean mIsTalking = false;
	/**
	 * Device of the active talk, -1 when none; onDisConnect compares it to stop a talk whose
	 * device dropped, and the chooser receives it as talkId.
	 */
	private int mTalkDeviceId = -1;
	private boolean mIsFishMode = false;
	private PopupWindow mDeleteWindow;
	private RelativeLayout mParentFunctionLayout;
	private RelativeLayout mFunctionLayout;
	/**
	 * Cached scroll limit from getHorScrollWith; 0 or a negative value means it is not computed
	 * yet.
	 */
	private int mScrollRightEdg = 0;
	private LinearLayout streamHD;
	private LinearLayout streamSD;
	private List<Group> mGroupList = new ArrayList<Group>();
	private AlarmPopWindow mAlarmPopwindow;
	/**
	 * Seconds counted by HideHorMenuThread since the last reset; the landscape menu hides when it
	 * reaches 5.
	 */
	private int mShowSecond = 0;
	// 判断VTO解锁功能必要字段
	private boolean mIsVTOPushEvent = false;
	/**
	 * True until the first onStart, which skips replaying the page because doPlayEvent already
	 * queued the plays.
	 */
	private boolean mIsFirst = true;
	/**
	 * Keeps a second dialog, chooser activity or alarm popup from opening while one is up; cleared
	 * in onActivityResult and when the alarm popup is dismissed.
	 */
	private boolean mIsOpenDialog = false;
	/**
	 * Set first in onDestroy so the posted push-play runnable does nothing if it runs after
	 * teardown.
	 */
	private boolean mIsDestroy = false;
	/**
	 * Set when sound is tapped during a talk: the talk is stopped first and onStopTalkResult turns
	 * audio on afterwards.
	 */
	private boolean mIsOpenAudio = false;

	/**
	 * VTO call target and call id from the push payload; mTarget null means no specific target.
	 */
	private String mTarget = null;
	private String mCallID = null;

	private LivePreviewManager mPreviewManager;

	/**
	 * Layout choices mapped to cell counts by getShowWindowCount; CLOUDMODE and ONE both mean one
	 * cell, and NONE maps to 0.
	 */
	public enum WindowMode {
		CLOUDMODE, ONE, Four, Nine, SixTeen, NONE
	}

	/**
	 * initData must come before doPlayEvent, because the runnables doPlayEvent posts use
	 * mPreviewManager, which initData creates. onDestroy makes the matching
	 * setRequestedOrientation call with false.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		initData();
		doPlayEvent();
		super.setRequestedOrientation(true);
	}

	/**
	 * Clears PlayWindow.isDoorMode before inflating, builds the views, applies the push menu mode,
	 * then registers this fragment with ColorModule and TalkModule; clearAllListeners removes
	 * those registrations.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		PlayWindow.isDoorMode = false;
		LogHelper.d(TAG, toString() + ":onCreateView", null);
		mRootView = inflater.inflate(R.layout.preview32, container, false);

		initViewElement(mRootView);
		if (mIsPushEvent) {
			enableMenuByMode(MenuMode.PUSH_WINDOW);
		}
		ColorModule.instance().setCallback(this);
		TalkModule.instance().setCallback(this);
		return mRootView;
	}

	@Override
	public void onResume() {
		LogHelper.d(TAG, toString() + ":onResume", null);
		super.onResume();
		mPreviewManager.setShowDevList(false);
	}

	@Override
	public void onStart() {
		LogHelper.d(TAG, toString() + ":onStart", null);
		if (mIsFirst) {
			mIsFirst = false;
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPlayWindow.playCurPageAsync();
				}
			});
		}
		mPreviewManager.onMemorySwitchClick();
		super.onStart();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogHelper.d(TAG, toString() + "onActivityResult",
				null);
		mIsOpenDialog = false;
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 120 && resultCode != Activity.RESULT_CANCELED) {
			if (resultCode == Activity.RESULT_OK) {
				int channelId = data.getIntExtra("channelId", -1);
				mPreviewManager.playChannel(mPlayWindow.getSelectedWindowIndex(), channelId);
			} else if (resultCode == 1) {// 播放同组多个通道
				ArrayList<Integer> channelIds = data
						.getIntegerArrayListExtra("gIds");

				// Before the played set is replaced, an active talk is stopped and any open second
				// panel is closed, which also restores the grid from PTZ or fisheye mode.
				if (mIsTalking) {
					showProgressDialog(R.string.common_msg_wait, false);
					stopTalk(true);
				}
				if (mCurrentMenuView != null) {
					clearSecondPanel(true);
					showSecondHomePanel();
				}
				mPreviewManager.playChannels(channelIds);
			}

		} else if (requestCode == 5) {
			mIsOpenDialog = false;
			if (resultCode == Activity.RESULT_OK) {
				// Reloads groups from GroupManager so the adapter lists the group the dialog just
				// created.
				mGroupList.clear();
				mGroupList.addAll(GroupManager.instance().getAllGroups());
				mFavAdapter.notifyDataSetChanged();
				showToast(R.string.fav_channel_success);
			}
		} else if (requestCode == 122) {
			// Starts a device-wide talk with index -1, so no cell flashes, using the chosen
			// device; if a talk is already running the module switches in one call. Preview audio
			// stops first, and the progress dialog closes in onStartTalkResult.
			if (resultCode == Activity.RESULT_OK) {
				showProgressDialog(
						getString(R.string.common_msg_connecting), false);
				mPreviewManager.stopAudio();
				int deviceId = data.getIntExtra("talkId", -1);
				Device device = DeviceManager.instance().getDeviceByID(
						deviceId);
				if (mIsTalking) {
					TalkModule.instance().stopAndStartTalk(device, -1);
				} else {
					IN_StartTalkParam inTalkParam = new IN_StartTalkParam();
					inTalkParam.mCallStateCallBack = null;
					inTalkParam.mIndex = -1;
					inTalkParam.mLoginDevice = device;
					inTalkParam.mTalkWithChannel = false;
					inTalkParam.mIsVTO = false;
					inTalkParam.mTargetID = null;
					TalkModule.instance().startTalk(inTalkParam);
				}
			}
		}
	}

	/**
	 * Leaves PTZ and fisheye modes and closes popups and the control view before the layout is
	 * rebuilt, since their placement depends on orientation. Orientations other than landscape and
	 * portrait keep mIsPortrait as it was.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		removeControlView();
		clearCloudView();
		exitCloudMode(false);
		exitFishEyeMode(false);
		dismissAllPop();
		mIsCloudMode = false;
		mIsFishMode = false;
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mIsPortrait = false;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mIsPortrait = true;
		}
		setConfiguration();
		setPageTips();
	}

	/**
	 * Order: stop snapshots and talk, close panels, bring the playback cell back to live, stop the
	 * page, then save and close everything through the manager. A later onStart replays the page.
	 */
	@Override
	public void onStop() {
		super.onStop();
		LogHelper.d(TAG, toString() + ":onStop", null);
		mPreviewManager.stopSnapShoting();
		stopTalk(true);
		clearSecondPanel(false);
		showSecondHomePanel();
		mPreviewManager.stopPlaybackAndStartPreView(mPreviewManager.getPlaybackIndex(), true);
		mPlayWindow.stopCurPageAsync();
		dismissAllPop();
		mPreviewManager.saveAndcloseAll();
	}

	/**
	 * mIsDestroy goes first so a pending push runnable is skipped; listeners are cleared before
	 * the manager is uninitialised and the keep-screen-on flag set in initData is removed.
	 */
	@Override
	public void onDestroy() {

		mIsDestroy = true;
		LogHelper.d(TAG, toString() + ":onDestroy", null);
		super.setRequestedOrientation(false);
		stopHideHorMenu();
		clearAllListeners();
		mPreviewManager.stopAudio();
		mPreviewManager.saveAndcloseAll();
		mPreviewManager.unInit();
		mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		instance = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * Detaches the callbacks this fragment registered on its play window, popups, adapter, the
	 * main activity and the shared modules, so none of them calls into it after onDestroy or
	 * onExit.
	 */
	private void clearAllListeners() {
		if (mPlayWindow != null) {
			mPlayWindow.setWindowListener(null);
		}
		if (mPTZView != null) {
			mPTZView.setOnDismissListener(null);
		}
		if (mStreamSettingView != null) {
			mStreamSettingView.setOnDismissListener(null);
		}
		if (mMenuSecondFavorite != null) {
			mMenuSecondFavorite.setOnDismissListener(null);
		}
		if (mStreamSettingView != null) {
			mStreamSettingView.setOnDismissListener(null);
		}
		if (mFlashPopWindow != null) {
			mFlashPopWindow.setOnDismissLinstener(null);
		}
		if (mDeleteWindow != null) {
			mDeleteWindow.setOnDismissListener(null);
		}
		if (mFavAdapter != null) {
			mFavAdapter.setCallBack(null);
		}
		CCTVMainActivity.instance.setFlagment(null);
		ColorModule.instance().setCallback(null);
		TalkModule.instance().setCallback(null);
		// The alarm-output popup took this module's callback when it was made.
		AlarmOutModule.instance().setCallback(null);
	}

	/**
	 * Runs in onCreate before any view exists: creates the manager, keeps the screen on, and loads
	 * capture mode, PTZ step, guide flags and the pre-playback value from preferences.
	 */
	private void initData() {
		mActivity = getActivity();

		mPreviewManager = new LivePreviewManager();
		mPreviewManager.setCallBack(this);

		CCTVMainActivity.instance.setFlagment(this);
		mActivity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		SharedPreferences settings = mActivity.getSharedPreferences(
				"dss_config", Context.MODE_PRIVATE);
		mCaptureMode = settings.getInt("captureMode", 0);
		mPTZStep = settings.getInt("ptzStep", 5);
		mGuidConfig = getActivity().getSharedPreferences("preview_guide",
				Context.MODE_PRIVATE);
		mGuidEditor = mGuidConfig.edit();
		// Maps the stored choice 0 to 11 onto 5 to 60 in steps of 5, e.g. choice 3 gives 20. A
		// missing key reads as 5 and so gives 30; any value outside 0 to 11 gives 15.
		switch (settings.getInt("prePlaybackTime", 5)) {
		case 0:
			mPrePlaybackTime = 5;
			break;
		case 1:
			mPrePlaybackTime = 10;
			break;
		case 2:
			mPrePlaybackTime = 15;
			break;
		case 3:
			mPrePlaybackTime = 20;
			break;
		case 4:
			mPrePlaybackTime = 25;
			break;
		case 5:
			mPrePlaybackTime = 30;
			break;
		case 6:
			mPrePlaybackTime = 35;
			break;
		case 7:
			mPrePlaybackTime = 40;
			break;
		case 8:
			mPrePlaybackTime = 45;
			break;
		case 9:
			mPrePlaybackTime = 50;
			break;
		case 10:
			mPrePlaybackTime = 55;
			break;
		case 11:
			mPrePlaybackTime = 60;
			break;
		default:
			mPrePlaybackTime = 15;
		}

		MusicTool musicTool = new MusicTool(mActivity);
		musicTool.SetRes(0, R.raw.capture);
		mPreviewManager.setCaptureMusicTool(musicTool);

		Display display = mActivity.getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		// Initial orientation from the display size; a square display counts as portrait.
		mIsPortrait = screenWidth <= screenHeight;
		mHideHorMenuAnimation = AnimationUtils
				.loadAnimation(getActivity().getApplicationContext(),
						R.anim.slide_top_to_bottom);
		mShowHorMenuAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.bottom_to_top);

		getResources().getDimensionPixelOffset(R.dimen.control_view_height);

		mControlViewWidrh = getResources().getDimensionPixelOffset(
				R.dimen.control_view_width);

		// Fills the shared group list that the favorite adapter, created later in
		// initFavoritePanel, displays.
		mGroupList.addAll(GroupManager.instance().getAllGroups());
	}

	/**
	 * With arguments, checks for channels to open at once and for a push event; without arguments,
	 * it may offer the re-push dialog.
	 */
	private void doPlayEvent() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			checkFastPreview(bundle);
			checkPush(bundle);
		} else {
			showRePushDialog();
		}
	}

	/**
	 * gIds lists channel ids to open at once; the play is posted rather than run now, since the
	 * PlayWindow reaches the manager only in onCreateView.
	 */
	private void checkFastPreview(final Bundle bundle) {
		final ArrayList<Integer> channelIds = bundle
				.getIntegerArrayList("gIds");
		if (channelIds != null && !channelIds.isEmpty()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPreviewManager.playChannels(channelIds);
				}
			});
		}
	}

	/**
	 * Stores the push flag for the manager and, for a push, keeps the message and posts the
	 * channel open; pushType defaults to 2 when absent.
	 */
	private void checkPush(Bundle bundle) {
		mIsPushEvent = bundle.getBoolean("isPushEvent", false);
		mPreviewManager.setPushEvent(mIsPushEvent);
		if (mIsPushEvent) {
			mPushMsg = bundle.getString("msg");
			// 如果是VTO呼叫事件则判断是否为VTO解锁或呼叫中特殊需求
			if (bundle.getInt("pushType", 2) == 3) {
				// Combined with the OEM VTO switch in isShowVTOFun; it turns on VTO talk, stop and
				// target handling for this screen.
				mIsVTOPushEvent = true;
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!mIsDestroy) {
						openPushRealPlay();
					}
				}
			});
		}
	}

	/**
	 * The payload needs at least three "::" fields with a numeric device id in field 1 and channel
	 * number in field 2, and ten fields when VTO handling is on; e.g. x::12::3 opens channel 3 of
	 * device 12. Shorter or non-numeric input throws from the split reads or parseInt.
	 */
	private void openPushRealPlay() {
		String[] pushMsg = mPushMsg.split("::");
		String strDevID = pushMsg[1];
		String strChnNum = pushMsg[2];
		if (isShowVTOFun()) {
			// Field 8 holds the call target, with the literal NULL meaning none; field 9 is the
			// call id.
			if ("NULL".equals(pushMsg[8])) {
				mTarget = null;
			} else {
				mTarget = pushMsg[8];
			}
			mCallID = pushMsg[9];
		}

		Channel channel = ChannelManager.instance().getChannelByDIDAndNum(
				Integer.parseInt(strDevID), Integer.parseInt(strChnNum));
		// An unknown channel reports failure on the selected cell through message 103; a known one
		// plays into mCurrentIndex.
		if (channel == null) {
			String error = mActivity.getString(R.string.push_chn_not_exist);
			postHandle(mPlayWindow.getSelectedWindowIndex(), error, 103);
		} else {
			int channelId = channel.getId();
			mPreviewManager.playChannel(mCurrentIndex, channelId);
		}
	}

	/**
	 * The notice is marked as given before the record check, so when there are no push records it
	 * is marked without showing anything.
	 */
	private void showRePushDialog() {

		boolean isNeedNotice = PushHelper.instance().isNoticeRePush(mActivity);

		if (isNeedNotice) {
			PushHelper.instance().setHasNoticedRePush(mActivity);
			if (PushManager.instance().hasRecord()) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {

						new AlertDialog.Builder(mActivity)
								.setMessage(R.string.push_update_prompt)
								.setTitle(R.string.common_msg_title)
								.setPositiveButton(R.string.common_confirm,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												// Confirm opens DevicePushActivity with isAutoRePush
												// set, using the slide transition.
												mActivity
														.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																Intent intent = new Intent();
																Bundle args = new Bundle();
																args.putBoolean(
																		"isAutoRePush",
																		true);
																intent.putExtras(args);
																intent.setClass(
																		mActivity,
																		DevicePushActivity.class);

																startActivity(intent);
																mActivity
																		.overridePendingTransition(
																				R.anim.activity_right,
																				R.anim.activity_left);
															}
														});
											}
										})
								.setNegativeButton(R.string.common_cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
											}
										}).show();
					}
				});
			}
		}
	}

	/**
	 * Order matters: initPlayView must precede the panels, since initFlashLightPanel captures
	 * mPlayWindow and setPageTips reads it, and setConfiguration comes last because it touches the
	 * title, menus and page tips built above.
	 */
	private void initViewElement(View view) {
		InitTitle(view);
		initGuidView(view);
		initPlayView(view);
		initDeletePopWindow(); // 初始化删除popwindow
		initMenu(view);
		// 设置子菜单栏
		initSecondPanel(view);
		initLandscapeView(view);
		setConfiguration();
	}

	private void initMenu(View view) {
		mHeightScreenMenu = (RelativeLayout) view
				.findViewById(R.id.menu_layout);
		mHeightScreenMenu.bringToFront();
		mMenuRecord = (ImageView) view.findViewById(R.id.menu_record);
		mMenuRecord.setOnClickListener(this);

		mMenuSnap = (ImageView) view.findViewById(R.id.menu_capture);
		mMenuSnap.setOnClickListener(this);

		mMenuPlayback = (ImageView) view.findViewById(R.id.menu_playback);
		mMenuPlayback.setOnClickListener(this);

		mMenuCloud = (ImageView) view.findViewById(R.id.menu_cloud);
		mMenuCloud.setOnClickListener(this);

		mMenuFishEye = (ImageView) view.findViewById(R.id.menu_fisheye);
		mMenuFishEye.setOnClickListener(this);
		mMenuStream = (ImageView) view.findViewById(R.id.menu_stream);
		mMenuStream.setOnClickListener(this);

		mMenuAlarm = (ImageView) view.findViewById(R.id.menu_alarm);
		mMenuAlarm.setOnClickListener(this);
		mMenuUnlock = (ImageView) view.findViewById(R.id.menu_unlock);

		// With VTO off the unlock icon is hidden; otherwise it starts disabled until
		// checkUnlockAbility finds a VTO channel in the selected cell.
		if (OEMConfig.instance().getEnableVTO().equals("false")) {
			mMenuUnlock.setVisibility(View.GONE);
		} else {
			UIUtility.setEnabled(mMenuUnlock, false);
		}

		mMenuUnlock.setOnClickListener(this);

		mMenuSound = (ImageView) view.findViewById(R.id.menu_sound);
		mMenuSound.setOnClickListener(this);
		mMenuTalk = (ImageView) view.findViewById(R.id.menu_talk);
		mMenuTalk.setOnClickListener(this);
		// Long press opens the talk device chooser, except for push events. Returning false leaves
		// the event unconsumed, so the release can still deliver a normal click.
		mMenuTalk.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (!mIsPushEvent) {
					onLongTalkClick();
				}

				return false;
			}
		});
		mMenuFlashLight = (ImageView) view.findViewById(R.id.menu_flash);
		mMenuFlashLight.setOnClickListener(this);
		mMenuColor = (ImageView) view.findViewById(R.id.menu_color);
		mMenuColor.setOnClickListener(this);
		/**
		 * 菜单栏收缩效果
		 */

		final CustomHorizontalScrollView hScroll = (CustomHorizontalScrollView) view
				.findViewById(R.id.hscroll_layout);
		final ImageView img_left = (ImageView) view.findViewById(R.id.leftpull);
		final ImageView img_right = (ImageView) view
				.findViewById(R.id.rightpull);
		hScroll.setSmoothScrollingEnabled(true);
		hScroll.setHandler(mHandler);
		// Updates the arrow hints after idle or touch scrolls. The left arrow is hidden in every
		// branch; the right arrow shows when the scroll offset is 50 px or less and otherwise
		// hides once the drawn right edge reaches the cached limit, e.g. a limit of 1077 and an
		// edge of 1100 hide it.
		hScroll.setOnScrollStateChangedListener(new ScrollViewListener() {
			@Override
			public void onScrollChanged(ScrollType scrollType) {
				switch (scrollType) {
				case IDLE:
				case TOUCH_SCROLL:
					Rect outRect = new Rect();
					hScroll.getDrawingRect(outRect);
					int drawingWith = outRect.right; // 获取已经显示宽度
					getHorScrollWith(hScroll);
					if (hScroll.getScrollX() <= 50) {
						img_left.setVisibility(View.GONE);
						img_right.setVisibility(View.VISIBLE);
					} else if (drawingWith >= mScrollRightEdg) {
						img_left.setVisibility(View.GONE);
						img_right.setVisibility(View.INVISIBLE);
					} else {
						img_left.setVisibility(View.GONE);
						img_right.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Computes the limit lazily on first use, when the inner row has a width: its width minus half
	 * of 82 dp, since the division binds first. E.g. width 1200 px at 3x density: 82 dp is 246 px,
	 * so 1200 - 123 = 1077. A row still at width 0 gives a negative result, which is recomputed on
	 * the next call.
	 */
	private int getHorScrollWith(HorizontalScrollView hScroll) {
		if (mScrollRightEdg > 0) {
			return mScrollRightEdg;
		} else {
			LinearLayout linearLayout = (LinearLayout) hScroll.getChildAt(0); // 获取控件横向线性布局
			mScrollRightEdg = linearLayout.getWidth();
			mScrollRightEdg = mScrollRightEdg - UIUtility.dip2px(mActivity, 82)
					/ 2;
			return mScrollRightEdg;
		}
	}

	/**
	 * Builds the title bar: the left image opens the side menu and the right one opens the device
	 * list in multiopen mode.
	 */
	private void InitTitle(View view) {
		mTitleLayout = (RelativeLayout) view.findViewById(R.id.title_layout);
		TextView title_center = (TextView) view
				.findViewById(R.id.title_center);
		title_center.setText(R.string.fun_preview);
		ImageView left = (ImageView) view.findViewById(R.id.title_left_image);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtility.showLeftMainMenu(LivePreviewFragment.this);
			}
		});
		mRightButton = (ImageView) view.findViewById(R.id.title_right_image);
		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openDeviceList("multiopen");
			}
		});
	}

	/**
	 * Finds the four guide overlays; only the live-preview guide is shown here, while the
	 * play-view guides appear on play success and the cloud guide on entering PTZ mode.
	 */
	private void initGuidView(View v) {
		guideLivePreviewLayout = v
				.findViewById(R.id.guide_livepreview_layout);
		guidePlayViewLayout1 = v.findViewById(R.id.guide_playview_layout_1);
		guidePlayViewLayout2 = v.findViewById(R.id.guide_playview_layout_2);
		guideCloudLayout = v.findViewById(R.id.guide_cloud_layout);
		boolean isFirstLivePreview = mGuidConfig.getBoolean(
				IS_FIRST_LIVEPREVIEW, true);
		if (isFirstLivePreview) {
			guideLivePreviewLayout.setVisibility(View.VISIBLE);
		} else {
			guideLivePreviewLayout.setVisibility(View.GONE);
		}
		setGuideListener();
	}

	/**
	 * Tapping a guide writes its flag false with commit and hides it, so it is not shown again.
	 */
	private void setGuideListener() {
		guideLivePreviewLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mGuidEditor.putBoolean(IS_FIRST_LIVEPREVIEW, false);
				mGuidEditor.commit();
				guideLivePreviewLayout.setVisibility(View.GONE);
			}
		});

		guideCloudLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg) {
				mGuidEditor.putBoolean(IS_FIRST_CLOUD, false);
				mGuidEditor.commit();
				guideCloudLayout.setVisibility(View.GONE);
			}
		});

		guidePlayViewLayout1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg) {
				mGuidEditor.putBoolean(IS_FIRST_PLAYVIEW_1, false);
				mGuidEditor.commit();
				guidePlayViewLayout1.setVisibility(View.GONE);
			}
		});

		guidePlayViewLayout2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mGuidEditor.putBoolean(IS_FIRST_PLAYVIEW_2, false);
				mGuidEditor.commit();
				guidePlayViewLayout2.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * A push event gets a single frozen cell; otherwise MAX_WIN_COUNT cells with DEFAULT_WIN_COUNT
	 * per page. The manager is registered for window and player events and receives the window and
	 * mHandler.
	 */
	private void initPlayView(View view) {
		mPlayWindowParent = (RelativeLayout) view
				.findViewById(R.id.playwindow_parent);

		mPlayWindow = (PlayWindow) view.findViewById(R.id.playwindow);
		if (mIsPushEvent) {
			mPlayWindow.init(1, 1, 0);
			mPlayWindow.setFreezeMode(true);
		} else {
			mPlayWindow.init(MAX_WIN_COUNT, DEFAULT_WIN_COUNT, 0);
		}
		mPlayWindow.setWindowListener(mPreviewManager);
		mPlayWindow.setPlayerEventListener(mPreviewManager);
		mPlayWindow.setWindowPolicy(new CustomPolicy());
		mPlayWindow.setCellSelected(0);
		mPreviewManager.setPlayWindow(mPlayWindow);
		mPreviewManager.setHandler(mHandler);
	}

	/**
	 * The content view's selected state marks a drag held over the delete strip, set in
	 * onMovingWindow and read in onMoveWindowEnd; dismissing clears it so the next drag starts
	 * unselected.
	 */
	private void initDeletePopWindow() {
		View deleteView = View.inflate(getActivity(),
				R.layout.preview_delete_window, null);
		mDeleteWindow = new PopupWindow(deleteView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mDeleteWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				mDeleteWindow.getContentView().setSelected(false);
			}
		});
	}

	/**
	 * The PTZ buttons capture mContralView now, after initSecondPanel has run, so they get the
	 * instance initCloudPanel inflated.
	 */
	private void initLandscapeView(View view) {

		mWidthScreenLayout = (RelativeLayout) view
				.findViewById(R.id.preview_landscape);
		mWidthScreenMenu = (RelativeLayout) view
				.findViewById(R.id.preview32_landscape);
		mWidthMenu = (LinearLayout) view
				.findViewById(R.id.preview32_land_menu);
		// 横屏功能栏

		mHorCloudFunctionyout = (LinearLayout) view
				.findViewById(R.id.menu_hor_layout_cloud);
		ImageView menu_hor_capture = (ImageView) view
				.findViewById(R.id.menu_hor_capture);
		menu_hor_capture.setOnClickListener(this);
		mMenuHorWindowMode = (ImageView) view
				.findViewById(R.id.menu_hor_window_mode);
		mMenuHorWindowMode.setOnClickListener(this);
		mMenuHorCloud = (ImageView) view.findViewById(R.id.menu_hor_cloud);
		mMenuHorCloud.setOnClickListener(this);
		mMenuHorFishEye = (ImageView) view.findViewById(R.id.menu_hor_fisheye);
		mMenuHorFishEye.setOnClickListener(this);
		mMenuHorFavorite = (ImageView) view
				.findViewById(R.id.menu_hor_favorite);
		mMenuHorFavorite.setOnClickListener(this);
		mMenuHorSound = (ImageView) view.findViewById(R.id.menu_hor_sound);
		mMenuHorSound.setSelected(false);
		mMenuHorSound.setOnClickListener(this);
		mMenuHorTalk = (ImageView) view.findViewById(R.id.menu_hor_talk);
		mMenuHorTalk.setOnClickListener(this);
		mMenuHorAlarm = (ImageView) view.findViewById(R.id.menu_hor_alarm);
		mMenuHorAlarm.setOnClickListener(this);
		mMenuHorRecord = (ImageView) view.findViewById(R.id.menu_hor_record);
		mMenuHorRecord.setOnClickListener(this);

		ImageView menu_hor_ptz_zoom = (ImageView) view
				.findViewById(R.id.menu_hor_ptz_zoom);
		menu_hor_ptz_zoom.setOnClickListener(new ShowCloudControlListener(
				mContralView, PTZ_ZOOM));
		ImageView menu_hor_ptz_focus = (ImageView) view
				.findViewById(R.id.menu_hor_ptz_focus);
		menu_hor_ptz_focus.setOnClickListener(new ShowCloudControlListener(
				mContralView, PTZ_FOCUS));
		ImageView menu_hor_ptz_aperture = (ImageView) view
				.findViewById(R.id.menu_hor_ptz_aperture);
		menu_hor_ptz_aperture.setOnClickListener(new ShowCloudControlListener(
				mContralView, PTZ_APERTURE));
		ImageView menu_hor_ptz_locate = (ImageView) view
				.findViewById(R.id.menu_hor_ptz_locate);
		menu_hor_ptz_locate.setOnClickListener(this);
	}

	/**
	 * mContralView starts here with tag false, meaning not attached. initCloudPanel then assigns a
	 * fresh inflation, and the flash, color and landscape controls built after it share that later
	 * instance.
	 */
	private void initSecondPanel(View view) {
		mParentFunctionLayout = (RelativeLayout) view
				.findViewById(R.id.parent_fuction_layout);
		mFunctionLayout = (RelativeLayout) view
				.findViewById(R.id.function_layout);
		mContralView = View.inflate(mActivity, R.layout.ptz_control_menu, null);
		mContralView.setTag(false);
		initHomeFunctionPanel(view);
		initCloudPanel(view);
		initStreamPanel(view);
		initFavoritePanel(view);
		initFlashLightPanel(view);
		initAlarmOutPanel();
		initColorPanel(view);
	}

	// 初始化首页功能栏
	private void initHomeFunctionPanel(View view) {
		// Home panel with split buttons, memory switch and favorites; the setPageTips call at the
		// end needs mPlayWindow from initPlayView.
		mMenuSecondHome = view.findViewById(R.id.menu_second_home);
		mHomeWindow4 = (ImageView) mMenuSecondHome
				.findViewById(R.id.home_four_windows);
		mHomeWindow4.setOnClickListener(this);
		mHomeWindow9 = (ImageView) mMenuSecondHome
				.findViewById(R.id.home_nine_windows);
		mHomeWindow9.setOnClickListener(this);
		mHomeWindow16 = (ImageView) mMenuSecondHome
				.findViewById(R.id.home_sixteen_windows);
		mHomeWindow16.setOnClickListener(this);
		mMemorySwitch = (ImageView) mMenuSecondHome
				.findViewById(R.id.home_memory_switch);
		mMemorySwitch.setOnClickListener(this);
		mHomeFavorit = (ImageView) mMenuSecondHome
				.findViewById(R.id.home_favorite);
		mHomeFavorit.setOnClickListener(this);
		mPageTips = (PageTips) view.findViewById(R.id.preview_pageTips);
		setPageTips();
	}

	// 初始化调节图像的色度、亮度、饱和度、对比度子功能栏
	private void initColorPanel(View view) {
		// Creates all 256 modules up front, more than the 16 windows the grid is given, so
		// indexing by window index finds a module.
		for (int i = 0; i < 256; i++) {
			mColors[i] = new Color_module();
		}

		mMenuSecondColor = view.findViewById(R.id.color_layout);
		mColorBri = (ImageView) view.findViewById(R.id.color_bri);
		mColorBri.setTag(50);
		mColorBri.setOnClickListener(new ShowColorControlListener(
				mContralView, COLOR_BRIGHTNESS));
		mColorCon = (ImageView) view.findViewById(R.id.color_con);
		mColorCon.setTag(50);
		mColorCon.setOnClickListener(new ShowColorControlListener(
				mContralView, COLOR_CONTRAST));
		mColorSat = (ImageView) view.findViewById(R.id.color_sat);
		mColorSat.setTag(50);
		mColorSat.setOnClickListener(new ShowColorControlListener(
				mContralView, COLOR_SATURATION));
		mColorHue = (ImageView) view.findViewById(R.id.color_hue);
		mColorHue.setTag(50);
		mColorHue.setOnClickListener(new ShowColorControlListener(mContralView,
				COLOR_CHROMA));
		ImageView colorResert = (ImageView) view
				.findViewById(R.id.color_resert);
		// Reset goes straight to ColorClickListener with COLOR_RESET, which calls resert and
		// returns without setColorConfig.
		colorResert.setOnClickListener(new ColorClickListener(COLOR_RESET,
				false));

	}

	// 报警输出设置
	private void initAlarmOutPanel() {
		// On dismiss both alarm icons are deselected, mIsOpenDialog is released and the landscape
		// auto-hide, stopped when the popup opened, restarts.
		mAlarmPopwindow = new AlarmPopWindow(mActivity);
		mAlarmPopwindow.setDismissListener(new AlarmOutCallBack() {
			@Override
			public void onResult() {
				hindProgressDialog();
			}

			@Override
			public void onDismiss() {
				mIsOpenDialog = false;
				mMenuAlarm.setSelected(false);
				mMenuHorAlarm.setSelected(false);
				startHideHorMenu();
			}
		});
	}

	// 射灯与白光灯
	private void initFlashLightPanel(View view) {
		mMenuSecondFlashlight = view
				.findViewById(R.id.menu_second_flashlight);
		// The flash popup receives the play window and the shared control view; dismissing it
		// returns the menu to the home panel, and onResult closes the progress dialog opened in
		// onFlashLightClick.
		mFlashPopWindow = new FlashPopWindow(mActivity, mMenuSecondFlashlight,
				mPlayWindow, mContralView);
		mFlashPopWindow.setOnDismissLinstener(new CallBack() {
			@Override
			public void onResult() {
				hindProgressDialog();
			}

			@Override
			public void OnDismiss() {
				clearPreMenuIcon();
				showSecondHomePanel();

			}
		});
	}

	// 码流设置
	private void initStreamPanel(View view) {
		mMenuSecondStream = view.findViewById(R.id.menu_second_stream);
		streamHD = (LinearLayout) mMenuSecondStream
				.findViewById(R.id.stream_hd);
		streamSD = (LinearLayout) mMenuSecondStream
				.findViewById(R.id.stream_sd);

		LinearLayout streamHDEdit = (LinearLayout) mMenuSecondStream
				.findViewById(R.id.stream_hd_edit);
		LinearLayout streamSDEdit = (LinearLayout) mMenuSecondStream
				.findViewById(R.id.stream_sd_edit);

		// Stream type 2 is the HD row and 3 the SD row, the same pairing onChangeStreamSeleted
		// uses; the edit rows open frame settings for the same type.
		streamHD.setOnClickListener(new ChangeStreamRateListener(2));
		streamSD.setOnClickListener(new ChangeStreamRateListener(3));
		View contentView = View.inflate(mActivity, R.layout.fream_setting, null);
		mStreamSettingView = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mStreamSettingView.setOutsideTouchable(true);
		// An empty background together with outside touch is the usual way to let a PopupWindow
		// dismiss on an outside tap.
		mStreamSettingView.setBackgroundDrawable(new BitmapDrawable());

		streamHDEdit.setOnClickListener(new GetStreamCnfigListener(2));
		streamSDEdit.setOnClickListener(new GetStreamCnfigListener(3));
	}

	// 添加收藏组
	private void initFavoritePanel(View view) {
		View contentView = View.inflate(mActivity,
				R.layout.menu_second_favorite, null);
		LinearLayout addGroup = (LinearLayout) contentView
				.findViewById(com.zxing.captureview.R.id.add);
		addGroup.setOnClickListener(this);

		// The list is fixed at three rows of 48 dp, e.g. 432 px at 3x density, and scrolls beyond
		// that.
		int height = UIUtility
				.dip2px(mActivity, 48)
				* 3;
		ListView listView = (ListView) contentView
				.findViewById(R.id.favorite_list);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, height);
		listView.setLayoutParams(params);
		listView.setHeaderDividersEnabled(true);
		View headerView = new View(getActivity());
		// An empty header view shifts item positions by one, which the item click undoes.
		listView.addHeaderView(headerView);

		mFavAdapter = new FavoriteListAdapter(mActivity, mGroupList);
		mFavAdapter.setCallBack(this);
		listView.setAdapter(mFavAdapter);

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Adds the selected cell's channel to the tapped group; an empty cell or a camera
				// that maps to no channel does nothing.
				if (mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex()) != null) {
					// 列表首项为头部视图
					position = position - 1;
					DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());
					Channel channel = mPreviewManager.cameraToChannel(camera);
					if (channel != null) {
						List<Integer> channelIds = new ArrayList<Integer>();
						channelIds.add(channel.getId());
						Group group = mGroupList.get(position);
						GroupManager.instance().addChannelsToGroup(group,
								channelIds);
						showToast(R.string.fav_channel_success);
						if (mFavAdapter != null && mMenuSecondFavorite != null
								&& mMenuSecondFavorite.isShowing()) {
							mFavAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		});

		View cancle = contentView.findViewById(R.id.cancle);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMenuSecondFavorite.dismiss();
			}
		});

		Display display = mActivity.getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		// Uses the shorter screen side so the popup has the same width in both orientations, e.g.
		// 1080 on a 1080x1920 screen.
		int popupWidth = (screenWidth > screenHeight) ? screenHeight : screenWidth;
		mMenuSecondFavorite = new PopupWindow(contentView, popupWidth,
				LayoutParams.WRAP_CONTENT);
		mMenuSecondFavorite.setBackgroundDrawable(new BitmapDrawable());
		mMenuSecondFavorite.setOutsideTouchable(true);
		mMenuSecondFavorite.setFocusable(true);
	}

	// 云台控制
	private void initCloudPanel(View view) {
		// mContralView is inflated again here, replacing the one from initSecondPanel.
		mMenuSecondCloud = view.findViewById(R.id.menu_second_cloud);
		mContralView = View.inflate(mActivity, R.layout.ptz_control_menu, null);
		mContralView.setTag(false);

		View ptzView = View.inflate(mActivity, R.layout.ptz_view, null);
		mPTZView = new PopupWindow(ptzView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mPTZView.setBackgroundDrawable(new BitmapDrawable());
		mPTZView.setOutsideTouchable(true);
		final PTZWheel ptzWheel = new PTZWheel(mActivity, ptzView);
		LinearLayout conform = (LinearLayout) ptzView.findViewById(R.id.conform);
		// Confirm sends command code 10 with the wheel's current number when the selected cell's
		// stream is playing, then closes the popup; otherwise the popup stays open.
		conform.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = mPlayWindow.getSelectedWindowIndex();
				if (mPlayWindow.isStreamPlayed(index)) {
					mPreviewManager.onPTZControl(index, 10, (byte) 0,(byte) ptzWheel.getCurrentNum());
					mPTZView.dismiss();
				}
			}
		});
		Button btnZoom = (Button) mMenuSecondCloud
				.findViewById(R.id.cloud_ptz_zoom);
		btnZoom.setOnClickListener(new ShowCloudControlListener(mContralView,
				PTZ_ZOOM));
		Button btnFocus = (Button) mMenuSecondCloud
				.findViewById(R.id.cloud_ptz_focus);
		btnFocus.setOnClickListener(new ShowCloudControlListener(mContralView,
				PTZ_FOCUS));
		Button btnAperture = (Button) mMenuSecondCloud
				.findViewById(R.id.cloud_ptz_aperture);
		btnAperture.setOnClickListener(new ShowCloudControlListener(
				mContralView, PTZ_APERTURE));

		Button btnPoint = (Button) mMenuSecondCloud
				.findViewById(R.id.cloud_ptz_ptz);
		btnPoint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				removeControlView();
				// In portrait the popup sits above the bottom menu bar, lifted by its height; in
				// landscape it sits at the bottom edge.
				if (mIsPortrait) {
					mPTZView.showAtLocation(mRootView, Gravity.BOTTOM, 0,
							mHeightScreenMenu.getHeight());
				} else {
					mPTZView.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
				}
			}
		});
	}

	/**
	 * Acts only while the color icon is current. With a playing stream it shows a progress dialog
	 * and starts the fetch into the cell's module, closed by onGetColorConfig; without one it
	 * falls back to the home panel.
	 */
	private void getColorState() {
		if (mCurrentMenuView == mMenuColor) {
			int index = mPlayWindow.getSelectedWindowIndex();
			if (mPlayWindow.isStreamPlayed(index)) {
				showProgressDialog(R.string.common_msg_wait, false);
				DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow
						.getCamera(index);
				int deviceId = Integer.parseInt(camera.loginParam.deviceID);
				Device device = DeviceManager.instance().getDeviceByID(deviceId);
				mColors[index].getColorConfig(device, camera.channel);
			} else {
				clearPreMenuIcon();
				showSecondHomePanel();
			}
		}
	}

	/**
	 * Hides the home, PTZ, stream, color and flash panels and the attached control view. It leaves
	 * mCurrentMenuView set, so callers comparing with it afterwards still see the old icon;
	 * showSecondHomePanel clears it.
	 */
	private void clearPreMenuIcon() {
		mMenuSecondHome.setVisibility(View.GONE);
		mMenuSecondCloud.setVisibility(View.GONE);
		mMenuSecondStream.setVisibility(View.GONE);
		mMenuSecondColor.setVisibility(View.GONE);

		mMenuSecondFlashlight.setVisibility(View.GONE);
		if (mCurrentMenuView != null) {
			mCurrentMenuView.setSelected(false);
			removeControlView();
		}
	}

	/**
	 * Clears the current icon, then, only if the home panel was hidden, syncs the HD and SD rows
	 * with the selected camera and shows the panel with the slide-in animation.
	 */
	private void showSecondHomePanel() {
		resetCurrentMenuView();
		if (mMenuSecondHome.getVisibility() != View.VISIBLE) {
			DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow
					.getCamera(mPlayWindow.getSelectedWindowIndex());
			if (camera != null) {
				onChangeStreamSeleted(camera.getStreamType());
			}
			mMenuSecondHome.setVisibility(View.VISIBLE);
			mMenuSecondHome.startAnimation(mShowHorMenuAnimation);
		}
	}

	private void resetCurrentMenuView() {
		if (mCurrentMenuView != null) {
			mCurrentMenuView.setSelected(false);
			mCurrentMenuView = null;
		}
	}

	/**
	 * Steps a 0 to 100 color value by 10 and clamps it: 95 up gives 100, and 5 down gives 0.
	 */
	private int getProgress(int progress, boolean add) {
		if (add) {
			progress += 10;
		} else {
			progress -= 10;
		}
		if (progress > 100) {
			progress = 100;
		} else if (progress < 0) {
			progress = 0;
		}

		return progress;
	}

	/**
	 * Does nothing for an empty cell or an unchanged type. Otherwise the cell is stopped, its
	 * camera re-added with the new type and replayed asynchronously, then the player list is
	 * saved.
	 */
	private void changeStreamType(int index, int streamType, View view) {
		DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow.getCamera(index);
		if (camera != null && camera.getStreamType() != streamType) {
			onChangeStreamSeleted(streamType);
			mPlayWindow.stop(index);
			camera.setStreamType(streamType);
			mPlayWindow.addCamera(index, camera);
			mPlayWindow.playAsync(index);
			mPreviewManager.saveAllPlayer(false);
		}
	}

	private ImageView mColorBri;
	private ImageView mColorCon;
	private ImageView mColorHue;
	private ImageView mColorSat;

	// 横竖屏切换处理
	private void setConfiguration() {
		// Sizes the play area first, then switches the chrome and positions the page tips: below
		// the play area in black in portrait, centred at the top in white on a background in
		// landscape, with the fullscreen flag set only in landscape.
		setPlayWindowLayout(mIsPortrait);

		if (mIsPortrait) {
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			showPortraitLayout();
			RelativeLayout.LayoutParams pageTipsParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, UIUtility.dip2px(mActivity, 17));

			pageTipsParams.addRule(RelativeLayout.BELOW,
					R.id.livepreview_relativelayout);
			pageTipsParams.setMargins(0, UIUtility.dip2px(mActivity, 2), 0, 0);
			mPageTips.setLayoutParams(pageTipsParams);
			mPageTips.setTextColor(Color.BLACK);
			mPageTips.setTextSize(10);
			mPageTips.bringToFront();
		} else {
			getActivity().getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			showLandscapeLayout();
			mPageTips.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams pageTipsParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, UIUtility.dip2px(mActivity, 17));
			pageTipsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			pageTipsParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			pageTipsParams.setMargins(0, UIUtility.dip2px(mActivity, 5), 0, 0);
			mPageTips.setLayoutParams(pageTipsParams);
			mPageTips.setBackGroud(R.drawable.horizontal_switching_bg);
			mPageTips.setTextColor(getResources().getColor(R.color.white));
			mPageTips.setTextSize(12);
			mPageTips.setTipsBgRes(R.drawable.livepreview_body_selected_n,
					R.drawable.livepreview_body_selected_h);
			mPageTips.bringToFront();
		}
		setPageTips();
	}

	/**
	 * Portrait gives a square area as wide as the screen, 45 px shorter on small screens; e.g.
	 * 320x480 gets 320x275, while 480x800 is not small because both tests are strict. Landscape
	 * fills the parent.
	 */
	private void setPlayWindowLayout(boolean isPortrait) {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		int lowSizeHeight = 0;
		if ((screenWidth < 480 && screenHeight < 800)
				|| (screenWidth < 800 && screenHeight < 480)) {
			lowSizeHeight = 45;
		}

		RelativeLayout.LayoutParams params = null;
		if (isPortrait) {
			LogHelper.d(TAG,
					"lowSizeHeight:" + lowSizeHeight, null);
			int playWindowWidth = screenWidth;
			int playWindowHeight = playWindowWidth - lowSizeHeight;
			params = new RelativeLayout.LayoutParams(playWindowWidth,
					playWindowHeight);
		} else {
			params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}

		mPlayWindowParent.setLayoutParams(params);
	}

	/**
	 * Landscape hides the portrait chrome, shows the overlay menu and starts its auto-hide
	 * countdown; a showing delete strip is re-anchored to the play window.
	 */
	private void showLandscapeLayout() {
		mTitleLayout.setVisibility(View.GONE);
		mHeightScreenMenu.setVisibility(View.GONE);
		mParentFunctionLayout.setVisibility(View.GONE);
		mWidthScreenLayout.setVisibility(View.VISIBLE);
		mWidthScreenMenu.bringToFront();
		mWidthScreenMenu.setVisibility(View.VISIBLE);
		changeHorWindowMode();
		if (mDeleteWindow.isShowing()) {
			mDeleteWindow.update(mPlayWindow, 0, -mPlayWindow.getWidth(), -1,
					-2);
		}
		startHideHorMenu();
	}

	/**
	 * Push events keep the title bar hidden. Portrait has no auto-hide, so the countdown stops,
	 * and the playback menu state is applied again when playback is active.
	 */
	private void showPortraitLayout() {
		if (mIsPushEvent) {
			mTitleLayout.setVisibility(View.GONE);
		} else {
			mTitleLayout.setVisibility(View.VISIBLE);
		}
		mHeightScreenMenu.setVisibility(View.VISIBLE);
		mParentFunctionLayout.setVisibility(View.VISIBLE);
		mWidthScreenLayout.setVisibility(View.GONE);
		mWidthScreenMenu.setVisibility(View.GONE);
		if (mDeleteWindow.isShowing()) {
			mDeleteWindow.update(mTitleLayout, 0, 0, -1, -2);
		}
		clearPreMenuIcon();
		showSecondHomePanel();
		stopHideHorMenu();
		if (mPreviewManager.isPlayback()) {
			changleMenuState(mPreviewManager.isPlayback(), mPlayWindow.getSelectedWindowIndex());
		}
	}

	/**
	 * Sets the landscape window-mode icon from the current split; one cell shows the 4-window
	 * icon, the split the next tap moves to.
	 */
	private void changeHorWindowMode() {
		int pageNum = mPlayWindow.getPageCellNumber();
		switch (pageNum) {
		case 1:
			mMenuHorWindowMode
					.setImageResource(R.drawable.horizontal_liveperview_4window_s);
			break;
		case 4:
			mMenuHorWindowMode
					.setImageResource(R.drawable.horizontal_liveperview_4window_s);
			break;
		case 9:
			mMenuHorWindowMode
					.setImageResource(R.drawable.horizontal_liveperview_9window_s);
			break;
		case 16:
			mMenuHorWindowMode
					.setImageResource(R.drawable.horizontal_liveperview_16window_s);
			break;
		}
	}

	/**
	 * Greys out controls with ImageView alpha 50 of 255 and disables them. PLAYBACK_OTHER_WINDOW
	 * keeps record, stream, color and flash usable while layout controls are off; PUSH_WINDOW
	 * touches only the home panel, playback, window-mode and favorite controls and leaves the rest
	 * as they were.
	 */
	private void enableMenuByMode(MenuMode menuMode) {
		int alphaForUnclick = 50;
		int alphaNormal = 255;
		switch (menuMode) {
		case NORMAL:
			mMenuSecondHome.setEnabled(true);
			mHomeWindow4.setEnabled(true);
			mHomeWindow4.setAlpha(alphaNormal);
			mHomeWindow9.setEnabled(true);
			mHomeWindow9.setAlpha(alphaNormal);

			mHomeWindow16.setEnabled(true);
			mHomeWindow16.setAlpha(alphaNormal);

			mMemorySwitch.setEnabled(true);
			mMemorySwitch.setAlpha(alphaNormal);

			mHomeFavorit.setEnabled(true);
			mHomeFavorit.setAlpha(alphaNormal);

			mMenuRecord.setEnabled(true);
			mMenuRecord.setAlpha(alphaNormal);
			mMenuCloud.setEnabled(true);
			mMenuCloud.setAlpha(alphaNormal);
			mMenuFishEye.setEnabled(true);
			mMenuFishEye.setAlpha(alphaNormal);
			mMenuStream.setEnabled(true);
			mMenuStream.setAlpha(alphaNormal);
			mMenuColor.setEnabled(true);
			mMenuColor.setAlpha(alphaNormal);
			mMenuFlashLight.setEnabled(true);
			mMenuFlashLight.setAlpha(alphaNormal);
			mMenuPlayback.setSelected(false);

			mRightButton.setEnabled(true);
			mRightButton.setAlpha(alphaNormal);
			mMenuHorWindowMode.setEnabled(true);
			mMenuHorWindowMode.setAlpha(alphaNormal);
			mMenuHorFavorite.setEnabled(true);
			mMenuHorFavorite.setAlpha(alphaNormal);
			mMenuHorCloud.setEnabled(true);
			mMenuHorCloud.setAlpha(alphaNormal);
			mMenuHorFishEye.setEnabled(true);
			mMenuHorFishEye.setAlpha(alphaNormal);
			mMenuHorRecord.setEnabled(true);
			mMenuHorRecord.setAlpha(alphaNormal);
			break;
		case PLAYBACK_WINDOW:

			mMenuSecondHome.setEnabled(false);
			mHomeWindow4.setEnabled(false);
			mHomeWindow4.setAlpha(alphaForUnclick);
			mHomeWindow9.setEnabled(false);
			mHomeWindow9.setAlpha(alphaForUnclick);

			mHomeWindow16.setEnabled(false);
			mHomeWindow16.setAlpha(alphaForUnclick);

			mMemorySwitch.setEnabled(false);
			mMemorySwitch.setAlpha(alphaForUnclick);

			mHomeFavorit.setEnabled(false);
			mHomeFavorit.setAlpha(alphaForUnclick);

			mMenuRecord.setEnabled(false);
			mMenuRecord.setAlpha(alphaForUnclick);
			mMenuCloud.setEnabled(false);
			mMenuCloud.setAlpha(alphaForUnclick);
			mMenuFishEye.setEnabled(false);
			mMenuFishEye.setAlpha(alphaForUnclick);
			mMenuStream.setEnabled(false);
			mMenuStream.setAlpha(alphaForUnclick);
			mMenuColor.setEnabled(false);
			mMenuColor.setAlpha(alphaForUnclick);
			mMenuFlashLight.setEnabled(false);
			mMenuFlashLight.setAlpha(alphaForUnclick);
			mMenuPlayback.setSelected(true);

			mRightButton.setEnabled(false);
			mRightButton.setAlpha(alphaForUnclick);
			mMenuHorWindowMode.setEnabled(false);
			mMenuHorWindowMode.setAlpha(alphaForUnclick);
			mMenuHorFavorite.setEnabled(false);
			mMenuHorFavorite.setAlpha(alphaForUnclick);
			mMenuHorCloud.setEnabled(false);
			mMenuHorCloud.setAlpha(alphaForUnclick);
			mMenuHorFishEye.setEnabled(false);
			mMenuHorFishEye.setAlpha(alphaForUnclick);
			mMenuHorRecord.setEnabled(false);
			mMenuHorRecord.setAlpha(alphaForUnclick);
			break;
		case PLAYBACK_OTHER_WINDOW:

			mMenuSecondHome.setEnabled(false);
			mHomeWindow4.setEnabled(false);
			mHomeWindow4.setAlpha(alphaForUnclick);
			mHomeWindow9.setEnabled(false);
			mHomeWindow9.setAlpha(alphaForUnclick);

			mHomeWindow16.setEnabled(false);
			mHomeWindow16.setAlpha(alphaForUnclick);

			mMemorySwitch.setEnabled(false);
			mMemorySwitch.setAlpha(alphaForUnclick);

			mHomeFavorit.setEnabled(false);
			mHomeFavorit.setAlpha(alphaForUnclick);

			mMenuCloud.setEnabled(false);
			mMenuCloud.setAlpha(alphaForUnclick);
			mMenuRecord.setEnabled(true);
			mMenuRecord.setAlpha(alphaNormal);
			mMenuStream.setEnabled(true);
			mMenuStream.setAlpha(alphaNormal);
			mMenuColor.setEnabled(true);
			mMenuColor.setAlpha(alphaNormal);
			mMenuFlashLight.setEnabled(true);
			mMenuFlashLight.setAlpha(alphaNormal);
			mMenuPlayback.setSelected(false);

			mRightButton.setEnabled(false);
			mRightButton.setAlpha(alphaForUnclick);

			mRightButton.setEnabled(false);
			mRightButton.setAlpha(alphaForUnclick);
			mMenuHorWindowMode.setEnabled(false);
			mMenuHorWindowMode.setAlpha(alphaForUnclick);
			mMenuHorFavorite.setEnabled(false);
			mMenuHorFavorite.setAlpha(alphaForUnclick);
			mMenuHorCloud.setEnabled(false);
			mMenuHorCloud.setAlpha(alphaForUnclick);
			mMenuHorRecord.setEnabled(true);
			mMenuHorRecord.setAlpha(alphaNormal);
			break;
		case PUSH_WINDOW:

			mMenuSecondHome.setEnabled(false);
			mHomeWindow4.setEnabled(false);
			mHomeWindow4.setAlpha(alphaForUnclick);
			mHomeWindow9.setEnabled(false);
			mHomeWindow9.setAlpha(alphaForUnclick);
			mHomeWindow16.setEnabled(false);
			mHomeWindow16.setAlpha(alphaForUnclick);
			mMemorySwitch.setEnabled(false);
			mMemorySwitch.setAlpha(alphaForUnclick);
			mHomeFavorit.setEnabled(false);
			mHomeFavorit.setAlpha(alphaForUnclick);

			mMenuPlayback.setEnabled(false);
			mMenuPlayback.setAlpha(alphaForUnclick);

			mMenuHorWindowMode.setEnabled(false);
			mMenuHorWindowMode.setAlpha(alphaForUnclick);
			mMenuHorFavorite.setEnabled(false);
			mMenuHorFavorite.setAlpha(alphaForUnclick);
			break;
		}
	}

	/**
	 * Landscape only. Hiding also removes the control view and stops the countdown; showing
	 * restarts the countdown unless the landscape PTZ column is open.
	 */
	private void showOrHideHorMenu() {
		if (!mIsPortrait) {
			if (mWidthScreenMenu.getVisibility() == View.VISIBLE) {
				mWidthScreenMenu.setVisibility(View.GONE);
				mWidthScreenMenu.startAnimation(mHideHorMenuAnimation);
				removeControlView();
				stopHideHorMenu();
			} else {
				mWidthScreenMenu.setVisibility(View.VISIBLE);
				mWidthScreenMenu.startAnimation(mShowHorMenuAnimation);
				if (mHorCloudFunctionyout.getVisibility() == View.GONE) {
					startHideHorMenu();
				}
			}

		}

	}

	/**
	 * Collects the channel ids of cells whose camera maps to a channel and sends them as
	 * openChannels; the answer comes back as request 120.
	 */
	private void openDeviceList(String type) {
		ArrayList<Integer> openChannelList = new ArrayList<Integer>();
		Map<Integer, Camera> allCameras = mPlayWindow.getAllCameras();
		Set<Integer> keys = allCameras.keySet();
		for (Integer key : keys) {
			Camera camera = allCameras.get(key);
			Channel channel = mPreviewManager.cameraToChannel((DirectBaseCamera)camera);
			if (channel != null) {
				openChannelList.add(channel.getId());
			}
		}
		Intent i = new Intent();
		i.putExtra("type", type);
		i.putExtra("source", "live");
		i.putIntegerArrayListExtra("openChannels", openChannelList);
		i.setClass(mActivity, DeviceListActivity.class);
		startActivityForResult(i, 120);

	}

	/**
	 * Sends a pre-built data bundle under the given code; onError uses it, so the handler sees the
	 * manager's codes directly.
	 */
	private void postHandle(int what, Bundle bundle) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * Window index in arg1 and text in obj, the layout read by STREAM_PLAYED, PLAYBACK_SUCCUSS,
	 * 102, 103 and 106.
	 */
	private void postHandle(int winIndex, String toolBarText, int what) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = winIndex;
		msg.obj = toolBarText;
		mHandler.sendMessage(msg);
	}

	private void postHandle(int winIndex, int what) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = winIndex;
		mHandler.sendMessage(msg);
	}

	/**
	 * Puts the index and both texts in a bundle under num, textName and error, the keys
	 * PLAYBACK_FAIL reads.
	 */
	private void postHandle(int winIndex, String strError, String textName,
							int what) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		Bundle bundle = new Bundle();
		bundle.putInt("num", winIndex);
		bundle.putString("textName", textName);
		bundle.putString("error", strError);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * Accepts null; only a showing popup is dismissed and has its content deselected.
	 */
	private void dismissPopWindow(PopupWindow popupWindow) {
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow.getContentView().setSelected(false);
			}
		}
	}

	/**
	 * Closes the stream settings, favorites, delete strip and PTZ popups, plus the alarm popup.
	 */
	private void dismissAllPop() {
		dismissPopWindow(mStreamSettingView);
		dismissPopWindow(mMenuSecondFavorite);
		dismissPopWindow(mDeleteWindow);
		dismissPopWindow(mPTZView);
		if (mAlarmPopwindow != null) {
			mAlarmPopwindow.dismiss();
		}
	}

	/**
	 * The page index is 0-based in PlayWindow and 1-based in the tips, e.g. the first of three
	 * pages shows 1 of 3; a single page hides the tips.
	 */
	private void setPageTips() {
		int currentPage = mPlayWindow.getCurrentPage() + 1;
		int totalPages = mPlayWindow.getPageCount();
		mPageTips.setCurrentTip(totalPages, currentPage, mIsPortrait);
		if (totalPages == 1) {
			mPageTips.setVisibility(View.GONE);
		} else {
			mPageTips.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Leaves fisheye first; the split and the saved player list change only when the count
	 * differs, so tapping the current split does nothing more.
	 */
	private void setSplitMode(int mode) {
		exitFishEyeMode(false);
		int preSplite = mPlayWindow.getPageCellNumber();
		if (preSplite != mode) {
			mPlayWindow.setSplitMode(mode);
			mPreviewManager.saveAllPlayer(true);
		}
	}

	private void setSplitMode(WindowMode windowMode) {
		int split = getShowWindowCount(windowMode);
		setSplitMode(split);
	}

	/**
	 * NONE and any mode not listed give 0.
	 */
	private int getShowWindowCount(WindowMode windowMode) {
		int showWindowCount = 0;
		switch (windowMode) {
		case ONE:
		case CLOUDMODE:
			showWindowCount = 1;
			break;
		case Four:
			showWindowCount = 4;
			break;
		case Nine:
			showWindowCount = 9;
			break;
		case SixTeen:
			showWindowCount = 16;
			break;
		default:
			break;
		}
		return showWindowCount;
	}

	/**
	 * With playback running in cell 2, selecting cell 2 enables the playback icon and disables
	 * stream, alarm, color, PTZ, fisheye and flash, while selecting another cell does the reverse.
	 * Without playback all of these are enabled and the playback icon deselected.
	 */
	private void changleMenuState(boolean isPlayback, int index) {
		int curIndex = mPlayWindow.getSelectedWindowIndex();
		if (isPlayback) {
			if (mPreviewManager.getPlaybackIndex() == index) {
				if(curIndex == index){
					mMenuPlayback.setSelected(true);
					UIUtility.setEnabled(mMenuPlayback, true);
					UIUtility.setEnabled(mMenuStream, false);
					UIUtility.setEnabled(mMenuAlarm, false);
					UIUtility.setEnabled(mMenuColor, false);
					UIUtility.setEnabled(mMenuCloud, false);
					UIUtility.setEnabled(mMenuFishEye, false);
					UIUtility.setEnabled(mMenuFlashLight, false);
					UIUtility.setEnabled(mMenuHorAlarm, false);
					UIUtility.setEnabled(mMenuHorCloud, false);
					UIUtility.setEnabled(mMenuHorFishEye, false);
				}else{
					mMenuPlayback.setSelected(false);
					UIUtility.setEnabled(mMenuPlayback, false);
					UIUtility.setEnabled(mMenuStream, true);
					UIUtility.setEnabled(mMenuAlarm, true);
					UIUtility.setEnabled(mMenuColor, true);
					UIUtility.setEnabled(mMenuCloud, true);
					UIUtility.setEnabled(mMenuFishEye, true);
					UIUtility.setEnabled(mMenuFlashLight, true);
					UIUtility.setEnabled(mMenuHorAlarm, true);
					UIUtility.setEnabled(mMenuHorCloud, true);
					UIUtility.setEnabled(mMenuHorFishEye, true);
				}

			} else {
				mMenuPlayback.setSelected(false);
				UIUtility.setEnabled(mMenuPlayback, false);
				UIUtility.setEnabled(mMenuStream, true);
				UIUtility.setEnabled(mMenuAlarm, true);
				UIUtility.setEnabled(mMenuColor, true);
				UIUtility.setEnabled(mMenuCloud, true);
				UIUtility.setEnabled(mMenuFishEye, true);
				UIUtility.setEnabled(mMenuFlashLight, true);
				UIUtility.setEnabled(mMenuHorAlarm, true);
				UIUtility.setEnabled(mMenuHorCloud, true);
				UIUtility.setEnabled(mMenuHorFishEye, true);
			}
		} else { // 实时窗口模式需还原
			mMenuPlayback.setSelected(false);
			UIUtility.setEnabled(mMenuPlayback, true);
			UIUtility.setEnabled(mMenuStream, true);
			UIUtility.setEnabled(mMenuAlarm, true);
			UIUtility.setEnabled(mMenuColor, true);
			UIUtility.setEnabled(mMenuCloud, true);
			UIUtility.setEnabled(mMenuFishEye, true);
			UIUtility.setEnabled(mMenuFlashLight, true);
			UIUtility.setEnabled(mMenuHorAlarm, true);
			UIUtility.setEnabled(mMenuHorCloud, true);
			UIUtility.setEnabled(mMenuHorFishEye, true);
		}
	}

	/**
	 * Maps each swipe direction to a command code for the selected cell. Straight moves send the
	 * step in the second parameter only, diagonal ones in both; stop=true sends the stop form of
	 * the same command, which onSlippingEnd uses.
	 */
	private void controlPTZ(Direction direction, boolean stop) {
		int index = mPlayWindow.getSelectedWindowIndex();
		switch (direction) {
		case Left:
			mPreviewManager.onPTZControl(index, 2, (byte) 0, (byte) mPTZStep,
					stop);
			break;
		case Right:
			mPreviewManager.onPTZControl(index, 3, (byte) 0, (byte) mPTZStep,
					stop);
			break;
		case Up:
			mPreviewManager.onPTZControl(index, 0, (byte) 0, (byte) mPTZStep,
					stop);
			break;
		case Down:
			mPreviewManager.onPTZControl(index, 1, (byte) 0, (byte) mPTZStep,
					stop);
			break;
		case Left_up:
			mPreviewManager.onPTZControl(index, 32, (byte) mPTZStep,
					(byte) mPTZStep, stop);
			break;
		case Left_down:
			mPreviewManager.onPTZControl(index, 34, (byte) mPTZStep,
					(byte) mPTZStep, stop);
			break;
		case Right_up:
			mPreviewManager.onPTZControl(index, 33, (byte) mPTZStep,
					(byte) mPTZStep, stop);
			break;
		case Right_down:
			mPreviewManager.onPTZControl(index, 35, (byte) mPTZStep,
					(byte) mPTZStep, stop);
			break;
		}
	}

	/**
	 * No-op outside PTZ mode. With isResume the grid is restored unless it was already one cell on
	 * entry; mIsBecomeMaxOrMin is set before resumeWindow so the selection callback it causes is
	 * swallowed.
	 */
	private void exitCloudMode(boolean isResume) {
		if (mIsCloudMode) {
			clearCloudView();
			int index = mPlayWindow.getSelectedWindowIndex();
			mPlayWindow.disablePTZ(index);
			mPlayWindow.enableEZoom(index);
			if (isResume && !mIsMaxWhenPTZ) {
				mIsBecomeMaxOrMin = true;
				mPlayWindow.resumeWindow(index);

			}
			mIsCloudMode = false;
		}
	}

	/**
	 * Mirrors exitCloudMode for fisheye and also deselects both fisheye icons.
	 */
	private void exitFishEyeMode(boolean isResume) {
		if (mIsFishMode) {

			int index = mPlayWindow.getSelectedWindowIndex();
			mPlayWindow.disableFishEye(index);
			mPlayWindow.enableEZoom(index);

			mMenuFishEye.setSelected(false);
			mMenuHorFishEye.setSelected(false);
			if (isResume && !mIsMaxWhenPTZ) {
				mIsBecomeMaxOrMin = true;
				mPlayWindow.resumeWindow(index);
			}
			mIsFishMode = false;

		}
	}

	/**
	 * Closes the panels and leaves PTZ and fisheye modes; isResume decides whether a maximised
	 * cell returns to the grid.
	 */
	private void clearSecondPanel(boolean isResume) {
		clearPreMenuIcon();

		exitCloudMode(isResume);

		exitFishEyeMode(isResume);

	}

	/**
	 * Only in PTZ mode: removes the control view, closes the PTZ popup and, in landscape,
	 * collapses the PTZ column.
	 */
	private void clearCloudView() {
		if (mIsCloudMode) {
			removeControlView();
			if (mPTZView.isShowing()) {
				mPTZView.dismiss();
			}
			if (!mIsPortrait) {
				clearHorCloudPanel();
			}
		}
	}

	/**
	 * The tag tracks whether the view is attached, so removal is skipped when it is not and the
	 * show listeners add it at most once.
	 */
	private void removeControlView() {
		if ((Boolean) mContralView.getTag()) {
			mPlayWindowParent.removeView(mContralView);
			mContralView.setTag(false);
		}
	}

	/**
	 * Collapses the column with a slide-left animation and restarts the auto-hide countdown that
	 * onHorCloudClick stopped.
	 */
	private void clearHorCloudPanel() {
		mMenuHorCloud.setSelected(false);
		Animation animLeft = AnimationUtils.loadAnimation(mActivity,
				R.anim.menu_slide_left);
		startHideHorMenu();
		mHorCloudFunctionyout.setVisibility(View.GONE);
		mHorCloudFunctionyout.startAnimation(animLeft);
		removeControlView();
	}

	// 横屏时开始计时，5秒后自动隐藏菜单栏
	private void startHideHorMenu() {
		// A running thread is reused: zeroing the counter restarts its countdown, and a new thread
		// starts only when none is referenced.
		if (!mIsPortrait) {
			mShowSecond = 0;
			mbHideHorMenu = true;
			if (mHideMenuThread == null) {
				mHideMenuThread = new HideHorMenuThread();
				mHideMenuThread.start();
			}
		}
	}

	private void stopHideHorMenu() {
		// Also in portrait: a rotation sets the flag to portrait before this runs.
		mbHideHorMenu = false;
		// Dropping the reference ends the old thread's loop at its next check, within a second.
		mShowSecond = 0;
		mWidthScreenMenu.clearAnimation();
		mHideMenuThread = null;
	}

	/**
	 * Restarts the countdown on user activity in landscape, e.g. a tap 4 s in pushes the hide to 5
	 * s after the tap.
	 */
	private void resetHideHorMenu() {
		if (!mIsPortrait) {
			mHideHorMenuAnimation.reset();
			mShowSecond = 0;
		}
	}

	/**
	 * Counts whole seconds and posts the hide once the count reaches exactly 5; the count keeps
	 * rising afterwards, so it does not hide again until a reset sets it to 0. The posted hide
	 * checks orientation again because the screen may have turned meanwhile.
	 */
	private class HideHorMenuThread extends Thread {
		@Override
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
						@Override
						public void run() {
							if (!mIsPortrait) {
								mWidthScreenMenu.setVisibility(View.GONE);
								mWidthScreenMenu
										.startAnimation(mHideHorMenuAnimation);
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Press-and-hold PTZ: ACTION_DOWN starts the command on the selected cell, and up, cancel or
	 * outside sends the stop form of the same command.
	 */
	private class CloudClickListener implements OnTouchListener {
		private Thread mPTZThread;
		private int mCommand;

		public CloudClickListener(int command) {
			mCommand = command;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int index = mPlayWindow.getSelectedWindowIndex();
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mPreviewManager.onPTZControl(index, mCommand, (byte) 0,
						(byte) mPTZStep, false);
				break;
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				mPreviewManager.onPTZControl(index, mCommand, (byte) 0,
						(byte) mPTZStep, true);
				break;
			}
			// Consumed, so the release reaches this listener and no click listener runs.
			return true;
		}
	}

	/**
	 * Refreshes the cell overlays of one page. Positions run from split*page to split*(page+1)-1,
	 * e.g. split 4 and page 2 give 8 to 11, each mapped to a window index by getWinIndex. Empty
	 * cells get the open icon; status 0 shows playing, 1 and 4 refreshing, 3 waiting, and any
	 * other status the open icon.
	 */
	public void initWindowComponent(int curSplit, int curPage) {
		int startIndex = curSplit * curPage;
		int endIndex = curSplit * (curPage + 1);
		mPreviewManager.openAudio(mPlayWindow.getSelectedWindowIndex());
		for (int i = startIndex; i < endIndex; i++) {
			int index = mPlayWindow.getWinIndex(i);
			if (mPlayWindow.getCamera(index) == null) {
				mPreviewManager.showOpenWindow(index);
			} else {
				switch (mPlayWindow.getPlayerStatus(index)) {
				case 0:
					mPreviewManager.showPlayingWindow(index);
					break;
				case 1:
					mPreviewManager.showRefreshingWindow(index);
					break;
				case 3:
					mPreviewManager.showWaitingWindow(index);
					break;
				case 4:
					mPreviewManager.showRefreshingWindow(index);
					break;
				default:
					mPreviewManager.showOpenWindow(index);
					break;
				}
			}
		}
	}

	/**
	 * True only when the OEM VTO switch reads the string true and this screen was opened by a VTO
	 * push.
	 */
	private boolean isShowVTOFun() {
		return OEMConfig.instance().getEnableVTO().equals("true")
				&& mIsVTOPushEvent;
	}

	/**
	 * Acts only for the selected window: unlock is enabled when the cell's camera maps to a VTO
	 * channel, and disabled for an empty cell, an unknown channel or a non-VTO channel.
	 */
	private void checkUnlockAbility(int index) {
		if (index == mPlayWindow.getSelectedWindowIndex()) {
			DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());
			if (camera == null) {
				UIUtility.setEnabled(mMenuUnlock, false);
			} else {
				Channel channel = ChannelManager.instance()
						.getChannelByDIDAndNum(
								Integer.valueOf(camera.loginParam.deviceID),
								camera.channel);
				if (channel == null) {
					UIUtility.setEnabled(mMenuUnlock, false);
				} else {
					if (channel.isVTO()) {
						UIUtility.setEnabled(mMenuUnlock, true);
					} else {
						UIUtility.setEnabled(mMenuUnlock, false);
					}
				}
			}
		}
	}

	/**
	 * Toggles recording on the selected cell when its stream is playing. A key frame is requested
	 * from the device first and the login released after. Starting records under the SD card
	 * snapshot/video folder and stores startTime on the cell for the stop branch.
	 */
	private void onRecordClick() {
		int index = mPlayWindow.getSelectedWindowIndex();
		if (mPlayWindow.isStreamPlayed(index)) {
			Device device = mPreviewManager.getDevcieByWindowIndex(mPlayWindow.getSelectedWindowIndex());
			if (device != null) {
				// 强制设置关键帧
				LoginHandle handle = LoginModule.instance()
						.getLoginHandle(device);
				DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow
						.getCamera(mPlayWindow.getSelectedWindowIndex());
				INetSDK.MakeKeyFrame(handle.handle, camera.channel, 0);
				LoginManager.instance().release(String.valueOf(device.getId()));
			}
			if ((!mPlayWindow.isRecording(index))
					&& mPlayWindow.isStreamPlayed(index)) {

				String videoPath = SDCardUtil.getSDCardPath()
						+ "/snapshot/video/";
				mPreviewManager.startRecord(index, videoPath, LivePreviewManager.TOOLBAR_RECORD_INDEX);
				long nStartTime = System.currentTimeMillis();
				mPlayWindow.addFlag(index, "startTime", nStartTime);
			} else {
				// E.g. a second tap 600 ms after starting is ignored, while at 1000 ms or later
				// the recording stops.
				if (mPlayWindow.getFlag(index, "startTime") != null) {
					long startTime = (Long) mPlayWindow.getFlag(index,
							"startTime");
					long curTime = System.currentTimeMillis();
					// 录像不足1秒时不停止
					if (curTime - startTime < 1000L) {
						return;
					}
				}
				mPreviewManager.stopRecord(index, LivePreviewManager.TOOLBAR_RECORD_INDEX);
			}

		}

	}

	/**
	 * Toggles talk. Starting needs a playing cell: preview audio stops, a progress dialog shows
	 * until onStartTalkResult, and the request is bound to the selected window. For VTO pushes the
	 * call id goes as 128 UTF-8 bytes and invoke receives call states.
	 */
	private void onTalkClick(View view) {
		int index = mPlayWindow.getSelectedWindowIndex();
		if (mIsTalking) {
			showProgressDialog(R.string.common_msg_wait, false);
			stopTalk(true);
		} else {
			if (mPreviewManager.isPlaying()) {
				showProgressDialog(R.string.common_msg_wait, false);
				mPreviewManager.stopAudio();

				Device device = mPreviewManager.getDevcieByCurWindow();
				Channel channel = mPreviewManager.getChannelByCurWindow();

				IN_StartTalkParam inTalkParam = new IN_StartTalkParam();
				inTalkParam.mIndex = index;
				inTalkParam.mLoginDevice = device;
				if (isShowVTOFun()) {
					inTalkParam.mIsVTO = true;
					// 门口机呼叫
					if (mCallID != null) {
						inTalkParam.mCallID = StringUtility.StringToByteArray(
								mCallID, "UTF-8", 128);
					}
					// Talks to the channel with the push target only for a multi-channel device
					// with VTO whose current channel is a VTO; otherwise the talk goes to the
					// device.
					if (device.isHasVTO() && device.getChannelCount() > 1
							&& channel.isVTO()) {
						inTalkParam.mTalkWithChannel = true;
						inTalkParam.mTargetID = mTarget;
					} else {
						inTalkParam.mTalkWithChannel = false;
					}
					inTalkParam.mCallStateCallBack = this;
				} else {
					inTalkParam.mIsVTO = false;
					inTalkParam.mTalkWithChannel = false;
				}
				TalkModule.instance().startTalk(inTalkParam);
			}
		}
	}

	/**
	 * No-op unless talking. The talk state is cleared in onStopTalkResult, not here, and the
	 * disconnect choice and call id are sent only for VTO.
	 */
	private void stopTalk(boolean isDisConnect) {
		if (mIsTalking) {
			IN_StopTalkParam stopTalkParam = new IN_StopTalkParam();
			stopTalkParam.mTargetID = mTarget;
			if (isShowVTOFun()) {
				stopTalkParam.mIsDisConnect = isDisConnect;
				if (mCallID != null) {
					stopTalkParam.mCallId = StringUtility.StringToByteArray(
							mCallID, "UTF-8", 128);
				}

				stopTalkParam.mIsVTO = true;
			}
			TalkModule.instance().stopTalk(stopTalkParam);
		}
	}

	/**
	 * Opens the talk device chooser with the current talk device; the choice returns as request
	 * 122.
	 */
	private void onLongTalkClick() {
		if (!mIsOpenDialog) {
			Intent i = new Intent();
			i.putExtra("talkId", mTalkDeviceId);
			i.setClass(mActivity, DeviceTalkActivity.class);
			startActivityForResult(i, 122);

			mIsOpenDialog = true;
		}
	}

	/**
	 * The unlock request runs on its own thread and the result toast is posted back to the UI
	 * thread. Multi-channel VTO devices get the camera's channel number as target, others null,
	 * and a return of 0 counts as success.
	 */
	private void onUnlockClick() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow
						.getCamera(mPlayWindow.getSelectedWindowIndex());
				if (camera == null) {
					showToast(R.string.open_door_failed);
					return;
				}

				Device device =DeviceManager
						.instance().getDeviceByID(
								Integer.valueOf(camera.loginParam.deviceID));
				if (device == null) {
					showToast(R.string.open_door_failed);
					return;
				}

				String targetID = null;
				if (device.isHasVTO() && device.getChannelCount() > 1) {
					targetID = String.valueOf(camera.channel);
				}
				final int ret = mPreviewManager.unLock(device, targetID, 0);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (ret == 0) {
							showToast(R.string.open_door_success);
						} else {
							showToast(R.string.open_door_failed);
						}
					}
				});
			}
		}).start();

	}

	/**
	 * While talking, sound ends the talk and defers turning audio on to onStopTalkResult;
	 * otherwise it switches the selected cell's audio.
	 */
	private void onAudioClick() {
		if (mIsTalking) {
			stopTalk(true);
			mIsOpenAudio = true;
		} else {
			mPreviewManager.switchAudio(mPlayWindow.getSelectedWindowIndex());

		}
	}

	/**
	 * Skipped when the manager reports isZeroWindow. Tapping the open stream icon returns to home;
	 * otherwise, while playing, it closes other panels, marks the camera's stream type and shows
	 * the stream panel.
	 */
	private void onStreamClick(View view) {
		if (!mPreviewManager.isZeroWindow()) {
			if (mCurrentMenuView == view) {
				clearPreMenuIcon();
				showSecondHomePanel();
			} else if (mPreviewManager.isPlaying()) {
				clearSecondPanel(true);
				DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow
						.getCamera(mPlayWindow.getSelectedWindowIndex());
				if (camera != null) {
					onChangeStreamSeleted(camera.getStreamType());
				}
				mCurrentMenuView = (ImageView) view;
				view.setSelected(true);
				mMenuSecondStream.setVisibility(View.VISIBLE);
				mMenuSecondStream.startAnimation(mShowHorMenuAnimation);
			}
		}
	}

	/**
	 * Fisheye starts only when the stream is playing and enableFishEye accepts the cell. Zoom is
	 * reset and electronic zoom disabled, and a multi-cell grid is maximised on the cell,
	 * remembered in mIsMaxWhenPTZ for the exit.
	 */
	private void onFishEyeClick(View view) {
		if (!mPreviewManager.isZeroWindow()) {
			int index = mPlayWindow.getSelectedWindowIndex();
			if (view.isSelected()) {
				clearPreMenuIcon();
				showSecondHomePanel();
				exitFishEyeMode(true);
			} else if (mPlayWindow.isStreamPlayed(index)
					&& mPlayWindow.enableFishEye(index)) {
				clearSecondPanel(false);
				showSecondHomePanel();
				mPlayWindow.setIdentity(index);
				mPlayWindow.stopToolbarBtnFlash(index, LivePreviewManager.TOOLBAR_EPTZ_INDEX, FlashMode.Normal);
				mPlayWindow.disableEZoom(index);
				mIsFishMode = true;

				if (mPlayWindow.getPageCellNumber() == 1) {
					mIsMaxWhenPTZ = true;
				} else {
					mIsMaxWhenPTZ = false;
					mIsBecomeMaxOrMin = true;
					mPlayWindow.maximizeWindow(index);
				}
				view.setSelected(true);
				mCurrentMenuView = (ImageView) view;
			}
		}
	}

	/**
	 * Same entry steps as fisheye but enabling PTZ, plus the PTZ panel and its first-time guide,
	 * which push events skip. Tapping the current icon leaves PTZ mode and restores the grid.
	 */
	private void onPorCloudClick(View view) {
		if (!mPreviewManager.isZeroWindow()) {
			int index = mPlayWindow.getSelectedWindowIndex();
			if (mCurrentMenuView == view) {
				clearSecondPanel(true);
				showSecondHomePanel();
			} else if (mPlayWindow.isStreamPlayed(index)) {
				clearPreMenuIcon();
				exitFishEyeMode(false);
				mPlayWindow.setIdentity(index);
				mPlayWindow.stopToolbarBtnFlash(index, LivePreviewManager.TOOLBAR_EPTZ_INDEX, FlashMode.Normal);
				mPlayWindow.disableEZoom(index);
				mPlayWindow.enablePTZ(index);
				mIsCloudMode = true;
				if (mPlayWindow.getPageCellNumber() == 1) {
					mIsMaxWhenPTZ = true;
				} else {
					mIsMaxWhenPTZ = false;
					mIsBecomeMaxOrMin = true;
					mPlayWindow.maximizeWindow(index);
				}
				view.setSelected(true);
				mCurrentMenuView = (ImageView) view;
				mMenuSecondCloud.setVisibility(View.VISIBLE);
				mMenuSecondCloud.startAnimation(mShowHorMenuAnimation);
				if (!mIsPushEvent) {
					boolean isFirstCloud = mGuidConfig.getBoolean(
							IS_FIRST_CLOUD, true);
					if (isFirstCloud) {
						guideCloudLayout.setVisibility(View.VISIBLE);
					} else {
						guideCloudLayout.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Landscape PTZ uses the icon's selected state as its toggle instead of mCurrentMenuView, and
	 * stops the auto-hide countdown while the column is open.
	 */
	private void onHorCloudClick(View view) {
		if (!mPreviewManager.isZeroWindow()) {
			int index = mPlayWindow.getSelectedWindowIndex();
			if (view.isSelected()) {
				clearHorCloudPanel();
				exitCloudMode(true);

			} else if (mPreviewManager.isPlaying()) {
				exitFishEyeMode(false);
				mPlayWindow.setIdentity(index);
				mPlayWindow.stopToolbarBtnFlash(index, LivePreviewManager.TOOLBAR_EPTZ_INDEX, FlashMode.Normal);
				mPlayWindow.disableEZoom(index);
				mPlayWindow.enablePTZ(index);
				mIsCloudMode = true;
				if (mPlayWindow.getPageCellNumber() == 1) {
					mIsMaxWhenPTZ = true;
				} else {
					mIsMaxWhenPTZ = false;
					mIsBecomeMaxOrMin = true;
					mPlayWindow.maximizeWindow(index);
				}
				view.setSelected(true);
				Animation animRight = AnimationUtils.loadAnimation(mActivity,
						R.anim.menu_slide_right);
				stopHideHorMenu();
				mHorCloudFunctionyout.setVisibility(View.VISIBLE);
				mHorCloudFunctionyout.startAnimation(animRight);
			}
		}
	}

	/**
	 * Opens the PTZ number popup at the bottom centre after removing the control view.
	 */
	private void onHorLocateClick() {
		removeControlView();
		mPTZView.showAtLocation(mRootView, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Needs a playing stream. Opening the color panel first leaves other panels and modes, then
	 * fetches the cell's colors through getColorState.
	 */
	private void onColorClick(View view) {
		if (!mPreviewManager.isZeroWindow()) {
			if (!mPreviewManager.isPlaying()) {
				return;
			}
			if (mCurrentMenuView == view) {
				clearPreMenuIcon();
				showSecondHomePanel();
			} else {
				clearSecondPanel(true);
				mCurrentMenuView = (ImageView) view;
				view.setSelected(true);
				getColorState();
				mMenuSecondColor.setVisibility(View.VISIBLE);
				mMenuSecondColor.startAnimation(mShowHorMenuAnimation);
			}
		}
	}

	/**
	 * Tapping the open icon only clears it; opening needs a playing stream. In both cases the
	 * manager's onRealTimeClick is called with mPrePlaybackTime.
	 */
	private void onRealTimeClick(View view) {
		if (!mPreviewManager.isZeroWindow()) {
			if (mCurrentMenuView == view) {
				resetCurrentMenuView();
			} else {
				if (!mPreviewManager.isPlaying()) {
					return;
				}
				clearSecondPanel(true);
				showSecondHomePanel();
				mCurrentMenuView = (ImageView) view;
				view.setSelected(true);
			}
			mPreviewManager.onRealTimeClick(mPrePlaybackTime);
		}
	}

	/**
	 * Needs a camera and no other dialog. The popup is 292 px high and lifted above the menu by a
	 * negative y offset. Landscape uses the play window's height as width and centres it, e.g.
	 * root width 1920 and height 1080 give xoff 420.
	 */
	private void onAlarmOutClick(View view) {
		if (mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex()) != null && !mIsOpenDialog) {
			showProgressDialog(R.string.common_msg_get_cfg, false);
			view.setSelected(true);
			DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow
					.getCamera(mPlayWindow.getSelectedWindowIndex());
			int deviceId = Integer.valueOf(camera.loginParam.deviceID);
			mAlarmPopwindow.setDeviceId(deviceId);
			int width = 0;
			int height = 292;
			int xoff = 0;
			int yoff = 0;
			if (mIsPortrait) {
				width = mPlayWindow.getWidth();
				yoff = height + mHeightScreenMenu.getHeight();
			} else {
				width = mPlayWindow.getHeight();
				xoff = (mRootView.getWidth() - width) / 2;
				yoff = height + mWidthMenu.getHeight();
			}
			mAlarmPopwindow.showPopWindow(mRootView, width, height, xoff,
					-yoff);

			stopHideHorMenu();
			mIsOpenDialog = true;
		}
	}

	/**
	 * clearSecondPanel runs before the comparison, but clearPreMenuIcon leaves mCurrentMenuView
	 * set, so a second tap on the flash icon still matches and returns to home.
	 */
	private void onFlashLightClick(View v) {
		if (mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex()) != null && !mPreviewManager.isZeroWindow()) {
			clearSecondPanel(true);
			if (mCurrentMenuView == v) {
				showSecondHomePanel();
			} else {
				showProgressDialog(R.string.common_msg_get_cfg, false);
				mCurrentMenuView = (ImageView) v;
				mCurrentMenuView.setSelected(true);
				mMenuSecondFlashlight.setVisibility(View.VISIBLE);
				DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow
						.getCamera(mPlayWindow.getSelectedWindowIndex());
				int deviceId = Integer.valueOf(camera.loginParam.deviceID);
				mFlashPopWindow.setDeviceId(deviceId);
				mFlashPopWindow.showPopWindow();
			}
		}
	}

	/**
	 * Cycles the landscape split 1, 4, 9, 16 and back to 4; leaving a single cell also resumes the
	 * maximised window, flagged so its selection callback is swallowed.
	 */
	private void onHorWindowModeClick(View view) {
		exitCloudMode(false);
		exitFishEyeMode(false);
		int pageNum = mPlayWindow.getPageCellNumber();
		switch (pageNum) {
		case 1:
			mPlayWindow.setSplitMode(4);
			mIsBecomeMaxOrMin = true;
			mPlayWindow.resumeWindow(mPlayWindow.getSelectedWindowIndex());
			mMenuHorWindowMode
					.setImageResource(R.drawable.horizontal_liveperview_4window_s);
			break;
		case 4:
			mPlayWindow.setSplitMode(9);
			mMenuHorWindowMode
					.setImageResource(R.drawable.horizontal_liveperview_9window_s);
			break;
		case 9:
			mPlayWindow.setSplitMode(16);
			mMenuHorWindowMode
					.setImageResource(R.drawable.horizontal_liveperview_16window_s);
			break;
		case 16:
			mPlayWindow.setSplitMode(4);
			mMenuHorWindowMode
					.setImageResource(R.drawable.horizontal_liveperview_4window_s);
			break;
		}
		resetHideHorMenu();
	}

	private void onFavoriteClick() {
		mMenuSecondFavorite.showAtLocation(mPlayWindow, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Opens the new-group dialog with the cell's channel id as request 5; mIsOpenDialog blocks a
	 * second one until the result arrives.
	 */
	private void onAddGroupClick() {
		DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());
		if (camera != null) {
			Channel channel = mPreviewManager.cameraToChannel(camera);
			if (channel != null && !mIsOpenDialog) {
				Intent i = new Intent();
				i.putExtra("type", DialogActivity.TYPE_NEW_GROUP);
				i.putExtra("channel_id", channel.getId());
				i.setClass(mActivity, DialogActivity.class);
				startActivityForResult(i, 5);
				mIsOpenDialog = true;
			}
		}
	}

	/**
	 * Types other than 2 and 3 leave both rows as they were.
	 */
	private void onChangeStreamSeleted(int streamType) {
		if (streamType == 2) {
			streamHD.setSelected(true);
			streamSD.setSelected(false);
		} else if (streamType == 3) {
			streamHD.setSelected(false);
			streamSD.setSelected(true);
		}
	}

	/**
	 * Each tap builds a new FreamSettingView over the shared popup content and fetches the
	 * encoding for the cell's device and channel. The dismiss listener drops that view's callback
	 * so a closed popup raises no further toasts.
	 */
	class GetStreamCnfigListener implements OnClickListener {
		private int subType;

		public GetStreamCnfigListener(int type) {
			subType = type;
		}

		@Override
		public void onClick(View v) {
			if (mPlayWindow.isStreamPlayed(mPlayWindow.getSelectedWindowIndex())) {
				View contentView = mStreamSettingView.getContentView();
				DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow
						.getCamera(mPlayWindow.getSelectedWindowIndex());
				int deviceId = Integer.valueOf(camera.getLoginParam().deviceID);
				int channelNum = camera.getChannel();
				Device device = DeviceManager.instance().getDeviceByID(deviceId);
				if (device != null && channelNum >= 0) {
					final FreamSettingView freamSettingView = new FreamSettingView(
							mActivity, device, channelNum, subType, contentView);
					freamSettingView.setCallback(new FreamSettingView.FrameSettingCallback() {
						@Override
						public void onSetConfigResult(int result) {
							if (result == 0) {
								showToast(R.string.common_msg_save_cfg_success);
							} else {
								showToast(R.string.common_msg_save_cfg_failed);
							}
						}

						@Override
						public void onGetConfigResult(int result) {
							showToast(R.string.common_msg_get_cfg_failed);
						}
					});
					freamSettingView.getEncodeInfo();
					mStreamSettingView.showAtLocation(mPlayWindow,
							Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
					mStreamSettingView.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss() {
							freamSettingView.setCallback(null);
						}
					});
				}
			}
		}
	}

	/**
	 * Switching stream while recording asks first: confirm stops the recording and then switches,
	 * cancel keeps both.
	 */
	class ChangeStreamRateListener implements OnClickListener {
		private int subType;

		public ChangeStreamRateListener(int subType) {
			this.subType = subType;
		}

		@Override
		public void onClick(final View v) {
			final int index = mPlayWindow.getSelectedWindowIndex();
			if (mPreviewManager.isPlaying()) {
				if (mPreviewManager.isRecording()) {
					// 切换码流前需先停止录像
					new AlertDialog.Builder(mActivity)
							.setMessage(R.string.preview_recoding)
							.setTitle(R.string.common_msg_title)
							.setCancelable(false)
							.setPositiveButton(R.string.common_confirm,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int id) {
											mActivity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													mPreviewManager.stopRecord(index, LivePreviewManager.TOOLBAR_RECORD_INDEX);
													changeStreamType(index, subType, v);
												}
											});
										}
									})
							.setNegativeButton(R.string.common_cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int id) {
											dialog.dismiss();
										}
									}).show();
				} else {
					changeStreamType(index, subType, v);
				}
			}
		}
	}

	/**
	 * Adjusts one field of the cell's cached color by 10 and writes it back, showing a progress
	 * dialog that onSetColorConfig closes. COLOR_RESET returns before the write.
	 */
	private class ColorClickListener implements OnClickListener {
		int controlType;
		boolean add;

		public ColorClickListener(int controlType, boolean add) {
			this.controlType = controlType;
			this.add = add;
		}

		@Override
		public void onClick(View v) {
			int index = mPlayWindow.getSelectedWindowIndex();
			if (mColors[index] != null && mPlayWindow.isStreamPlayed(index)) {
				showProgressDialog(R.string.common_msg_wait, false);
				AV_CFG_VideoColor videoColor = mColors[index].getVideoColor();
				switch (controlType) {
				case COLOR_BRIGHTNESS:
					videoColor.nBrightness = getProgress(videoColor.nBrightness, add);
					break;
				case COLOR_CONTRAST:
					videoColor.nContrast = getProgress(videoColor.nContrast, add);
					break;
				case COLOR_CHROMA:
					videoColor.nHue = getProgress(videoColor.nHue, add);
					break;
				case COLOR_SATURATION:
					videoColor.nSaturation = getProgress(videoColor.nSaturation, add);
					break;
				case COLOR_RESET:
					mColors[index].resert();
					return;
				default:
					break;
				}
				mColors[index].setColorConfig();
			}
		}
	}

	/**
	 * Attaches the shared control view bottom-right over the play area once, lifted by TEXTHEIGHT
	 * in portrait or by the landscape menu's height, then rebinds plus and minus to this color
	 * type with its icons.
	 */
	private class ShowColorControlListener implements OnClickListener {
		private View colorContralView;
		private RelativeLayout.LayoutParams params;
		private ImageView child_plus;
		private ImageView child_minus;
		private int controlType;
		private int upResource;
		private int downResource;

		public ShowColorControlListener(View view, int controlType) {
			colorContralView = view;
			this.controlType = controlType;
			child_plus = (ImageView) colorContralView
					.findViewById(R.id.child_plus);
			child_minus = (ImageView) colorContralView
					.findViewById(R.id.child_minus);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			colorContralView.bringToFront();
			switch (controlType) {
			case COLOR_BRIGHTNESS:
				upResource = R.drawable.contrast_brightness_big;
				downResource = R.drawable.contrast_brightness_reduce;
				break;
			case COLOR_CONTRAST:
				upResource = R.drawable.contrast_contrast_big;
				downResource = R.drawable.contrast_contrast_reduce;
				break;
			case COLOR_CHROMA:
				upResource = R.drawable.contrast_chroma_big;
				downResource = R.drawable.contrast_chroma_reduce;
				break;
			case COLOR_SATURATION:
				upResource = R.drawable.contrast_saturation_big;
				downResource = R.drawable.contrast_saturation_reduce;
				break;
			}
		}

		@Override
		public void onClick(View v) {
			if (!(Boolean) colorContralView.getTag()) {
				int padding = getResources().getDimensionPixelOffset(
						R.dimen.control_view_padding);
				if (mIsPortrait) {
					int bottomMargin = padding + LivePreviewManager.TEXTHEIGHT;

					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					params.setMargins(params.leftMargin, params.topMargin,
							padding, bottomMargin);
				} else {
					int bottomMargin = padding + mWidthMenu.getHeight();

					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					params.setMargins(params.leftMargin, params.topMargin,
							padding, bottomMargin);
				}
				((RelativeLayout) mPlayWindow.getParent()).addView(colorContralView, params);
				colorContralView.setTag(true);
			}
			// The pair is shared with PTZ, whose touch listeners would take the taps.
			child_plus.setOnTouchListener(null);
			child_minus.setOnTouchListener(null);
			child_plus.setOnClickListener(new ColorClickListener(controlType,
					true));
			child_plus.setBackgroundResource(upResource);
			child_minus.setOnClickListener(new ColorClickListener(controlType,
					false));
			child_minus.setBackgroundResource(downResource);
		}
	}

	/**
	 * Shares the control view with the color controls and binds plus and minus to a pair of
	 * command codes: 4 and 5 for zoom, 6 and 7 for focus, 8 and 9 for aperture. The touch
	 * listeners replace any earlier pair on each tap.
	 */
	private class ShowCloudControlListener implements OnClickListener {
		private View cloudContralView;
		private RelativeLayout.LayoutParams params;
		private ImageView plus;
		private ImageView minus;
		private int upType;
		private int downType;
		private int upResource;
		private int downResource;

		public ShowCloudControlListener(View view, int controlType) {
			cloudContralView = view;
			plus = (ImageView) cloudContralView.findViewById(R.id.child_plus);
			minus = (ImageView) cloudContralView.findViewById(R.id.child_minus);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			cloudContralView.bringToFront();
			switch (controlType) {
			case PTZ_ZOOM:
				upType = 4;
				downType = 5;
				upResource = R.drawable.ptz_enlarge_big;
				downResource = R.drawable.ptz_enlarge_narrow;

				break;
			case PTZ_FOCUS:
				upType = 6;
				downType = 7;
				upResource = R.drawable.ptz_focus_big;
				downResource = R.drawable.ptz_focus_narrow;
				break;
			case PTZ_APERTURE:
				upType = 8;
				downType = 9;
				upResource = R.drawable.ptz_aperture_big;
				downResource = R.drawable.ptz_aperture_narrow;
				break;
			}
		}

		@Override
		public void onClick(View v) {
			if (!(Boolean) cloudContralView.getTag()) {
				int padding = getResources().getDimensionPixelOffset(
						R.dimen.control_view_padding);
				if (mIsPortrait) {
					int bottomMargin = padding + LivePreviewManager.TEXTHEIGHT;
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					params.setMargins(params.leftMargin, params.topMargin,
							padding, bottomMargin);
				} else {
					int bottomMargin = padding + mWidthMenu.getHeight();
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					params.setMargins(params.leftMargin, params.topMargin,
							padding, bottomMargin);
				}
				((RelativeLayout) mPlayWindow.getParent()).addView(cloudContralView, params);
				cloudContralView.setTag(true);
			}
			plus.setOnTouchListener(new CloudClickListener(upType));
			plus.setBackgroundResource(upResource);
			minus.setOnTouchListener(new CloudClickListener(downType));
			minus.setBackgroundResource(downResource);
		}
	}

	/**
	 * Fast double taps are dropped, and each accepted tap restarts the landscape countdown.
	 * Capture and record run only after write-storage permission is granted and talk only after
	 * audio permission; denial or close does nothing.
	 */
	@Override
	public void onClick(final View view) {
		if (!UIUtility.isFastDoubleClick()) {
			int id = view.getId();
			resetHideHorMenu();
			switch (id) {
				case com.zxing.captureview.R.id.add:
					onAddGroupClick();
					break;
				case R.id.menu_capture:
				case R.id.menu_hor_capture:
					HiPermission.create(getActivity()).msg(getString(R.string.permission_write_msg))
							.title(getString(R.string.permission_wirte_title))
							.checkSinglePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
									new PermissionCallback() {
										@Override
										public void onClose() {

										}

										@Override
										public void onFinish() {

										}

										@Override
										public void onDeny(String permission, int position) {

										}

										@Override
										public void onGuarantee(String permission, int position) {
											mPreviewManager.capture(mCaptureMode, mPlayWindow.getSelectedWindowIndex());

										}
									});
					break;
				case R.id.menu_unlock:
					onUnlockClick();
					break;
				case R.id.home_four_windows:
					setSplitMode(4);
					break;
				case R.id.home_nine_windows:
					setSplitMode(9);
					break;
				case R.id.home_sixteen_windows:
					setSplitMode(16);
					break;
				case R.id.home_memory_switch:
					mPreviewManager.onMemorySwitchClick();
					break;
				case R.id.home_favorite:
				case R.id.menu_hor_favorite:
					onFavoriteClick();
					break;
				case R.id.menu_record:
				case R.id.menu_hor_record:
					HiPermission.create(getActivity()).msg(getString(R.string.permission_write_msg))
							.title(getString(R.string.permission_wirte_title))
							.checkSinglePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
									new PermissionCallback() {
										@Override
										public void onClose() {

										}

										@Override
										public void onFinish() {

										}

										@Override
										public void onDeny(String permission, int position) {

										}

										@Override
										public void onGuarantee(String permission, int position) {
											onRecordClick();

										}
									});
					break;
				case R.id.menu_playback:
					onRealTimeClick(view);
					break;
				case R.id.menu_talk:
				case R.id.menu_hor_talk:
					HiPermission.create(getActivity()).checkSinglePermission(Manifest.permission.RECORD_AUDIO,
							new PermissionCallback() {
								@Override
								public void onClose() {

								}

								@Override
								public void onFinish() {

								}

								@Override
								public void onDeny(String permission, int position) {

								}

								@Override
								public void onGuarantee(String permission, int position) {
									onTalkClick(view);
								}
							});
					break;
				case R.id.menu_cloud:
					onPorCloudClick(view);
					break;
				case R.id.menu_fisheye:
				case R.id.menu_hor_fisheye:
					onFishEyeClick(view);
					break;
				case R.id.menu_stream:
					onStreamClick(view);
					break;
				case R.id.menu_alarm:
				case R.id.menu_hor_alarm:
					onAlarmOutClick(view);
					break;
				case R.id.menu_sound:
				case R.id.menu_hor_sound:
					onAudioClick();
					break;
				case R.id.menu_flash:
					onFlashLightClick(view);
					break;
				case R.id.menu_color:
					onColorClick(view);
					break;
				case R.id.menu_hor_window_mode:
					onHorWindowModeClick(view);
					break;
				case R.id.menu_hor_cloud:
					onHorCloudClick(view);
					break;
				case R.id.menu_hor_ptz_locate:
					onHorLocateClick();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Opens the list in singleopen mode; a RESULT_OK answer plays the choice into the selected
	 * window.
	 */
	@Override
	public void onOpenDeviceList(int winIndex) {
		openDeviceList("singleopen");
	}

	@Override
	public void onReflash(int winIndex) {
		mPlayWindow.playAsync(winIndex);
	}

	/**
	 * index may belong to a playback player at or above BASE_BROTHER_INDEX; getRealIndex gives its
	 * window. Type 1 work runs on the UI thread: a talk on that window stops, playback returns to
	 * live, and the zoom button flash stops. Then code 1 with type 0 posts success, one playback
	 * code retries once, others post errors.
	 */
	@Override
	public void onPlayerResult(final int index, int code, int type) {
		Log.e("","onPlayerResult");
		final int winIndex = mPreviewManager.getRealIndex(index);
		int curIndex = mPlayWindow.getSelectedWindowIndex();
		if (type == 1) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mTalkIndex == winIndex) {
						stopTalk(true);
					}
					if (index >= LivePreviewManager.BASE_BROTHER_INDEX && mPreviewManager.isPlayback()) {
						mPreviewManager.stopPlaybackAndStartPreView(winIndex, false);
						mPlayWindow.switchPlayer(winIndex, false);
					}
					mPlayWindow.stopToolbarBtnFlash(winIndex, LivePreviewManager.TOOLBAR_EPTZ_INDEX, FlashMode.Normal);
				}

			});

		}
		DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow.getCamera(winIndex);
		if (camera == null) {
			String error = ErrorHelper.getError(code, getActivity());
			postHandle(winIndex, error, 103);
		} else {
			int deviceId = Integer.valueOf(camera.loginParam.deviceID);
			Channel channel = mPreviewManager.cameraToChannel(camera);
			Device device = DeviceManager.instance().getDeviceByID(deviceId);
			if (channel == null || device == null) {
				String error = getString(R.string.push_chn_not_exist);

				postHandle(winIndex, error, 103);
			} else {
				String deviceName = device.getDeviceName();
				String channelNme = channel.getName();
				String textName = deviceName + "-" + channelNme;
				// 索引不小于10000的为回放播放器
				if (index >= LivePreviewManager.BASE_BROTHER_INDEX) {
					// Playback success also marks the cell as in playback and moves audio to it
					// when it is selected.
					if (code == 1) {
						if (type == 0) {
							mPreviewManager.getPreviewWinCell(winIndex).setPlayBack(true);
							if (curIndex == winIndex) {
								mPreviewManager.openAudio(winIndex);
							}
							postHandle(winIndex, textName, PLAYBACK_SUCCUSS);
							Log.e("","playerResult  (code == Err.OK)");
						}
					} else if (code == -2147483624
							&& !mIsSecPlaybackReq) {
						// 切换码流后重新请求一次回放
						mIsSecPlaybackReq = true;
						// The retry flips the stream type, 1 becoming 2 and any other value
						// becoming 1, re-attaches the playback camera, then replays on the UI
						// thread.
						DirectPBCamera broCamera = (DirectPBCamera) mPlayWindow.getCamera(winIndex);
						broCamera.setStreamType(broCamera.getStreamType() == 1 ? 2
								: 1);
						mPlayWindow.switchPlayer(winIndex, false);
						mPlayWindow.addBrotherCamera(winIndex,
								LivePreviewManager.BASE_BROTHER_INDEX,
								broCamera);
						mPlayWindow.switchPlayer(winIndex, false);

						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mPlayWindow.playAsync(winIndex);
							}
						});
					} else {
						String error = ErrorHelper.getError(code, getActivity());
						postHandle(winIndex, error, textName, PLAYBACK_FAIL);
					}
				} else {
					Log.e("","playerResult  index < LivePreviewManager.BASE_BROTHER_INDEX");
					// For live players only code 1 with type 0 posts success; code 1 with another
					// type posts nothing.
					if (code == 1) {
						if (type == 0) {
							if (curIndex == winIndex) {
								mPreviewManager.openAudio(winIndex);
							}
							postHandle(winIndex, textName, 102);
						}
					} else {
						String error = ErrorHelper.getError(code, getActivity())
								+ " - " + textName;
						postHandle(winIndex, error, 103);
					}
				}
			}
		}
	}

	/**
	 * Toasts only failures; a successful snapshot shows no message here.
	 */
	@Override
	public void onSnapResult(boolean result, int resId) {
		if (!result) {
			showToast(resId);
		}
	}

	@Override
	public void onRecordResult(int winIndex, boolean result, int resId) {
		if (!result) {
			showToast(resId);
		}
	}

	/**
	 * Shows the delete strip over the top of the play window, offset up by the window height,
	 * except in PTZ, fisheye or push mode.
	 */
	@Override
	public void onMoveWindowBegin(int winIndex) {
		if (!mIsCloudMode && !mIsFishMode && !mIsPushEvent) {
			mDeleteWindow.showAsDropDown(mPlayWindow, 0,
					-mPlayWindow.getHeight());
		}
	}

	/**
	 * Returns false when the drag ended off the strip, dismissing it. A drop on the strip stops
	 * that window's talk, closes and saves, returns it from playback, closes open panels and
	 * rechecks unlock.
	 */
	@Override
	public boolean onMoveWindowEnd(int winIndex, float x, float y) {
		boolean result = true;
		LogHelper.d(TAG, "onMoveWindowEnd:" + winIndex,
				null);
		if (!getActivity().isFinishing()) {
			if (mDeleteWindow == null
					|| mDeleteWindow.getContentView().isSelected() == false) {
				dismissPopWindow(mDeleteWindow);
				result = false;
			} else {
				if (mTalkIndex == winIndex) {
					stopTalk(true);
				}
				mPreviewManager.closeWindow(winIndex, "");
				mPreviewManager.saveAllPlayer(false);
				dismissPopWindow(mDeleteWindow);

				if (mPreviewManager.isPlayback()
						&& mPreviewManager.getPlaybackIndex() == winIndex) {
					mPreviewManager.stopPlaybackAndStartPreView(winIndex, false);
				}
				if (mCurrentMenuView != null) {
					clearPreMenuIcon();
					showSecondHomePanel();
				}
				checkUnlockAbility(winIndex);
			}
		}

		return result;
	}

	/**
	 * Selects the strip while the drag is at or above the window top plus the strip height, e.g.
	 * top 200 and strip 120 select for y up to 320.
	 */
	@Override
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

	@Override
	public void onWindowSelected(int nWinIndex) {
		LogHelper.d(TAG, "onWindowSelected:" + nWinIndex,
				null);
	}

	/**
	 * The first change after a programmatic maximise or resume is swallowed. Tapping the same
	 * window toggles the landscape menu; a new window restarts the countdown, updates playback
	 * menus, closes panels, moves audio and rechecks unlock.
	 */
	@Override
	public void onSelectWinIndexChange(int newWinIndex, int oldWinIndex) {
		LogHelper.d(TAG,
				"onSelectWinIndexChange:newWinIndex:" + newWinIndex
						+ ",oldWinIndex:" + oldWinIndex, null);
		mCurrentIndex = newWinIndex;
		if (mIsBecomeMaxOrMin) {
			mIsBecomeMaxOrMin = false;
			return;
		}
		if (newWinIndex == oldWinIndex) {
			showOrHideHorMenu();
		} else {
			if (!mIsPortrait && mWidthScreenMenu.getVisibility() == View.VISIBLE) {
				resetHideHorMenu();
			}
			changleMenuState(mPreviewManager.isPlayback(), newWinIndex);
			if (mCurrentMenuView != null) {
				clearPreMenuIcon();
				showSecondHomePanel();
			}
			mPreviewManager.openAudio(newWinIndex);
			checkUnlockAbility(newWinIndex);
		}

	}

	/**
	 * Mirrors the audio state in the portrait sound image and the landscape sound icon.
	 */
	@Override
	public void onAudioChange(boolean enable) {
		if (enable) {
			mMenuSound.setImageResource(R.drawable.menu_first_soundon);
			mMenuHorSound.setSelected(true);
		} else {
			mMenuSound.setImageResource(R.drawable.menu_first_soundoff);
			mMenuHorSound.setSelected(false);
		}
	}

	@Override
	public void onQueryReordFaild(int winIndex, int errorCode) {

	}

	@Override
	public void onPlayStatusChanged(int winIndex, int playStatus) {

	}

	@Override
	public void onPlaySpeedChanged(int winIndex, float speed) {

	}

	@Override
	public void onClearTimeBar(int winIndex) {

	}

	@Override
	public void onPlayerTime(int winIndex, Time time) {

	}

	/**
	 * Refreshes the new page's overlays and the page tips.
	 */
	@Override
	public void onPageChange(int newPage, int prePage, int type) {
		LogHelper.d("changepage",
				"onpaggeChange\ufffd\ufffd newPage\ufffd\ufffd" + newPage + " ,  oldPage:"
						+ prePage, null);
		initWindowComponent(mPlayWindow.getPageCellNumber(), newPage);
		setPageTips();
	}

	/**
	 * Maps the player index to its window and posts the device-channel name, or a failure when the
	 * channel or device is unknown; an empty cell posts nothing.
	 */
	@Override
	public void onStreamPlayed(int winIndex) {
		int realIndex = mPreviewManager.getRealIndex(winIndex);
		DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow.getCamera(realIndex);
		if (camera != null) {
			int deviceId = Integer.valueOf(camera.loginParam.deviceID);
			Channel channel = mPreviewManager.cameraToChannel(camera);
			Device device = DeviceManager.instance().getDeviceByID(deviceId);
			if (channel != null && device != null) {
				String deviceName = device.getDeviceName();
				String channelNme = channel.getName();
				String textName = deviceName + "-" + channelNme;
				postHandle(realIndex, textName, STREAM_PLAYED);
			} else {
				postHandle(realIndex,
						getString(R.string.push_chn_not_exist), 103);
			}
		}
	}

	/**
	 * Error 0 gives the finish message and any other the storage-full one; both go through message
	 * 106.
	 */
	@Override
	public void onRecordStop(int winIndex, int error) {
		int realIndex = mPreviewManager.getRealIndex(winIndex);

		String msg;
		getString(R.string.pb_record_finish);

		if (error == 0) {
			msg = getString(R.string.pb_record_finish);
		} else {
			msg = getString(R.string.common_msg_sdcard_full);
		}
		postHandle(realIndex, msg, 106);
	}

	/**
	 * Shows the progress icon on the cell while its stream starts.
	 */
	@Override
	public void onStreamStartRequest(int winIndex) {
		LogHelper.d(TAG, "onStreamStartRequest:" + winIndex,
				null);
		mPreviewManager.setIconMode(PlayWindowControl.WIN_STATES.PROGRESS,
				winIndex, null);
	}

	/**
	 * Applies the menu state and closes the progress dialog on the UI thread.
	 */
	@Override
	public void onChangeMenuState(final boolean isPlayBack, final int winIndex) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				changleMenuState(isPlayBack, winIndex);
				hindProgressDialog();
			}
		});
	}

	/**
	 * A swipe flashes the PTZ direction on the cell and starts moving; onSlippingEnd stops the
	 * same direction.
	 */
	@Override
	public void onSlippingBegin(IWindowListener.Direction em) {
		int index = mPlayWindow.getSelectedWindowIndex();
		mPlayWindow.notifyPTZEvent(index, em);
		controlPTZ(em, false);
	}

	@Override
	public void onSlippingEnd(IWindowListener.Direction em) {
		controlPTZ(em, true);
	}

	@Override
	public void onPTZZoomBegin(int winIndex) {

	}

	/**
	 * Each zoom type maps to one command code sent once at gesture end; other zoom types send
	 * nothing.
	 */
	@Override
	public void onPTZZoomEnd(int winIndex, ZoomType zoomType) {
		if (zoomType == ZoomType.ZOOM_IN) {
			mPreviewManager.onPTZControl(winIndex, 5, (byte) 0,
					(byte) mPTZStep);
		} else if (zoomType == ZoomType.ZOOM_OUT) {
			mPreviewManager.onPTZControl(winIndex, 4, (byte) 0,
					(byte) mPTZStep);
		}
	}

	/**
	 * Resets talk, modes and icons to their closed state, returns playback to live, and rechecks
	 * the page tips and unlock for the selected window.
	 */
	@Override
	public void onCloseAll() {
		stopTalk(true);
		resetCurrentMenuView();
		exitCloudMode(true);
		exitFishEyeMode(true);
		mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
		mMenuHorTalk.setSelected(false);
		mMemorySwitch.setImageResource(R.drawable.menu_home_openall);
		mPreviewManager.stopPlaybackAndStartPreView(mPreviewManager.getPlaybackIndex(), false);
		setPageTips();
		checkUnlockAbility(mPlayWindow.getSelectedWindowIndex());
	}

	/**
	 * Posted to the main thread. One cell is reached by maximising window 0, flagged so its
	 * selection callback is swallowed; other splits go through setSplitMode.
	 */
	@Override
	public void onChangeSplit(final int split) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (split == 1) {
					mIsBecomeMaxOrMin = true;
					mPlayWindow.maximizeWindow(0);
				} else {
					setSplitMode(split);
				}
			}
		});

	}

	/**
	 * Shows the close-all icon on the memory switch, saves the players and refreshes the tips.
	 */
	@Override
	public void onOpenEvent() {
		mMemorySwitch.setImageResource(R.drawable.menu_home_closeall);
		mPreviewManager.saveAllPlayer(false);
		setPageTips();
	}

	/**
	 * mIsBecomeMaxOrMin is set in both branches. A zoomed cell, scale above 1, resets zoom and
	 * consumes the tap; otherwise type 1 leaves PTZ or fisheye mode and false lets PlayWindow
	 * handle the double tap.
	 */
	@Override
	public boolean onWindowDBClick(int nWinIndex, int nType) {
		LogHelper.d(TAG, "onWindowDBClick:" + nWinIndex
				+ ",type:" + nType, null);
		boolean consumed = true;
		mIsBecomeMaxOrMin = true;
		if (mPlayWindow.getScale(nWinIndex) > 1.0f) {
			mPlayWindow.setIdentity(nWinIndex);
			mPlayWindow.stopToolbarBtnFlash(nWinIndex, LivePreviewManager.TOOLBAR_EPTZ_INDEX, FlashMode.Normal);
		} else {
			if (nType == 1 && (mIsCloudMode || mIsFishMode)) {
				clearSecondPanel(false);
				showSecondHomePanel();
			}
			setPageTips();
			consumed = false;
		}
		return consumed;
	}

	/**
	 * Saves the players and refreshes the tips after the window size change.
	 */
	@Override
	public void onMaximineWindowSize(int nWinIndex, int nPrePage,
									 int nPrePageCellNumber) {
		mPreviewManager.saveAllPlayer(true);
		setPageTips();
	}

	@Override
	public void onResumeWindowSize(int nWinIndex, int nCurPage,
								   int nCurPageCellNumber) {
		mPreviewManager.saveAllPlayer(true);
		setPageTips();
	}

	@Override
	public void onSwapCell(int moveWinIndex, int desWinIndex) {
		LogHelper.d(TAG, "moveWinIndex:" + moveWinIndex
				+ ",desWinIndex:" + desWinIndex, null);
		mPreviewManager.saveAllPlayer(true);
	}

	/**
	 * Returns true in PTZ, fisheye or push mode, the same modes in which onMoveWindowBegin shows
	 * no delete strip.
	 */
	@Override
	public boolean onWindowLongPressBegin(int winIndex, Direction dir) {
		return mIsCloudMode || mIsFishMode || mIsPushEvent;
	}

	/**
	 * Refreshes overlays and page tips after a split change.
	 */
	@Override
	public void onSplitNumber(int nCurCellNumber, int nCurPage,
			int nPreCellNumber, int nPrePage) {
		initWindowComponent(nCurCellNumber, nCurPage);
		setPageTips();
	}

	/**
	 * On the UI thread: closes panels and popups, stops a talk with the same device, then
	 * disconnects the device through the manager and logs it out.
	 */
	@Override
	public void onDisConnect(String devIp, int devPort, final int deviceId) {
		LogHelper.d(TAG, "" + devIp, null);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mCurrentMenuView != null) {
					clearPreMenuIcon();
					showSecondHomePanel();
				}
				dismissAllPop();
				if (mIsTalking && mTalkDeviceId == deviceId) {
					stopTalk(true);
				}
				mPreviewManager.disconnect(deviceId, mActivity);
				LoginModule.instance().logOut(deviceId);
			}
		});

	}

	/**
	 * Forwards the code as the message what, so the manager's codes meet the handler's cases
	 * directly.
	 */
	@Override
	public void onError(int code, Bundle bundle) {
		postHandle(code, bundle);
	}

	/**
	 * Ends an automatic talk stop without disconnecting, showing a wait dialog until
	 * onStopTalkResult.
	 */
	@Override
	public void onAutoTalkStop(long loginHandle) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mIsTalking) {
					showProgressDialog(
							R.string.common_msg_wait, false);
					stopTalk(false);
				}
			}
		});
	}

	/**
	 * Stops the talk and reports failure one second later, posted on mHandler.
	 */
	@Override
	public void onAutoTalkFalid(long loginHandle) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stopTalk(false);
				showToast(R.string.preview_talk_failed);
			}
		}, 1000);

	}

	/**
	 * Ignored when not visible. Success with index -1 is a device-wide talk that stops the
	 * previous cell's flash; otherwise the cell is marked talking and flashes. Failure resets
	 * state and shows a login or talk error.
	 */
	@Override
	public void onStartTalkResult(int result, int index, int deviceId,
			TalkOutParam outParam) {
		if (isVisible()) {
			LogHelper.d("door", "onStartTalkResult:" + result, null);
			hindProgressDialog();

			if (result == 0) {
				mIsTalking = true;
				mMenuTalk.setImageResource(R.drawable.menu_first_talkon);
				mMenuHorTalk.setSelected(true);
				if (index == -1) {
					if (mTalkIndex != -1) {
						mPlayWindow.stopToolbarBtnFlash(mTalkIndex, LivePreviewManager.TOOLBAR_TALK_INDEX,
								FlashMode.Normal);
					}
				} else {
					PreviewWinCell previewWinCell = mPreviewManager
							.getPreviewWinCell(index);
					previewWinCell.setTalking(true);

					mPlayWindow.startToolbarBtnFlash(index, LivePreviewManager.TOOLBAR_TALK_INDEX, FlashMode.Normal);
				}

				mTalkIndex = index;
				mTalkDeviceId = deviceId;
			} else {
				mIsTalking = false;
				mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
				mMenuHorTalk.setSelected(false);

				if (mTalkIndex != -1) {
					mPlayWindow.stopToolbarBtnFlash(mTalkIndex, LivePreviewManager.TOOLBAR_TALK_INDEX,
							FlashMode.Normal);
				}
				if (result == TalkModule.RESULT_LOGIN_ERROR) {
					showToast(ErrorHelper.getError(outParam.errorCode,
							mActivity));
				} else {
					showToast(ErrorHelper.getTalkError(outParam.errorCode,
							mActivity));
				}

				mTalkIndex = -1;
				mTalkDeviceId = -1;
			}
		}
	}

	/**
	 * Failure leaves the talk state unchanged. Success clears the flashing cell and ids and, if
	 * sound was pressed mid-talk, turns audio on.
	 */
	@Override
	public void onStopTalkResult(int result) {
		if (isVisible()) {
			LogHelper.d("door", "onStopTalkResult:" + result, null);
			hindProgressDialog();
			if (result == 0) {
				mIsTalking = false;
				mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
				mMenuHorTalk.setSelected(false);

				if (mTalkIndex != -1) {
					PreviewWinCell previewWinCell = mPreviewManager
							.getPreviewWinCell(mTalkIndex);
					previewWinCell.setTalking(false);
					mPlayWindow.stopToolbarBtnFlash(mTalkIndex, LivePreviewManager.TOOLBAR_TALK_INDEX,
							FlashMode.Normal);
				}
				mTalkIndex = -1;
				mTalkDeviceId = -1;
				if (mIsOpenAudio) {
					mPreviewManager.switchAudio(mPlayWindow
							.getSelectedWindowIndex());
					mIsOpenAudio = false;
				}
			}
		}
	}

	/**
	 * Closes the fetch dialog and reports failure through a fixed error code.
	 */
	@Override
	public void onGetColorConfig(int result) {
		hindProgressDialog();
		if(result != 0){
			showToast(ErrorHelper.getError(20003, mActivity));
		}
	}

	@Override
	public void onSetColorConfig(int result) {
		hindProgressDialog();
		if(result != 0){
			showToast(ErrorHelper.getError(20004, mActivity));
		}
	}

	/**
	 * Same teardown as onDestroy without the lifecycle calls, run when the main activity exits.
	 */
	@Override
	public void onExit() {
		clearAllListeners();
		mPreviewManager.stopAudio();
		mPreviewManager.saveAndcloseAll();
		mPreviewManager.unInit();
		mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		instance = null;
		System.gc();
	}

	/**
	 * Call states 1 and 7 end the talk on the UI thread without disconnecting.
	 */
	@Override
	public void invoke(long callStateHandle, NET_VTP_CALL_STATE_INFO stateInfo) {
		LogHelper.d("door", "VTO\ufffd\ufffd\ufffd\ufffd\ufffd\u04b6\ufffd,emCallState:" + stateInfo.emCallState, null);
		if (stateInfo.emCallState == 1 || stateInfo.emCallState == 7) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					showProgressDialog(
							R.string.common_msg_wait, false);
					stopTalk(false);
				}
			});

		}
	}

	/**
	 * An empty group is ignored; otherwise talk and panels close before the group's channels play.
	 */
	@Override
	public void onPlayGroup(Group group) {
		if (group.getChannelIds().size() > 0) {
			if (mIsTalking) {
				showProgressDialog(R.string.common_msg_wait, false);
				stopTalk(true);
			}
			if (mCurrentMenuView != null) {
				clearSecondPanel(true);
				showSecondHomePanel();
			}
			mPreviewManager.playChannels(group.getChannelIds());
		}
	}

	/**
	 * Menu states applied by enableMenuByMode.
	 */
	private enum MenuMode {
		NORMAL, PLAYBACK_WINDOW, PLAYBACK_OTHER_WINDOW, PUSH_WINDOW,
	}
}
