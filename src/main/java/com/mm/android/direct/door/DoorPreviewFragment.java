/*
 * Shows live video from one door-station device in a play window and lets the user talk to the
 * station, mute outgoing sound, switch stream quality, take snapshots, record, unlock the door,
 * and pick or add devices. Taps on the portrait and landscape panels go through the handler
 * methods here into a DoorPreviewManager, which reports back through the DoorPreviewCallback
 * methods. Talk results arrive through TalkModule callbacks, and lost connections arrive through
 * the login-state listener. Talk state lives in mTalking, mTalkDeviceID, mIsVTOPushEvent and
 * mCallID. Views are built in onCreateView before onViewCreated reads the launch arguments, and
 * onDestroy detaches both listeners and releases the manager.
 */
package com.mm.android.direct.door;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.Api.DirectBaseCamera;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.door.eventmassage.DoorMessageBean;
import com.mm.android.direct.door.eventmassage.DoorMessageManager;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.buss.login.ILoginStateChangeListener;
import com.mm.buss.login.LoginModule;
import com.mm.buss.talk.TalkModule;
import com.mm.buss.talk.TalkOutParam;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

public class DoorPreviewFragment extends BaseFragment implements ILoginStateChangeListener, DoorPreviewCallback, TalkModule.TalkCallBack, DoorActivity.OnKeyDownListener
{


    /**
     * True while the current or next talk answers a pushed call. It is cleared when a talk fails
     * to start or stops.
     */
    boolean mIsVTOPushEvent = false;

    /**
     * Orientation as last reported to onConfigurationChanged, starting as portrait. It selects
     * which panel set layoutUI shows and whether the device list reopens in edit mode.
     */
    boolean mIsPortrait = true;

    /**
     * Created in onCreate and bound to the root view in onCreateView. Every playback, talk,
     * record, snapshot and unlock request from this fragment goes through it.
     */
    private DoorPreviewManager mPreviewMananger;

    /**
     * Assigned only inside the UI-thread runnable posted by setTalkState, so a read made straight
     * after calling setTalkState from another thread can still see the old value.
     */
    boolean mTalking = false;

    /**
     * Whether the landscape menu and control panels are visible. onClickWindow uses it to toggle
     * them, and layoutUI resets it on each orientation change.
     */
    boolean mIsFloatPanelShow = true;

    /**
     * Tracks the title hint bar that shows the playing device's name and its close icon.
     */
    boolean mIsTitleHintShow = true;

    /**
     * Message code handled by mHandler to open the device-type popup.
     */
    private static final int SHOW_DEVTYPE_POP = 1;

    /**
     * Message code handled by mHandler to open the device list, with arg1 nonzero meaning edit
     * mode.
     */
    private static final int SHOW_DEVLIST_POP = 2;

    private View mTitle;

    private RelativeLayout mPortraitControlPanel;

    private RelativeLayout mPortraitButtomPanel;

    private RelativeLayout mWidthScreenMenu;

    private RelativeLayout mLandControlPanl;

    private RelativeLayout mTitleHint;

    private PopupWindow mDeviceTypeWindow;

    private PopupWindow mDeleteWindow;

    private View mRootView;

    private ImageView mSound;

    private ImageView mSoundHor;

    private ImageView mStartTalk;

    private ImageView mStartTalkHor;

    private ImageView mStream;

    private ImageView mStreamHor;

    private ImageView mRecordIcon;

    private TextView mDeviceName;

    private ImageView mCloseDevice;

    /**
     * Created by initDevicesList at the start of initUI, so showDeviceListPanl, onKeyDown and
     * onConfigurationChanged can use it once the view exists.
     */
    private DoorDeviceListPopupWindow mDeviceChoicePopWin;

    private PlayWindow mPlayWindow;

    /**
     * Preference key that stays true until the user taps the device-list guide overlay once.
     */
    private static final String IS_FIRST_DEVICELIST = "first_deviceList";

    private SharedPreferences mGuidConfig;

    private SharedPreferences.Editor mGuidEditor;

    /**
     * Lets onStart skip the first start, when playback is begun from onViewCreated or by device
     * choice, and resume playback only on later starts after onStop stopped it.
     */
    private boolean mIsFirst = true;

    /**
     * Call ID of a pushed call. It is passed to every start and stop talk request and cleared
     * whenever a talk fails to start or a stop result arrives.
     */
    private String mCallID;

