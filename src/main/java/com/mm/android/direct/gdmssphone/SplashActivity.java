/*
 * Runs the launch screen: it shows the logo for at least two seconds, asks for storage write
 * permission, then either goes on to the network and password checks or, on newer Android
 * versions, demands an update. A background WaitThread does the wait and the permission request
 * and posts messages to mHandler, which picks the next step on the main thread. The normal path is
 * checkNetworkInfo, then checkPassword, which may start DialogActivity, then insert and goHome to
 * MainActivity. The update dialogs back up device and group data to an encrypted file before
 * opening the app store page and finishing.
 */
package com.mm.android.direct.gdmssphone;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.guide.GuideActivity;
import com.mm.android.direct.utility.FileUtils;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.android.direct.utility.UIUtility;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    // 显示几秒钟logo
    private static final long MIN_WAIT_TIME = 2000L;
    // 进入主页消息
    private static final int GOTO_MAINACTIVITY = 1;
    /**
     * DIALOG_FORCE asks for the update dialog with no cancel button and DIALOG_UPDATE for the one
     * that lets the user continue; like GOTO_MAINACTIVITY, they are message codes for mHandler.
     */
    private static final int DIALOG_FORCE = 2;
    /**
     * Set in onCreate so WaitThread can subtract the time already spent on setup from the
     * two-second wait.
     */
    private long startTime = 0L;
    private static final int DIALOG_UPDATE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        startTime = System.currentTimeMillis();
        UIUtility.checkInit(this);
        Log.i("stt", "SplashActivity onCreate");
        WaitThread thread = new WaitThread();
        thread.start();
    }

    /**
     * Built on the main thread when the activity is created, so its messages are handled there;
     * this is how WaitThread and the permission callbacks reach dialogs and activity starts, which
     * have to run on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A screen turned away during the wait is destroyed; the new one goes on.
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case GOTO_MAINACTIVITY:
                    // With no network, checkNetworkInfo shows its own dialog and returns false,
                    // and that dialog leads on to checkPassword instead.
                    if(checkNetworkInfo()) {
                        checkPassword();
                    }
                    break;
                case DIALOG_FORCE:
                    showForceUpdateDialog();
                    break;
                case DIALOG_UPDATE:
                    showUpdateDialog();
                    break;
            }
        }
    };

    private void checkPassword() {
        // Reads the same "dss_password" preferences the password settings screen writes; "isOpen"
        // 1 means the user must enter the stored password before the app goes on.
        SharedPreferences preferences = getSharedPreferences("dss_password", MODE_PRIVATE);
        String password = preferences.getString("password", null);
        int isOpen = preferences.getInt("isOpen", 0);
        if (isOpen == 1) {
            Intent intent = new Intent();
            intent.putExtra("type", DialogActivity.TYPE_PASSWORD);
            intent.putExtra("password", password);
            intent.setClass(getApplicationContext(), DialogActivity.class);
            // Request code 1 marks the password dialog's result in onActivityResult.
            startActivityForResult(intent, 1);
        } else {
            insert();
        }
    }

    /**
     * Both the no-password path and an accepted password end here: the password check is recorded
     * as passed through SharedPreferUtility, then MainActivity starts.
     */
    private void insert() {
        SharedPreferUtility.setPwdProtectIsChecked(getApplicationContext(), true);
        goHome();
    }

    private void goHome() {
        Log.i("stt", "SplashActivity goHome");
        Intent intent = new Intent();
        intent.setClass(SplashActivity.this, MainActivity.class);
        // finish takes the splash off the back stack, and overridePendingTransition right after it
        // applies the zoom animation to this switch.
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    /**
     * Same as goHome, but hands Position to MainActivity as an extra.
     */
    private void goHome(String Position) {
        Intent intent = new Intent();
        intent.setClass(SplashActivity.this, MainActivity.class);
        intent.putExtra("Position", Position);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    private void goGuide() {
        Intent intent = new Intent();
        // Starts GuideActivity with "isCanCanle" false, replacing the splash the same way goHome
        // does.
        intent.putExtra("isCanCanle", false);
        intent.setClass(SplashActivity.this, GuideActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the password dialog: RESULT_OK goes on to MainActivity, and any other result,
        // including a cancelled dialog, finishes the splash without going on.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                insert();
            } else {
                finish();
            }
        } else if (requestCode == 2) {
            // Code 2 is the return from wireless settings; the network isn't checked again, and
            // the flow goes straight to the password step.
            checkPassword();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Offers an optional update. If the check box is ticked when either button is pressed, the tip
     * is not shown again. Cancel dismisses the dialog and resumes the normal launch path through
     * GOTO_MAINACTIVITY.
     */
    private void showUpdateDialog() {
        final HintDialog UpdateDialog = new HintDialog(this);
        UpdateDialog.setCancelBtnVisable(true);
        UpdateDialog.setCanceledOnTouchOutside(false);
        UpdateDialog.setCancelable(false);
        UpdateDialog.setContent(getString(R.string.update_hint));
        UpdateDialog.setOkString(R.string.download_btn);
        UpdateDialog.setCancelString(R.string.later);
        UpdateDialog.setCheckVisable(View.VISIBLE);

        UpdateDialog.setCallback(new HintDialog.PasswordDialogOnBtnClick() {

            @Override
            public void DialogOkClick() {
                if(UpdateDialog.getCheckBoxState()){
                      SharedPreferUtility.neverShowUpdateTip(SplashActivity.this);
                }

                // With write permission the backup runs on a new thread while the wait dialog
                // covers the screen; its result comes back through runOnUiThread because dialogs
                // can only be touched on the main thread.
                if (HiPermission.checkPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showProgressDialog(R.string.common_msg_wait,false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Collects devices and groups into one object. A null array leaves its
                            // key out, and a JSON error is logged while the backup goes ahead with
                            // whatever was already added, so even an empty object is still written
                            // and exported.
                            JSONObject allInfo= new JSONObject();
                            JSONArray deviceInfo = FileUtils.getDeviceInfo();
                            try {
                                if(deviceInfo!=null){
                                    allInfo.put("devices",deviceInfo);
                                }
                                JSONArray groupInfo = FileUtils.getGroupInfo();
                                if(groupInfo!=null){
                                    allInfo.put("groups",groupInfo);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The plain JSON is written first, then the same text is encrypted and
                            // exported; only the export's success decides what happens next.
                            FileUtils.wirteJsonToFile(allInfo.toString());
                            // 加密并导出备份文件，返回是否成功
                            final boolean backUp = FileUtils.encryptAES256AndExport(allInfo.toString());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hindProgressDialog();
                                    // On success the user is told the backup is ready before the
                                    // store opens; on failure the store opens at once and the
                                    // splash finishes.
                                    if (backUp) {
                                        UpdateDialog.dismiss();
                                        showBackUpOkDialog();
                                    } else {
                                        forceOpenAndExit();
                                    }
                                }
                            });
                        }
                    }).start();

                } else {
                    // Without storage there is no backup: the store opens at once.
                    hindProgressDialog();
                    forceOpenAndExit();
                }
            }

            @Override
            public void DialogCancelClick() {
                if(UpdateDialog.getCheckBoxState()){
                    SharedPreferUtility.neverShowUpdateTip(SplashActivity.this);
                }
                UpdateDialog.dismiss();
                mHandler.sendEmptyMessage(GOTO_MAINACTIVITY);
            }
        });
        UpdateDialog.show();
    }

    /**
     * Mandatory update: there is no cancel button, touch outside and back don't cancel, and the
     * cancel callback is empty, so the only way on is the download button, which always ends by
     * opening the store and finishing.
     */
    private void showForceUpdateDialog() {
        final HintDialog forceUpdateDialog = new HintDialog(SplashActivity.this);
        forceUpdateDialog.setCancelBtnVisable(false);
        forceUpdateDialog.setCanceledOnTouchOutside(false);
        forceUpdateDialog.setCancelable(false);
        forceUpdateDialog.setContent(getString(R.string.update_hint_force));
        forceUpdateDialog.setOkString(R.string.download_btn);
        forceUpdateDialog.setCheckVisable(View.GONE);
        forceUpdateDialog.setCallback(new HintDialog.PasswordDialogOnBtnClick() {

            @Override
            public void DialogOkClick() {
                    // The wait dialog is shown before the permission check here, so the branch
                    // without permission has to hide it again.
                    showProgressDialog(R.string.common_msg_wait,false);
                if (HiPermission.checkPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    // Same backup steps as in the optional update dialog, ending in the backup
                    // notice or straight in the store.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject allInfo= new JSONObject();
                            JSONArray deviceInfo = FileUtils.getDeviceInfo();
                            try {
                                if(deviceInfo!=null){
                                    allInfo.put("devices",deviceInfo);
                                }
                                JSONArray groupInfo = FileUtils.getGroupInfo();
                                if(groupInfo!=null){
                                    allInfo.put("groups",groupInfo);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            FileUtils.wirteJsonToFile(allInfo.toString());
                            // 加密并导出备份文件，返回是否成功
                            final boolean backUp = FileUtils.encryptAES256AndExport(allInfo.toString());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hindProgressDialog();
                                    if (backUp) {
                                        forceUpdateDialog.dismiss();
                                        showBackUpOkDialog();
                                    } else {
                                        forceOpenAndExit();
                                    }
                                }
                            });
                        }
                    }).start();

                } else {
                    // Without storage there is no backup: the store opens at once.
                    hindProgressDialog();
                    forceOpenAndExit();
                }
            }

            @Override
            public void DialogCancelClick() {

            }
        });
        forceUpdateDialog.show();
    }

    /*
    备份完成
    弹窗提示
     */
    private void showBackUpOkDialog() {
        // A notice that can't be cancelled, with a single button that opens the store and
        // finishes.
        HintDialog backUpDialog= new HintDialog(this);
        backUpDialog.setCancelBtnVisable(false);
        backUpDialog.setCanceledOnTouchOutside(false);
        backUpDialog.setCancelable(false);
        backUpDialog.setContent(getString(R.string.backUp_ok_hint));
        backUpDialog.setOkString(R.string.backUp_download);
        backUpDialog.setCallback(new HintDialog.PasswordDialogOnBtnClick() {

            @Override
            public void DialogOkClick() {
                forceOpenAndExit();
            }

            @Override
            public void DialogCancelClick() {

            }
        });
        backUpDialog.show();
    }


    /**
     * Opens the store listing through a view intent, then finishes the splash so the app doesn't
     * go on to MainActivity.
     */
    private void forceOpenAndExit() {
        String url = "https://play.google.com/store/apps/details?id=com.intelbras.isiclite";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
        finish();
    }

    /**
     * Counts the device as online when either mobile or wifi is CONNECTED or CONNECTING. A missing
     * network type gives a null state, which counts as offline: mobile null with wifi DISCONNECTED
     * shows the dialog and returns false, while mobile DISCONNECTED with wifi CONNECTED returns
     * true.
     */
    private boolean checkNetworkInfo() {

        ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        //mobile 3G Data Network
        android.net.NetworkInfo.State mobile = null;
        if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
            mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        }
        //wifi
        android.net.NetworkInfo.State wifi = null;
        if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
            wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        }
        //If the mobile is available, if not, it may be
        // that the mobile network is turned off, add judgment
        if (mobile == null || ((mobile != android.net.NetworkInfo.State.CONNECTED) && (mobile != android.net.NetworkInfo.State.CONNECTING))) {

            if (wifi != android.net.NetworkInfo.State.CONNECTED && wifi != android.net.NetworkInfo.State.CONNECTING) {
                // The dialog can't be cancelled; confirm opens wireless settings under request
                // code 2 and cancel calls checkPassword directly, so both lead on to the password
                // step.
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setTitle(R.string.common_msg_title).setMessage(R.string.common_msg_no_network)
                        .setCancelable(false).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivityForResult(new Intent( //添加action 进入网络设置界面
                                Settings.ACTION_WIRELESS_SETTINGS),2);
                    }
                })
                        .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                checkPassword();
                            }
                        }).show();
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the splash can't be left during the wait, the permission request or
        // its dialogs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does the logo wait off the main thread, then the permission request, whose callbacks only
     * post messages to mHandler.
     */
    class WaitThread extends Thread {
        @Override
        public void run() {
            long nowTime = System.currentTimeMillis();
            // Sleeps only for what is left of the two seconds: if setup took 300 ms the thread
            // sleeps 1700 ms, and at 2000 ms or more it doesn't sleep. An interruption is logged
            // and the thread goes on at once.
            long costTime = nowTime - startTime;
            if (costTime < MIN_WAIT_TIME) {
                try {
                    Thread.sleep(MIN_WAIT_TIME - costTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            HiPermission.create(SplashActivity.this)
                    .msg(getString(R.string.permission_write_msg))
                    .title(getString(R.string.permission_wirte_title))
                    .checkSinglePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                        @Override
                        public void onClose() {

                        }

                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onDeny(String permission, int position) {
                            // Whether permission is denied or granted, API levels above 28 get the
                            // mandatory update dialog and older ones the normal launch path; the
                            // answer only matters later, when a download button tries to back up.
                            if (Build.VERSION.SDK_INT > 28) {
                                mHandler.sendEmptyMessage(DIALOG_FORCE);
                            } else {
                                mHandler.sendEmptyMessage(GOTO_MAINACTIVITY);
                            }

                        }

                        @Override
                        public void onGuarantee(String permission, int position) {
                            if (Build.VERSION.SDK_INT > 28) {
                                mHandler.sendEmptyMessage(DIALOG_FORCE);
                            } else {
                                mHandler.sendEmptyMessage(GOTO_MAINACTIVITY);
                            }
                        }
                    });
        }
    }

}
