/*
 * Hosts the main screen: a sliding-menu activity whose centre area shows one content fragment at a
 * time, with a function list on the left and a second panel on the right. On creation or a new
 * intent, the extras decide what opens. It is either live preview, optionally for a given channel
 * when "VIP" is set, or a push message. A push message is stored in shared preferences, then sent
 * down a storage-alarm path or into a PushFragment. mCurrentFragment is the shared state:
 * switchContent sets it, and the back key, onResume and the exit dialog consult it through
 * OnKeyDownListener and OnExitListener. Confirmed exit logs out, cleans up the network SDK and
 * ends the process.
 */
package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.push.PushFragment;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.slidingmenu.BaseSlidingFragmentActivity;
import com.mm.android.direct.widget.slidingmenu.SlidingMenu;
import com.mm.buss.login.LoginModule;

public class CCTVMainActivity extends BaseSlidingFragmentActivity
    implements View.OnClickListener
{
    /**
     * Request code checked in onActivityResult. A RESULT_OK answer opens preview from the current
     * intent's channel extras; any other answer unregisters the network receiver, finishes and
     * ends the process.
     */
    private static final int CHECKVIP = 113;
    /**
     * Static handle to the running screen. It is set first in onCreate and cleared in exit, or in
     * onDestroy only while it still points at that instance, so an older instance's destroy cannot
     * clear a newer one.
     */
    public static CCTVMainActivity instance = null;
    /**
     * The fragment last passed to switchContent or setFlagment; null until the first switch.
     */
    private Fragment mCurrentFragment;
    private Fragment mMenuFrag;
    private View mPopWindowBg;
    protected SlidingMenu mSlidingMenu;
    /**
     * Created once and reused, so a new message replaces the text of the shown toast instead of
     * queuing another.
     */
    private Toast mToast;
    /**
     * When true, the push type is forced to 3.
     */
    private boolean isNoAnswerCall = false;

    /**
     * Posts to the UI thread, so any thread may call it, and does nothing once the activity is
     * finishing. The toast is built with LENGTH_LONG but set to LENGTH_SHORT before every show.
     */
    private void showToast(final int resourceId)
    {
        if (!isFinishing())
            runOnUiThread(new Runnable() {
                public void run()
                {
                    if (mToast == null)
                        mToast = Toast.makeText(CCTVMainActivity.this, resourceId, Toast.LENGTH_LONG);
                    mToast.setText(resourceId);
                    mToast.setDuration(Toast.LENGTH_SHORT);
                    mToast.show();
                }
            });
    }

    public void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate, so fragments restored during that call already see this
        // instance.
        instance = this;
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.main_center_layout);
        this.mPopWindowBg = findViewById(R.id.popWindow_bg);
        initSlidingMenu();
        // A true "type" extra marks a launch from a notification.
        boolean bPush = getIntent().getBooleanExtra("type", false);
        if (bPush)
        {
            NotificationManager mNm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes the notification that was posted with the app_name id.
            mNm.cancel(R.string.app_name);
            String strPushMessage = getIntent().getStringExtra("msg");
            int pushType = getIntent().getIntExtra("pushType", 0);
            this.isNoAnswerCall = getIntent().getBooleanExtra("NoAnswerCall", false);
            // Example: a no-answer call arriving with pushType 0 becomes type 3, which
            // checkPushEvent sends to the push tab without any storage check.
            if (this.isNoAnswerCall)
                pushType = 3;
            openPush(strPushMessage, pushType);
        }
        else
        {
            openLivePreview();
        }
        // Clearing the flag keeps a later read of this same intent from repeating the push
        // handling.
        getIntent().removeExtra("type");
    }

    /**
     * setIntent is needed because later reads, including the CHECKVIP branch of onActivityResult,
     * use getIntent. "VIP" wins over "type"; if neither is set, the current screen stays.
     */
    protected void onNewIntent(Intent intent)
    {
        Log.d("fragement", "onNewIntent");
        super.onNewIntent(intent);
        setIntent(intent);
        boolean vip = getIntent().getBooleanExtra("VIP", false);
        if (vip)
        {
            int channelId = getIntent().getIntExtra("channelId", -1);
            int channelNum = getIntent().getIntExtra("channelNum", 0);
            // Example: deviceName "Gate" and channelName "Ch1" give "Gate - Ch1"; a missing extra
            // shows as "null".
            String textName = getIntent().getStringExtra("deviceName") + " - " + getIntent().getStringExtra("channelName");
            openLivePreview(channelId, textName, channelNum);
        }
        else
        {
            boolean push = getIntent().getBooleanExtra("type", false);
            if (push)
            {
                NotificationManager mNm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                mNm.cancel(R.string.app_name);
                String strPushMessage = getIntent().getStringExtra("msg");
                int pushType = getIntent().getIntExtra("pushType", 0);
                this.isNoAnswerCall = getIntent().getBooleanExtra("NoAnswerCall", false);
                if (this.isNoAnswerCall)
                    pushType = 3;
                openPush(strPushMessage, pushType);
            }
        }
    }

    /**
     * Preview with no arguments.
     */
    private void openLivePreview() {
        Fragment previewFragment = new LivePreviewFragment();
        switchContent(previewFragment);
    }

    /**
     * Switches to a new PushFragment and then hides it in a second transaction. onResume or
     * pushDisk show it again. Both commits allow state loss, so this can run after state has been
     * saved.
     */
    private void openPushMessageFragment(boolean isGotoPushTab, String msg, int type)
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPushEvent", true);
        bundle.putBoolean("isGoToPushTab", isGotoPushTab);
        bundle.putString("msg", msg);
        bundle.putInt("pushType", type);
        Fragment eventsFragment = new PushFragment();
        eventsFragment.setArguments(bundle);
        switchContent(eventsFragment);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.hide(eventsFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Same fragment type as the plain preview, but its arguments name the channel and carry
     * VIP=true.
     */
    private void openLivePreview(int channelId, String textName, int channelNum)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("channelId", channelId);
        bundle.putInt("channelNum", channelNum);
        bundle.putString("textName", textName);
        bundle.putBoolean("VIP", true);
        Fragment previewFragment = new LivePreviewFragment();
        previewFragment.setArguments(bundle);
        switchContent(previewFragment);
    }

    /**
     * Stores the message with its read flag set, then routes it. Any exception here, such as a
     * null msg, too few fields or a non-numeric device id, is printed and falls through to
     * checkPushEvent.
     */
    private void openPush(String msg, int type)
    {
        try {
            SharedPreferences sp = getSharedPreferences("pushMessage", Context.MODE_PRIVATE);

            // Message fields are separated by "::"; the last field is replaced by the read flag
            String[] temp = msg.split("::");
            // Field 7 is the preference key, so the message needs at least eight fields or the
            // array access throws into the catch.
            String strPushId = temp[7];
            // Example: "a::b::c" trims to "a::b" and becomes "a::b::1".
            String tempMsg = msg.substring(0, msg.lastIndexOf("::"));
            String newMsg = tempMsg + "::1";
            SharedPreferences.Editor editor = sp.edit();
            // On the first store, with no "first" key, the message goes under key "0" rather than
            // its id, and first/last are set to 0 and 1. Later messages go under their id and
            // overwrite any earlier message with the same id.
            if (sp.getInt("first", -1) == -1) {
                editor.putString("0", newMsg);
                editor.putInt("first", 0);
                editor.putInt("last", 1);
            } else {
                String strOld = sp.getString(strPushId, null);
                if (strOld == null)
                    editor.putString(strPushId, newMsg);
                else {
                    editor.putString(strPushId, newMsg);
                }
            }
            editor.commit();
            // Field 3 is the alarm type; for storage alarms, field 0 is the device name and field
            // 1 its numeric id.
            String alarmType = temp[3];
            // Storage alarms return here: pushDisk re-shows a current PushFragment, or opens one
            // with the alarm list only.
            if ((alarmType.equals("StorageNotExist")) || (alarmType.equals("StorageLowSpace")) || (alarmType.equals("StorageFailure"))) {
                int deviceId = Integer.parseInt(temp[1]);
                String deviceName = temp[0];
                pushDisk(deviceId, deviceName);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for every non-storage alarm and after any exception above.
        checkPushEvent(msg, type);
    }

    /**
     * Decides whether the fragment should go to its push tab. Type 0 needs mounted storage with
     * room (UIUtility.checkSDCard), type 1 only mounted storage, and types 2 and 3 go straight
     * there. Any other type keeps the default true. A failed check shows a toast and passes false.
     */
    private void checkPushEvent(String msg, int type)
    {
        boolean isGotoPushTab = true;
        switch (type) {
            case 0:
                // Type 0 needs a mounted card with room.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    if (UIUtility.checkSDCard())
                        isGotoPushTab = true;
                    else {
                        isGotoPushTab = false;
                        showToast(R.string.common_msg_sdcard_full);
                    }
                } else {
                    isGotoPushTab = false;
                    showToast(R.string.pb_sdcard_not_exist);
                }
                break;
            case 1:
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                    isGotoPushTab = true;
                else {
                    isGotoPushTab = false;
                    showToast(R.string.pb_sdcard_not_exist);
                }
                break;
            case 2:
            case 3:
                isGotoPushTab = true;
        }
        openPushMessageFragment(isGotoPushTab, msg, type);
    }

    /**
     * Re-shows the current PushFragment if one is set. Otherwise it opens a new one with the push
     * tab off, no message and type 0.
     */
    private void pushDisk(int deviceId, String name) {
        if ((this.mCurrentFragment != null) && 
                ((this.mCurrentFragment instanceof PushFragment))) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.show(this.mCurrentFragment);
            ft.commitAllowingStateLoss();
        } else {
            openPushMessageFragment(false, null, 0);
        }
    }

    /**
     * Shows again a PushFragment that openPushMessageFragment hid, then records "CCTV" as the
     * in-memory position.
     */
    protected void onResume()
    {
        super.onResume();
        if ((this.mCurrentFragment != null) && 
                ((this.mCurrentFragment instanceof PushFragment))) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.show(this.mCurrentFragment);
            ft.commitAllowingStateLoss();
        }
        SharedPreferUtility.setInMemoryPosition(getApplicationContext(), "CCTV");
    }

    protected void onPause()
    {
        super.onPause();
    }

    /**
     * The left view holds a FunctionListFragment, kept in mMenuFrag for refresh and
     * setSelectedMenu; the right view holds a RightFragment. Sizes scale with screen width: at
     * 1080 px the shadow is 27 px and the behind offset 135 px. With TOUCHMODE_NONE above, a swipe
     * over the content does not open a menu; onClick opens them.
     */
    private void initSlidingMenu()
    {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;

        setBehindContentView(R.layout.main_left_layout);
        FragmentTransaction mFragementTransaction = getSupportFragmentManager().beginTransaction();
        this.mMenuFrag = new FunctionListFragment();
        mFragementTransaction.replace(R.id.main, this.mMenuFrag);
        mFragementTransaction.commit();

        this.mSlidingMenu = getSlidingMenu();
        this.mSlidingMenu.setSecondaryMenu(R.layout.main_right_layout);
        FragmentTransaction mFragementTransactionRight = getSupportFragmentManager().beginTransaction();
        Fragment mFragRight = new RightFragment();
        mFragementTransactionRight.replace(R.id.main_right_fragment, mFragRight);
        mFragementTransactionRight.commit();

        this.mSlidingMenu.setMode(SlidingMenu.LEFT);
        this.mSlidingMenu.setShadowWidth(mScreenWidth / 40);
        this.mSlidingMenu.setBehindOffset(mScreenWidth / 8);
        this.mSlidingMenu.setFadeDegree(0.35F);
        this.mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        this.mSlidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
        this.mSlidingMenu.setSecondaryShadowDrawable(R.drawable.right_shadow);
        this.mSlidingMenu.setFadeEnabled(true);
        this.mSlidingMenu.setBehindScrollScale(0.333F);
        this.mSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            public void onOpened() {
            }
        });
        this.mSlidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            public void onClosed() {
            }
        });
    }

    /**
     * Title-bar buttons open the left or right menu with animation.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivTitleBtnLeft:
                this.mSlidingMenu.showMenu(true);
                break;
            case R.id.ivTitleBtnRigh:
                this.mSlidingMenu.showSecondaryMenu(true);
        }
    }

    /**
     * Records the fragment before committing, so the back key and onResume see it at once. About
     * 50 ms later it closes any open menu to reveal the content. The Handler binds to the calling
     * thread's looper, so calls belong on the UI thread.
     */
    public void switchContent(Fragment fragment)
    {
        this.mCurrentFragment = fragment;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_content_fragment, fragment);
        fragmentTransaction.commitAllowingStateLoss();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                getSlidingMenu().showContent();
            }
        }
        , 50L);
    }

    /**
     * Both forwarders cast mMenuFrag, so initSlidingMenu must have run first.
     */
    public void refresh()
    {
        FunctionListFragment mMenuFragment = (FunctionListFragment)this.mMenuFrag;
        mMenuFragment.refresh();
    }

    public void setSelectedMenu(int iChoiceMenu, int iChoiceSubMenu)
    {
        FunctionListFragment mMenuFragment = (FunctionListFragment)this.mMenuFrag;
        mMenuFragment.setSelectedMenu(iChoiceMenu, iChoiceSubMenu);
    }

    public SlidingMenu getSlidMenu() {
        return this.mSlidingMenu;
    }

    /**
     * Lets a fragment register itself as current without a transaction.
     */
    public void setFlagment(Fragment fragement) {
        this.mCurrentFragment = fragement;
    }

    /**
     * Back first closes an open menu. Otherwise a current fragment that implements
     * OnKeyDownListener is asked first, and a false answer consumes the key. A true answer, or no
     * listener, brings up the exit dialog. Other keys go to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bReturn;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.mSlidingMenu.isMenuShowing()) {
                this.mSlidingMenu.showContent();
                bReturn = true; } else {
                if ((this.mCurrentFragment != null) && ((this.mCurrentFragment instanceof OnKeyDownListener))) {
                    boolean showExitDialog = ((OnKeyDownListener)this.mCurrentFragment).onKeyDown(keyCode, event);
                    if (!showExitDialog) {
                        return true;
                    }
                }
                Log.d("fragement", "\ufffd\u2cbfonKeyDown");
                new AlertDialog.Builder(this).setMessage(R.string.common_msg_exit_app).setTitle(R.string.common_msg_title).setCancelable(false).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int id) {
                        // Lets the current fragment finish its own work before the process ends.
                        if ((mCurrentFragment != null) && ((mCurrentFragment instanceof OnExitListener)))
                            ((OnExitListener)mCurrentFragment).onExit();
                        exit(true);
                    }
                }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();
                bReturn = true;
            }
        } else
            bReturn = super.onKeyDown(keyCode, event);
        return bReturn;
    }

    /**
     * With appExit false it does nothing. Logout, receiver removal and SDK cleanup happen before
     * the main activity is finished and System.exit(0) ends the process.
     */
    private void exit(boolean appExit)
    {
        Log.d("fragement", "\ufffd\u2cbfActivity exit");
        if (appExit) {
            LoginModule.instance().logOutAll();
            Log.i("stt", "cctvmainactivity  unregisterReceiver");
            MyApplication.getInstance().unregisterReceiver(MyApplication.getNetWorkRececiver());
            instance = null;
            INetSDK.Cleanup();
            Activity mainActivity = MyApplication.getInstance().getMainActivity();
            if (mainActivity != null) {
                Log.i("stt", "mainActivity != null");
                mainActivity.finish();
            }
            System.exit(0);
        }
    }

    /**
     * resultCode 100, whatever the request, reopens preview only when no LivePreviewFragment
     * instance exists. The superclass is called in every case.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d("fragement", "onActivityResult");
        if (resultCode == 100) {
            Log.d("RealplayerManager", "\ufffd\ufffd\ufffd\ufffdonactivity\ufffd\ufffd\ufffd\u0635\ufffd\ufffd\ufffd\ufffd\u04fd\ufffd\ufffd\ufffd");
            if (LivePreviewFragment.instance == null)
                openLivePreview();
        }
        else if (requestCode == CHECKVIP) {
            if (resultCode == RESULT_OK) {
                int channelId = getIntent().getIntExtra("channelId", -1);
                int channelNum = getIntent().getIntExtra("channelNum", 0);
                String textName = getIntent().getStringExtra("deviceName") + " - " + getIntent().getStringExtra("channelName");
                openLivePreview(channelId, textName, channelNum);
            }
            else {
                Log.i("stt", "cctvmainactivity  onActivityResult unregisterReceiver");
                MyApplication.getInstance().unregisterReceiver(MyApplication.getNetWorkRececiver());
                finish();
                System.exit(0);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onDestroy() {
        Log.d("fragement", "\ufffd\u2cbfActivity onDestroy");
        super.onDestroy();
        // Cleared after the fragments' own destroy, which still reach this screen through it.
        if (instance == this) {
            instance = null;
        }
    }

    protected void onSaveInstanceState(Bundle outState)
    {
        Log.d("fragement", "onSaveInstanceState");
        // "start" marks the saved state; this class does not read it back.
        outState.putBoolean("start", true);
        super.onSaveInstanceState(outState);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        Log.d("fragement", "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The overlay can be null when the layout lacks popWindow_bg.
     */
    public void showPopBg()
    {
        if (this.mPopWindowBg != null)
            this.mPopWindowBg.setVisibility(View.VISIBLE);
    }

    public void hindPopBg() {
        if ((this.mPopWindowBg != null) && (this.mPopWindowBg.getVisibility() == View.VISIBLE))
            this.mPopWindowBg.setVisibility(View.GONE);
    }

    /**
     * Return true to let the activity show its exit dialog, or false to consume the back key.
     */
    public interface OnKeyDownListener
    {
        boolean onKeyDown(int keyCode, KeyEvent event);
    }

    /**
     * Called when exit is confirmed, before the app shuts down.
     */
    public interface OnExitListener
    {
        void onExit();
    }
}