    /**
     * Device ID of the running talk, or -1 when none. disconnect compares it with a lost device to
     * decide whether the talk must be stopped.
     */
    private int mTalkDeviceID = -1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Private preferences that remember whether the guide overlay has been dismissed. The
        // editor is reused by the guide's click handler.
        mGuidConfig = getActivity().getSharedPreferences("door_preview_guide", Context.MODE_PRIVATE);
        mGuidEditor = mGuidConfig.edit();
        // Lets the screen follow the sensor while this page is open. onDestroy puts the activity
        // back to portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        mPreviewMananger = new DoorPreviewManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Sets the class-wide door-mode flag on PlayWindow before the layout containing the play
        // window is inflated.
        PlayWindow.isDoorMode = true;
        mRootView = inflater.inflate(R.layout.door_previewfragment, container, false);
        // The manager is bound before initUI and layoutUI run, because layoutUI calls
        // setPlayWindowLayout on it.
        mPreviewMananger.initManager(this, mRootView, this);
        initUI(mRootView);
        layoutUI();
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // A true "type" argument marks a launch from a pushed door message, and "msg" is the key
        // used to look up the stored message.
        if (null != getArguments())
        {
            boolean isPush = getArguments().getBoolean("type", false);
            if (isPush)
            {
                String msg = getArguments().getString("msg");
                if (msg != null)
                {
                    DoorMessageBean bean = DoorMessageManager.instance().getDoorMessageBean(msg);
                    // The message's device ID is resolved against the local device list. If it is
                    // gone, nothing is played or started.
                    DoorDevice device = (DoorDevice) DeviceManager.instance().getDeviceByID(bean.mDeviceId);
                    if (device != null)
                    {
                        mCallID = bean.mCallID;
                        // Video is started only for devices whose sound-only flag is 0. A
                        // sound-only device goes straight to the talk handling below.
                        if (device.getSoundOnly() == 0)
                        {
                            playWithDeviceID(bean.mDeviceId);
                        }
                        // When launched while the app was in the background, the talk is started
                        // as an ordinary call. The push flag and call ID are cleared before
                        // startTalkToVTO receives them.
                        boolean isBackground = getArguments().getBoolean("status_background", false);
                        if (isBackground)
                        {
                            mIsVTOPushEvent = false;
                            mCallID = null;
                            showProgressDialog(R.string.common_msg_wait, false);
                            mPreviewMananger.startTalkToVTO(device, mIsVTOPushEvent, mCallID);
                        } else
                        {
                            // In the foreground, the "NoAnswerCall" argument decides whether the
                            // talk answers the pushed call. Only then is it started automatically,
                            // and only if no talk is already running.
                            mIsVTOPushEvent = getArguments().getBoolean("NoAnswerCall", false);
                            if (mIsVTOPushEvent)
                            {
                                if (!isTalking())
                                {
                                    showProgressDialog(R.string.common_msg_wait, false);
                                    mPreviewMananger.startTalkToVTO(device, mIsVTOPushEvent, mCallID);
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * @see DoorActivity.OnKeyDownListener
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The return value is true only when neither popup was showing. Otherwise the key is used
        // up by closing the device-type popup, or failing that the device list.
        boolean noPopupOpen = false;
        if (mDeviceTypeWindow != null && mDeviceTypeWindow.isShowing())
        {
            mDeviceTypeWindow.dismiss();
        } else if (mDeviceChoicePopWin != null && mDeviceChoicePopWin.isShowing())
        {
            mDeviceChoicePopWin.dismiss();
        } else
        {
            noPopupOpen = true;
        }
        return noPopupOpen;
    }

    @Override
    public void onDestroy()
    {
        // 当前界面支持横竖屏跟随重力感应，在退出当前界面时取消此设置
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The device is closed before the manager loses its parent and is uninitialised. The
        // listeners attached in initControl are then detached so later login or talk events do not
        // reach this fragment.
        mPreviewMananger.closeDevice();
        mPreviewMananger.setParent(null);
        mPreviewMananger.unInitManager();
        LoginModule.instance().detachLoginStateChangeListener(this);
        TalkModule.instance().setCallback(null);
        System.gc();
        super.onDestroy();
    }

    public void layoutUI()
    {
        // Portrait shows the activity title and the portrait panels and hides both landscape
        // panels. mIsFloatPanelShow is false there because the floating landscape panels are
        // hidden.
        if (mIsPortrait)
        {
            mTitle.setVisibility(View.VISIBLE);
            mPortraitControlPanel.setVisibility(View.VISIBLE);
            mPortraitButtomPanel.setVisibility(View.VISIBLE);
            mWidthScreenMenu.setVisibility(View.GONE);
            mLandControlPanl.setVisibility(View.GONE);
            mIsFloatPanelShow = false;

        } else
        {
            mTitle.setVisibility(View.GONE);
            mPortraitControlPanel.setVisibility(View.GONE);
            mPortraitButtomPanel.setVisibility(View.GONE);
            mWidthScreenMenu.setVisibility(View.VISIBLE);
            mLandControlPanl.setVisibility(View.VISIBLE);
            mIsFloatPanelShow = true;
            // The device-type popup is closed on turning to landscape. onActivityResult also
            // reopens it only in portrait.
            if (mDeviceTypeWindow != null && mDeviceTypeWindow.isShowing())
            {
                mDeviceTypeWindow.dismiss();
            }
        }
        // The portrait talk button is made visible again here because onHideFloatPanel may have
        // hidden it in landscape.
        mStartTalk.setVisibility(View.VISIBLE);
        mPreviewMananger.setPlayWindowLayout(mIsPortrait);
    }

    public void initControl(View view)
    {
        mPortraitControlPanel = (RelativeLayout) view.findViewById(R.id.parent_fuction_layout);
        mPortraitButtomPanel = (RelativeLayout) view.findViewById(R.id.menu_layout);
        mWidthScreenMenu = (RelativeLayout) view.findViewById(R.id.door_landscapte_layout);
        mLandControlPanl = (RelativeLayout) view.findViewById(R.id.door_preview_control_layout);
        mPlayWindow = (PlayWindow) view.findViewById(R.id.playwindow);
        // Registers this fragment for login-state and talk callbacks. Both are removed in
        // onDestroy.
        LoginModule.instance().attachLoginStateChangeListener(this);
        TalkModule.instance().setCallback(this);
    }

    public void initUI(View view)
    {
        // The title bar is looked up in the activity's layout, not in this fragment's view.
        mTitle = (RelativeLayout) getActivity().findViewById(com.zxing.captureview.R.id.title);
        // The device list popup is built first. Each panel initialiser then finds its own buttons,
        // so mStartTalk and mStartTalkHor exist only after the two bar panels run.
        initDevicesList();
        initGuidView(view);
        initControl(view);
        initPortraitControlPanel(view);
        initPortraitBarPanel(view);
        initLandControlPanel(view);
        initLandBarPanel(view);
        initTitleHint(view);
    }

    private void initGuidView(View view)
    {
        final View guideDeviceListLayout = view.findViewById(R.id.door_guide_devicelist_layout);
        // Defaults to true, so the guide overlay shows until the tap handler below stores false.
        final boolean isFirstDeviceList = mGuidConfig.getBoolean(IS_FIRST_DEVICELIST, true);

        if (isFirstDeviceList)
        {
            guideDeviceListLayout.setVisibility(View.VISIBLE);
        } else
        {
            guideDeviceListLayout.setVisibility(View.GONE);
        }

        guideDeviceListLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mGuidEditor.putBoolean(IS_FIRST_DEVICELIST, false);
                // commit writes the flag synchronously, so the guide stays hidden on the next
                // launch even if the app is closed at once.
                mGuidEditor.commit();
                guideDeviceListLayout.setVisibility(View.GONE);

            }
        });
    }

    public void onCloseDevice()
    {
        mPreviewMananger.closeDevice();
        // Closing the device also clears the device name shown in the title hint.
        mDeviceName.setText("");
    }

    public void onClickWindow()
    {
        // A tap on the video toggles the floating panels only in landscape. In portrait the tap is
        // ignored.
        if (!mIsPortrait)
        {
            if (mIsFloatPanelShow)
            {
                onHideFloatPanel();
            } else
            {
                onShowFloatPanel();
            }
        }

    }

    public void onShowTitleHintPanel()
    {
        mTitleHint.setVisibility(View.VISIBLE);
        mIsTitleHintShow = true;
    }

    public void onHideTitleHintPanel()
    {
        // INVISIBLE keeps the hint's layout space, so the views around it do not shift when it is
        // hidden.
        mTitleHint.setVisibility(View.INVISIBLE);
        mIsTitleHintShow = false;
    }

    public void onShowFloatPanel()
    {
        mWidthScreenMenu.setVisibility(View.VISIBLE);
        mLandControlPanl.setVisibility(View.VISIBLE);
        mStartTalk.setVisibility(View.VISIBLE);
        mIsFloatPanelShow = true;
    }

    public void onHideFloatPanel()
    {
        mWidthScreenMenu.setVisibility(View.GONE);
        mLandControlPanl.setVisibility(View.GONE);
        mStartTalk.setVisibility(View.GONE);

        mIsFloatPanelShow = false;
    }

    public void onDeviceList(View v, boolean bEnableEdit)
    {
        showDeviceListPanl(bEnableEdit);

    }

    public void onRecordStatusChange(boolean bRecording, int winIndex, int error)
    {
        if (bRecording)
        {
            // Starting a recording only starts the flashing record button. The blinking record
            // icon is driven by message 1003 in mHandler.
            mPreviewMananger.startFlashRecordBtn();
        } else
        {
            getString(R.string.pb_record_finish);
            String msg = "";
            // An error of 0 means the recording finished normally. Any other value is reported as
            // a full SD card.
            if (error == 0)
            {
                msg = getString(R.string.pb_record_finish);
            } else
            {
                msg = getString(R.string.common_msg_sdcard_full);
            }
            mPreviewMananger.stopFlashRecordBtn();
            // The record icon is hidden here because the blink handler may have left it visible.
            mRecordIcon.setVisibility(View.GONE);

            showToast(msg);
        }
    }

    public void onTalk(View v)
    {

        // A new talk needs a stream playing in window 0, whose device becomes the talk target. The
        // push flag and call ID are passed on unchanged, and the outcome arrives later in
        // onStartTalkResult or onStopTalkResult.
        if (!isTalking())
        {
            if (mPreviewMananger.isStreamPlayed(0))
            {
                Device device = getDeviceByIndex(0);
                if (device != null)
                {
                    showProgressDialog(R.string.common_msg_connecting, false);
                    mPreviewMananger.startTalkToVTO(device, mIsVTOPushEvent, mCallID);
                }
            }
        } else
        {
            showProgressDialog(R.string.common_msg_connecting, false);
            mPreviewMananger.stopTalkToVTO(true, mIsVTOPushEvent, mCallID);
        }

    }

    private Device getDeviceByIndex(int index)
    {
        // The device ID is stored as a string in the camera's login parameters and parsed with
        // Integer.valueOf. For example, "12" looks up device 12 in DeviceManager.
        DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(index);
        int deviceId = Integer.valueOf(camera.loginParam.deviceID);
        Device device = DeviceManager.instance().getDeviceByID(deviceId);
        return device;
    }

    public void onTalkStartState(int result)
    {
        // A result of 0 marks the talk as started. Any other code is shown as the message
        // ErrorHelper maps it to. In both cases the manager's send-sound state is reset.
        if (result == 0)
        {
            setTalkState(true);

        } else
        {
            setTalkState(false);
            showToast(ErrorHelper.getError(result, getActivity()));
        }
        mPreviewMananger.resetSendSoundState();
        hindProgressDialog();
    }

    public void onTalkStopState(int result)
    {
        setTalkState(false);
        mPreviewMananger.resetSendSoundState();
        // Both sound buttons are deselected. In onSendSound, a selected button means outgoing
        // sound is stopped.
        mSound.setSelected(false);
        mSoundHor.setSelected(false);
        hindProgressDialog();
    }

    public void setTalkState(final boolean talking)
    {
        // Posted to the UI thread because this is also reached from talk callbacks. mTalking
        // changes only when the runnable runs.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mTalking = talking;
                // The null check is needed because the panel initialisers call this before one or
                // both talk buttons have been found.
                if (null != mStartTalk && null != mStartTalkHor)
                {
                    if (mTalking)
                    {
                        mStartTalk.setImageResource(R.drawable.door_livepreview_softkey_call_h);
                        mStartTalkHor.setImageResource(R.drawable.door_livepreview_softkey_call_h);
                    } else
                    {
                        mStartTalk.setImageResource(R.drawable.door_livepreview_softkey_call_n);
                        mStartTalkHor.setImageResource(R.drawable.door_livepreview_softkey_call_n);
                    }
                }

            }
        });

    }

