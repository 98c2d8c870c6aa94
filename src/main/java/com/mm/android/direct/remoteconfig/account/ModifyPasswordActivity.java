/*
 * Lets the user change the login password stored for one device, chosen by the "deviceId" intent
 * extra. The save button runs modifyPassword, which checks the three fields and passes the change
 * to AccountModule. The outcome comes back asynchronously through onModifyPW. This activity gets
 * that reply only while it is AccountModule's callback, from onResume until onDestroy clears it.
 * On success the new password is written to the local device record and that device is logged out.
 */
package com.mm.android.direct.remoteconfig.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.account.AccountModule;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.io.UnsupportedEncodingException;

public class ModifyPasswordActivity extends BaseActivity implements AccountModule.AccountCallBack
{
    /**
     * Taken from the "deviceId" extra, -1 when absent; reused in onModifyPW to reload the record.
     */
    private int mDeviceId;
    /**
     * Null when DeviceManager has no device with this id, which modifyPassword reports with a
     * timeout dialog.
     */
    private Device mLocalDevice;
    private EditText mOldEdit;
    private EditText mNewEdit;
    private EditText mConfirmEdit;
    /**
     * Created with the activity on the main thread, so refrashUI's posted work runs there.
     */
    private Handler mHandler = new Handler();
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        startUP();
        setContentView(R.layout.modify_password);
        initUI();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MyApplication.ACTION_INTENT_DISCONNECT);
    }
    
    @Override
    protected void onDestroy()
    {
        clear();
        AccountModule.instance().setCallback(null);
        super.onDestroy();
    }
    
    @Override
    protected void onResume()
    {
        // Registered again on every resume so replies reach this screen; the registration is
        // cleared only in onDestroy, not on pause.
        AccountModule.instance().setCallback(this);
        super.onResume();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean nRet;
        // Back goes through exit, so the progress dialog is hidden and the slide-back animation
        // replaces the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            exit();
            nRet = true;
        }
        else
        {
            nRet = super.onKeyDown(keyCode, event);
        }
        return nRet;
    }
    
    private void startUP()
    {
        UIUtility.checkInit(this);
        
        mDeviceId = getIntent().getIntExtra("deviceId", -1);
        getLocalDevice(mDeviceId);
    }
    
    private void clear()
    {
        hindProgressDialog();
    }
    
    private void exit()
    {
        clear();
        this.finish();
        this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }
    
    private void initUI()
    {
        // 最上边的菜单布局
        ((TextView)findViewById(R.id.title_center)).setText(R.string.remote_type_account_pwd_modify);
        
        ImageView btnBack = (ImageView)this.findViewById(R.id.title_left_image);
        btnBack.setBackgroundResource(R.drawable.title_btn_back);
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                exit();
            }
        });
        
        ImageView title_right = (ImageView)findViewById(R.id.title_right_image);
        title_right.setBackgroundResource(R.drawable.title_save_btn);
        title_right.setVisibility(View.VISIBLE);
        title_right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                modifyPassword();
            }
        });
        mOldEdit = (EditText)findViewById(R.id.password_old_text);
        mNewEdit = (EditText)findViewById(R.id.password_new_text);
        mConfirmEdit = (EditText)findViewById(R.id.password_confirm_text);
        mConfirmEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    mConfirmEdit.setError(null);
                }
            }
        });
    }
    
    private void getLocalDevice(int deviceId)
    {
        mLocalDevice = DeviceManager.instance().getDeviceByID(deviceId);
    }
    
    /**
     * Checks run in a fixed order and stop at the first failure, which gets the error text and the
     * focus: old length, new length, confirm length, then new equals confirm. With old "abc", new
     * "pass1" and confirm "pass2", all lengths pass and the confirm field shows the mismatch
     * message. Only when every check passes is a request sent, and a null device instead shows a
     * dialog whose confirm closes the screen.
     */
    private void modifyPassword()
    {
        String pw_invalid = getString(R.string.dev_msg_password_invalid);
        // Turns any "32" in the message into "16", the byte limit that checkPasswordLen enforces.
        pw_invalid = pw_invalid.replace("32", "16");
        
        // Values are trimmed, so leading or trailing spaces never become part of the password
        // sent.
        String newPd = mNewEdit.getText().toString().trim();
        String conPd = mConfirmEdit.getText().toString().trim();
        
        if (false == checkPasswordLen(mOldEdit.getText().toString().trim()))
        {
            mOldEdit.setError(pw_invalid);
            mOldEdit.requestFocus();
        }
        else if (false == checkPasswordLen(mNewEdit.getText().toString().trim()))
        {
            mNewEdit.setError(pw_invalid);
            mNewEdit.requestFocus();
        }
        else if (false == checkPasswordLen(mConfirmEdit.getText().toString().trim()))
        {
            mConfirmEdit.setError(pw_invalid);
            mConfirmEdit.requestFocus();
        }
        else if (false == newPd.equals(conPd))
        {
            mConfirmEdit.setError(getString(R.string.common_msg_pwd_modify_dif_pwd));
            mConfirmEdit.requestFocus();
        }
        else
        {
            hindProgressDialog();
            if (null == mLocalDevice)
            {
                showMyDialog(R.string.common_msg_connect_timeout, true);
            }
            else
            {
                showProgressDialog(R.string.common_msg_wait, false);
                // The progress dialog stays up until onModifyPW hides it.
                AccountModule.instance().modifyPW(mLocalDevice,
                                                                    mOldEdit.getText().toString().trim(),
                                                                    newPd);
            }
        }
    }
    
    /**
     * Passes when the UTF-8 encoding is at most 16 bytes, so the limit counts bytes, not
     * characters. "password" is 8 bytes and passes, while six CJK characters take 18 bytes and
     * fail. An empty string is 0 bytes and passes, and if the encoding is unsupported the result
     * stays false.
     */
    private boolean checkPasswordLen(String password)
    {
        boolean result = false;
        try
        {
            byte[] psdBuffer = password.getBytes("utf-8");
            if (16 >= psdBuffer.length)
            {
                result = true;
            }
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return result;
    }
    
    private void showMyDialog(final int resId, final boolean exit)
    {
        // Posted to the UI thread so callbacks can call it, and skipped once the activity is
        // finishing; any exception from building or showing the dialog is only printed.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (!isFinishing())
                {
                    try
                    {
                        new AlertDialog.Builder(ModifyPasswordActivity.this).setTitle(R.string.common_msg_title)
                            .setMessage(resId)
                            .setCancelable(false)
                            .setPositiveButton(R.string.common_confirm,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface d, int which)
                                    {
                                        // Only dialogs opened with exit true close the screen when
                                        // confirmed.
                                        if (exit)
                                        {
                                            exit();
                                        }
                                    }
                                })
                            .show();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    
    private void refrashUI()
    {
        // The fields are cleared through the handler, so the clearing runs on the main thread
        // after the current work returns.
        mHandler.post(new Runnable()
        {
            
            @Override
            public void run()
            {
                mOldEdit.setText("");
                mNewEdit.setText("");
                mConfirmEdit.setText("");
            }
        });
    }
    
    @Override
    public void onModifyPW(int result)
    {
        // Result 0 is success; any other value is turned into a message by ErrorHelper.
        hindProgressDialog();
        if (result == 0)
        {
            // The new password is read here, before the clearing queued by refrashUI can empty the
            // field.
            mLocalDevice.setPassWord(mNewEdit.getText().toString().trim());
            DeviceManager.instance().updateDevice(mLocalDevice);
            // Reloads the record so mLocalDevice reflects the stored update.
            getLocalDevice(mDeviceId);
            refrashUI();
            LoginModule.instance().logOut(mLocalDevice.getId());
            showToast(R.string.common_msg_pwd_modify_success);
        }
        else
        {
            showToast(ErrorHelper.getError(result, this));
        }
    }
    
}