    public boolean isTalking()
    {
        return mTalking;
    }

    public void onUnlockDoorResult(int result)
    {
        hindProgressDialog();
        if (result == 0)
        {
            showToast(R.string.open_door_success);
        } else
        {
            showToast(R.string.open_door_failed);
        }

    }

    public void onUnlockDoor()
    {
        Device unLockDevice = null;
        // While talking, the door to unlock is the TalkModule's current talk device. Otherwise it
        // is the device playing in window 0, and with neither, no dialog is shown.
        if (mTalking)
        {
            unLockDevice = (DeviceManager.instance().getDeviceByID(TalkModule.instance().getDeviceId()));
        } else if (mPreviewMananger.isStreamPlayed(0))
        {
            unLockDevice = getDeviceByIndex(0);
        }

        if (unLockDevice != null)
        {
            // The device is cast to DoorDevice for the unlock request.
            final DoorDevice device = (DoorDevice) unLockDevice;

            // The dialog cannot be cancelled with the back key. Only the confirm button goes on to
            // doUnlockDoor.
            new AlertDialog.Builder(getActivity()).setMessage(R.string.door_open_makesure).setTitle(R.string.common_msg_title).setCancelable(false).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    doUnlockDoor(device);
                }

            }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    public void doUnlockDoor(DoorDevice device)
    {
        showProgressDialog(getString(R.string.common_msg_wait), false);
        // The progress dialog stays up until the manager reports back through onUnlockDoorResult,
        // which hides it.
        mPreviewMananger.unlockDoor(device, 1);
    }

    public void onSendSound()
    {
        if (isTalking())
        {
            // Works only during a talk. The button is shown selected while outgoing sound is
            // stopped, and unselected while it is sent.
            if (mPreviewMananger.isSendSound())
            {
                mPreviewMananger.stopSendSound();
                mSound.setSelected(true);
                mSoundHor.setSelected(true);
            } else
            {
                mPreviewMananger.startSendSound();
                mSound.setSelected(false);
                mSoundHor.setSelected(false);
            }
        }
    }

    public void onChangeStreamType()
    {
        // Changes quality only while window 0 plays. The new type is reported back through
        // onStreamTypeChanged.
        if (mPreviewMananger.isStreamPlayed(0))
        {
            mPreviewMananger.changePrevieType();
        }
    }

    public void onStreamTypeChanged(final int streamType)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Type 2 shows the smooth icons. Any other value, such as the 3 used by
                // playWithDeviceID, shows the clear icons.
                if (streamType == 2)
                {
                    mStream.setImageResource(R.drawable.door_body_smooth);
                    mStreamHor.setImageResource(R.drawable.door_horizontal_softkey_smooth);
                } else
                {
                    mStream.setImageResource(R.drawable.door_body_clear);
                    mStreamHor.setImageResource(R.drawable.door_horizontal_softkey_clear);
                }
            }
        });
    }

    public void onSnapshot()
    {
        if (mPreviewMananger.isStreamPlayed(0))
        {
            if (checkSDCard())
            {
                int error = mPreviewMananger.snapshot(0);
                // Only -1 is reported as a failure. Other return values produce no message.
                if (error == -1)
                {
                    showToast(R.string.preview_snapshot_failed);
                }
            }
        }
    }

    public void onRecord()
    {
        if (mPreviewMananger.isStreamPlayed(0))
        {
            if (checkSDCard())
            {
                // Toggles recording on window 0 after the SD card check. A start updates the UI at
                // once, while a stop is reported later through onRecordStop.
                if (mPreviewMananger.isRecording(0))
                {
                    mPreviewMananger.stopRecord(0);
                } else
                {
                    mPreviewMananger.startRecord(0);
                    onRecordStatusChange(true, 0, 0);
                }
            }
        }
    }

    public boolean checkSDCard()
    {
        boolean result = false;
        // Checks first that the card is usable, then that it has free space. Each failure shows
        // its own message and returns false.
        if (!SDCardUtil.isSDCardUseable())
        {
            showToast(R.string.common_msg_no_sdcard);
        } else if (!SDCardUtil.checkSDCard())
        {
            showToast(R.string.common_msg_sdcard_full);
        } else
        {
            result = true;
        }
        return result;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The first start is skipped. Later starts replay the current page that onStop stopped,
        // posted through mHandler so it runs after onStart returns.
        if (mIsFirst)
        {
            mIsFirst = false;
        } else
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mPlayWindow.playCurPageAsync();
                }
            });
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Popups are closed and window 0 is stopped when the page is hidden. A running talk is
        // also stopped, so it does not continue while the page is hidden.
        if (mDeviceChoicePopWin != null && mDeviceChoicePopWin.isShowing())
        {
            mDeviceChoicePopWin.dismiss();
        }

        if (mDeviceTypeWindow != null && mDeviceTypeWindow.isShowing())
        {
            mDeviceTypeWindow.dismiss();
        }
        mPlayWindow.stopAsync(0);

        if (mTalking)
        {
            mPreviewMananger.stopTalkToVTO(true, mIsVTOPushEvent, mCallID);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 100 carries the chosen device ID in "gIds". When it is missing, -1 is passed
        // on and playWithDeviceID ignores it.
        if (100 == resultCode)
        {
            int deviceID = data.getIntExtra("gIds", -1);
            playWithDeviceID(deviceID);
        } else if (resultCode == Activity.RESULT_OK)
        {
            // RESULT_OK reopens the device list, in edit mode (arg1 1) in portrait and read-only
            // (arg1 0) in landscape.
            int showEdit = mIsPortrait ? 1 : 0;
            Message msg = mHandler.obtainMessage(SHOW_DEVLIST_POP, showEdit, 0);
            mHandler.sendMessage(msg);
        } else if (resultCode == Activity.RESULT_CANCELED)
        {
            // Request 146 comes from the two add-device pages opened from the device-type popup.
            // Cancelling there reopens that popup in portrait.
            if (requestCode == 144)
            {
                int showEdit = mIsPortrait ? 1 : 0;
                Message msg = mHandler.obtainMessage(SHOW_DEVLIST_POP, showEdit, 0);
                mHandler.sendMessage(msg);
            } else if (requestCode == 146)
            {
                //竖屏状态下，重新显示设备类型选择框
                if (mIsPortrait)
                {
                    Message msg = mHandler.obtainMessage(SHOW_DEVTYPE_POP);
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    public void playWithDeviceID(int deviceID)
    {
        if (deviceID != -1)
        {
            DoorDevice device = (DoorDevice) DeviceManager.instance().getDeviceByID(deviceID);
            if (device != null)
            {
                // Both the stream icons and the preview request use type 3, which
                // onStreamTypeChanged shows as the clear icons.
                onStreamTypeChanged(3);
                mPreviewMananger.previewPlayByDeviceID(deviceID, 3);
                mDeviceName.setText(device.getDeviceName());
                // The title hint is shown with the device name so the user can close the device
                // from it.
                onShowTitleHintPanel();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Orientations other than landscape and portrait leave mIsPortrait as it was.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            mIsPortrait = false;

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            mIsPortrait = true;
        }
        // An open device list is closed and shown again so its height is recomputed for the new
        // screen. Its edit mode then follows the new orientation.
        if (mDeviceChoicePopWin.isShowing())
        {
            mDeviceChoicePopWin.dismiss();
            showDeviceListPanl(mIsPortrait);
        }

        layoutUI();
        mStartTalk.bringToFront();
        //如果在预览界面执行了digital zoom操作，需要恢复之前的状态
        if (mPlayWindow.getScale(0) > 1)
        {
            mPlayWindow.setIdentity(0);
            mPlayWindow.stopToolbarBtnFlash(0, 0, IWindowComponent.FlashMode.Normal);
        }
    }

    public void initPortraitControlPanel(View view)
    {
        mSound = (ImageView) view.findViewById(R.id.preview_sound);
        mSound.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onSendSound();
            }
        });
        ImageView controlSnapshot = (ImageView) view.findViewById(R.id.preview_snapshot);
        controlSnapshot.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onSnapshot();
            }
        });
        ImageView controlRecord = (ImageView) view.findViewById(R.id.preview_record);
        controlRecord.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onRecord();
            }
        });

        mStream = (ImageView) view.findViewById(R.id.preview_stream);
        mStream.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onChangeStreamType();
            }
        });

    }

    public void initPortraitBarPanel(View view)
    {
        ImageView barDeviceList = (ImageView) view.findViewById(R.id.menu_devicelist);
        // setTalkState is called before mStartTalk is found. Its null check makes these early
        // calls only record mTalking as false.
        setTalkState(false);
        barDeviceList.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The portrait device list opens in edit mode, while the landscape bar opens it
                // read-only.
                onDeviceList(v, true);
            }
        });

        mStartTalk = (ImageView) view.findViewById(R.id.menu_starttalk);
        setTalkState(false);
        mStartTalk.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onTalk(v);
            }
        });

        ImageView barUnlock = (ImageView) view.findViewById(R.id.menu_unlock);
        barUnlock.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onUnlockDoor();

            }
        });

    }

    public void initLandControlPanel(View view)
    {
        mSoundHor = (ImageView) view.findViewById(R.id.land_sound);
        mSoundHor.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onSendSound();
            }
        });

        ImageView image = (ImageView) view.findViewById(R.id.land_snapshot);
        image.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onSnapshot();
            }
        });
        ImageView imageRecord = (ImageView) view.findViewById(R.id.land_record);
        imageRecord.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onRecord();

            }
        });

        mStreamHor = (ImageView) view.findViewById(R.id.land_streamtype);
        mStreamHor.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onChangeStreamType();
            }
        });

    }

    public void initLandBarPanel(View view)
    {

        ImageView barDeviceList = (ImageView) view.findViewById(R.id.bar_devicelist);
        setTalkState(false);
        barDeviceList.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Landscape list without edit mode, matching onActivityResult, which passes edit
                // only when portrait.
                onDeviceList(v, false);
            }
        });

        mStartTalkHor = (ImageView) view.findViewById(R.id.bar_starttalk);
        setTalkState(false);
        mStartTalkHor.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onTalk(v);

            }
        });

        ImageView barUnlock = (ImageView) view.findViewById(R.id.bar_unlock);
        barUnlock.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onUnlockDoor();
            }
        });

    }

    public void initTitleHint(View view)
    {
        mTitleHint = (RelativeLayout) view.findViewById(R.id.title_hint);
        mDeviceName = (TextView) view.findViewById(R.id.device_title);
        mRecordIcon = (ImageView) view.findViewById(R.id.record_icon);
        mCloseDevice = (ImageView) view.findViewById(R.id.close_device_icon);
        // The close icon closes the playing device, clears its name and hides the hint bar.
        mCloseDevice.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onCloseDevice();
                onHideTitleHintPanel();

            }
        });
        View deleteView = View.inflate(getActivity(), R.layout.door_preview_delete_window, null);
        // Full-width bar shown over the play window while a window is dragged. Its content view's
        // selected state marks the finger as over the bar.
        mDeleteWindow = new PopupWindow(deleteView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        mDeleteWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {

            @Override
            public void onDismiss()
            {
                // Clears the selected state whenever the bar is dismissed, so the next drag starts
                // unselected.
                mDeleteWindow.getContentView().setSelected(false);

            }
        });
    }

    public void initDeviceTypePopupWindow()
    {

        View chooseMenu = View.inflate(getActivity(), R.layout.door_choosedevicetype, null);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        final int screenHeight = display.getHeight();
        // The popup is 30% of the screen height at creation. For example, a 1920-pixel-high
        // display gives 576 pixels.
        mDeviceTypeWindow = new PopupWindow(chooseMenu, LayoutParams.FILL_PARENT, screenHeight * 3 / 10);

        // A background drawable is set so that, together with setOutsideTouchable, a touch outside
        // can dismiss the popup.
        mDeviceTypeWindow.setBackgroundDrawable(new BitmapDrawable());
        mDeviceTypeWindow.setOutsideTouchable(true);

        TextView p2pItem = (TextView) chooseMenu.findViewById(R.id.bar_P2P);
        p2pItem.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                mDeviceTypeWindow.dismiss();
                gotoP2PDeviceDetailPage();
            }
        });

        TextView ipItem = (TextView) chooseMenu.findViewById(R.id.bar_IPdomain);
        ipItem.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                mDeviceTypeWindow.dismiss();
                gotoIPDeviceDetailPage();
            }
        });

        TextView cancelItem = (TextView) chooseMenu.findViewById(R.id.bar_cancel);
        cancelItem.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                mDeviceTypeWindow.dismiss();
            }
        });

    }

    public void showPopDeviceType()
    {
        // Built lazily on first use and then reused. Its height stays at the value computed when
        // it was built.
        if (mDeviceTypeWindow == null)
        {
            initDeviceTypePopupWindow();
        }
        mDeviceTypeWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
    }

    public void gotoIPDeviceDetailPage()
    {
        Intent intent = new Intent();
        intent.putExtra("type", "add");
        // Device type 3 opens the add page for IP or domain devices. Both add pages use request
        // code 146, so cancelling returns to the type popup.
        intent.putExtra("deviceType", 3);
        intent.setClass(getActivity(), DoorDeviceDetailActivity.class);
        startActivityForResult(intent, 146);
    }

    public void gotoP2PDeviceDetailPage()
    {
        Intent intent = new Intent();
        intent.putExtra("type", "add");
        intent.putExtra("deviceType", 0);
        intent.setClass(getActivity(), DoorDeviceDetailActivity.class);
        startActivityForResult(intent, 146);
    }

    public void showDeviceListPanl(boolean bEdit)
    {

        // Edit mode and data are refreshed on every show, and the height is recomputed because
        // rotation changes the screen height.
        mDeviceChoicePopWin.setEdit(bEdit);
        mDeviceChoicePopWin.refreshData();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        final int screenHeight = display.getHeight();
        // 60% of the current screen height. For example, a 1080-pixel-high landscape display gives
        // 648 pixels.
        mDeviceChoicePopWin.setHeight(screenHeight * 6 / 10);
        mDeviceChoicePopWin.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
    }

    public void initDevicesList()
    {
        View chooseMenu = View.inflate(getActivity(), R.layout.door_choosedevicelist, null);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        final int screenHeight = display.getHeight();
        // Built with 60% of the screen height at creation. showDeviceListPanl resizes it each time
        // it is shown.
        mDeviceChoicePopWin = new DoorDeviceListPopupWindow(this, chooseMenu, LayoutParams.FILL_PARENT, screenHeight * 6 / 10);
    }

    /**
     * Created without a Looper argument, so it binds to the looper of the thread constructing the
     * fragment. Popups and record-icon changes run on that thread.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case SHOW_DEVTYPE_POP:

                {
                    showPopDeviceType();
                }
                break;
                case SHOW_DEVLIST_POP:
                    // arg1 carries the edit flag as 1 or 0, as set by onActivityResult.
                    boolean edit = msg.arg1 != 0;
                    showDeviceListPanl(edit);
                    break;
                // 录像图标闪烁
                case 1003:
                    // Each 1003 message flips the record icon, producing the blink. If window 0 is
                    // no longer recording, the icon is forced hidden whatever the flip did.
                    if (mRecordIcon.getVisibility() == View.GONE)
                    {
                        mRecordIcon.setVisibility(View.VISIBLE);
                    } else
                    {
                        mRecordIcon.setVisibility(View.GONE);
                    }
                    if (!mPreviewMananger.isRecording(0))
                    {
                        mRecordIcon.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void onMoveWindowBegin(int winIndex)
    {
        // The negative y offset equal to the play window's height places the drop-down bar over
        // the top edge of the play window.
        mDeleteWindow.showAsDropDown(mPlayWindow, 0, -mPlayWindow.getHeight());
    }

    public void onMovingWindow(int winIndex, float x, float y)
    {
        int[] location = new int[2];
        mPlayWindow.getLocationOnScreen(location);
        // The bar is selected while the finger is no lower than the bar's bottom edge measured
        // from the play window's top. For example, with the window top at 200 and a bar 120 high,
        // any y up to 320 selects it.
        if (y <= location[1] + mDeleteWindow.getContentView().getHeight())
        {
            mDeleteWindow.getContentView().setSelected(true);
        } else
        {
            mDeleteWindow.getContentView().setSelected(false);
        }
    }

    public boolean onMoveWindowEnd(int winIndex, float x, float y)
    {
        // Releasing over the selected bar closes the device and hides the title hint. The bar is
        // then reset and dismissed either way.
        if (mDeleteWindow != null && mDeleteWindow.getContentView().isSelected())
        {
            onCloseDevice();
            onHideTitleHintPanel();
        }
        mDeleteWindow.getContentView().setSelected(false);
        dismissPopWindow(mDeleteWindow);
        return false;
    }

    private void dismissPopWindow(PopupWindow popupWindow)
    {
        // Only a showing popup is dismissed. Its selected state is then cleared.
        if (popupWindow != null && popupWindow.isShowing())
        {
            popupWindow.dismiss();
            popupWindow.getContentView().setSelected(false);
        }
    }

    @Override
    public void onDisconnect(String devIp, int devPort, String deviceId)
    {
        // The device ID arrives as a string and is parsed before use. Events are ignored while the
        // fragment is not visible.
        if (isVisible())
            disconnect(Integer.parseInt(deviceId));
    }

    @Override
    public void onBeforeLogout(String deviceId)
    {

    }

    public void disconnect(final int deviceID)
    {
        if (isVisible())
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // A running talk is stopped only when it belongs to the disconnected device.
                    // The talk and sound buttons are reset at once rather than waiting for the
                    // stop result.
                    if (mTalking && mTalkDeviceID == deviceID)
                    {
                        showProgressDialog(R.string.common_msg_connecting, false);
                        mPreviewMananger.stopTalkToVTO(true, mIsVTOPushEvent, mCallID);

                        setTalkState(false);
                        mSound.setSelected(false);
                        mSoundHor.setSelected(false);
                    }

                    DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(0);
                    if (camera != null)
                    {
                        // Window 0 is stopped and the user told only when it is showing the
                        // disconnected device.
                        if (deviceID == Integer.parseInt(camera.loginParam.deviceID))
                        {
                            mPlayWindow.stopAsync(0);
                            showToast(DoorPreviewFragment.this.getString(R.string.dev_state_disconnected));
                        }
                    }
                }
            });
        }

    }

    @Override
    public void vtoHangUp()
    {
        if (isVisible())
        {
            // The station ended the call. The talk device is cleared at once, and the stop request
            // passes false as its first argument, unlike the user-driven stops.
            mTalkDeviceID = -1;
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    showProgressDialog(R.string.common_msg_wait, false);
                    mPreviewMananger.stopTalkToVTO(false, mIsVTOPushEvent, mCallID);
                }
            });
        }
    }

    @Override
    public void onStartTalkResult(int result, int index, int deviceId, TalkOutParam outParam)
    {
        if (isVisible())
        {
            LogHelper.d("door", "onStartTalkResult:" + result, null);
            hindProgressDialog();
            // On success, the talk device is recorded for disconnect checks. On failure, the push
            // flag and call ID are cleared, so the next talk from onTalk starts as an ordinary
            // call.
            if (result == 0)
            {
                onTalkStartState(result);
                mTalkDeviceID = deviceId;

            } else
            {
                mTalkDeviceID = -1;
                showToast(ErrorHelper.getError(result, getActivity()));
                mIsVTOPushEvent = false;
                mCallID = null;

            }
        }

    }

    @Override
    public void onStopTalkResult(int result)
    {
        if (isVisible())
        {
            LogHelper.d("door", "onStopTalkResult:" + result, null);
            hindProgressDialog();
            // The talk UI is reset only for result 0. The talk device, push flag and call ID are
            // cleared whatever the result, but only while the fragment is visible.
            if (result == 0)
            {
                onTalkStopState(result);
            }
            mTalkDeviceID = -1;
            mIsVTOPushEvent = false;
            mCallID = null;
        }
    }

    @Override
    public void onRecordStop(int winIndex, int error)
    {
        if (isVisible())
        {
            onRecordStatusChange(false, winIndex, error);
        }
    }

    @Override
    public void onRemoveCamera(int winIndex, boolean isRecording)
    {
        // Removing a window that was recording is reported as a normal finish, with error 0.
        if (isRecording)
        {
            onRecordStatusChange(false, winIndex, 0);
        }
    }

    @Override
    public void onStartFlashBtn(int taskId)
    {
        // The task ID becomes the message code handled by mHandler, where 1003 drives the
        // record-icon blink.
        sendMessage(mHandler, taskId, null);
    }

    @Override
    public void onOpenDeviceList(int winIndex)
    {

    }

    @Override
    public void onAutoTalkFalid(long loginHandle)
    {
        // Waits 1000 ms on mHandler's thread, then shows the connecting dialog and asks the
        // manager to stop the talk with the current push flag and call ID.
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                showProgressDialog(R.string.common_msg_connecting, false);
                mPreviewMananger.stopTalkToVTO(true, mIsVTOPushEvent, mCallID);
            }
        }, 1000);
    }
}
