/*
 * Shows an incoming door-station call. It uses the message id in the intent to find the message
 * and its device, shows the device name, rings after 200 ms and starts a once-per-second timer
 * that ends the screen after about 31 seconds without an answer. The timer task runs off the main
 * thread and only posts message 0 to mHandler, which cancels the timer and finishes on the main
 * thread. Answer forwards the intent's extras to MainActivity. Hang-up, a new intent or
 * destruction stop the timer, and the last two also stop the ringtone.
 */
package com.mm.android.direct.door;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.door.eventmassage.DoorMessageBean;
import com.mm.android.direct.door.eventmassage.DoorMessageManager;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;

import java.util.Timer;
import java.util.TimerTask;

public class DoorCallActivity extends BaseActivity implements View.OnClickListener {
    
    private MusicTool mMusicTool;
    private DoorDevice mDevice;
    
    private Timer mTimer;
    private TimerTask mTimerTask;
    
    /**
     * Counts timer ticks; it is reset to 0 whenever the timer is cancelled, so a restarted ring
     * gets the full timeout.
     */
    private int mIndex = 0;
    
    private Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // Cancelling stops further ticks, which would otherwise keep posting more finish
                // messages.
                if (mTimer != null) {
                    mTimer.cancel();
                    DoorCallActivity.this.finish();
                }
                break;
            }
        }
        
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.door_call_layout);
        initData();
        // Without a msg extra there is no device to show, so the screen closes before any views,
        // timer or sound are set up.
        if (mDevice == null) {
            finish();
            return;
        }
        getViewElement();
        mTimer = new Timer();
        mTimerTask = new Task();
        // First tick at once, then one every 1000 ms.
        mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
        // The ring starts 200 ms later on the main thread; onDestroy removes it if the activity
        // closes first.
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                
                mMusicTool.playSound(0, 0);
            }
        }, 200);
    }
    
    @Override
    protected void onResume() {
        SharedPreferUtility.setInMemoryPosition(getApplicationContext(), "DOOR");
        super.onResume();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A second call replaces the first: the old timer and ringtone are stopped, and initData
        // makes a new MusicTool for the new message.
        if (mTimer != null) {
            mTimer.cancel();
            mIndex = 0;
        }
        
        if (mMusicTool != null) {
            mMusicTool.stopSound(0);
            mMusicTool = null;
        }
        
        setIntent(intent);
        initData();
        if (mDevice == null) {
            finish();
            return;
        }
        mTimer = new Timer();
        mTimerTask = new Task();
        mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                
                mMusicTool.playSound(0, 0);
            }
        }, 200);
        
    }
    
    @Override
    protected void onDestroy() {
        // A ring still waiting for its 200 ms does not start.
        mHandler.removeCallbacksAndMessages(null);
        if (mTimer != null) {
            mTimer.cancel();
            mIndex = 0;
        }
        
        if (mMusicTool != null) {
            // Stopping the sound runs on a separate thread, so onDestroy does not wait on it.
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    mMusicTool.stopSound(0);
                    mMusicTool = null;
                }
            }).start();
        }
        super.onDestroy();
    }
    
    private class Task extends TimerTask {
        
        @Override
        public void run() {
            // The first tick moves mIndex from 0 to 1, and the tick at about 30 s moves it to 31.
            // The next tick, about 31 s after the start, finds 31 > 30 and requests the finish.
            if (mIndex > 30) {
                Message message = mHandler.obtainMessage(0);
                mHandler.sendMessage(message);
            } else {
                mIndex++;
            }
            
        }
    }
    
    private void initData() {
        String msgId = getIntent().getStringExtra("msg");
        if (msgId == null) {
            mDevice = null;
            return;
        }
        // The message bean is looked up by the id, and its mDeviceId gives the DoorDevice shown on
        // screen.
        DoorMessageBean bean = DoorMessageManager.instance().getDoorMessageBean(msgId);
        mDevice = (DoorDevice) DeviceManager.instance().getDeviceByID(bean.mDeviceId);
        mMusicTool = new MusicTool(this);
        // Sound slot 0 is the one later played by playSound(0, 0) and stopped by stopSound(0).
        mMusicTool.SetRes(0, R.raw.b);
    }
    
    private void getViewElement() {
        TextView tv = (TextView) findViewById(R.id.device_name);
        ImageView answer = (ImageView) findViewById(R.id.answer);
        ImageView hangUp = (ImageView) findViewById(R.id.hang_up);
        tv.setText(mDevice.getDeviceName());
        answer.setOnClickListener(this);
        hangUp.setOnClickListener(this);
    }
    
    private void onHangUpClick() {
        // Hang-up finishes only when a timer exists; onDestroy then stops the ringtone.
        if (mTimer != null) {
            mTimer.cancel();
            mIndex = 0;
            finish();
        }
    }
    
    private void onAnswerClick() {
        Intent i = new Intent();
        // All extras of the call intent, including msg, are forwarded and source 9 is added.
        // CLEAR_TOP brings an existing MainActivity to the front and closes the activities above
        // it.
        i.putExtras(getIntent().getExtras());
        i.putExtra("source", 9);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setClass(DoorCallActivity.this, MainActivity.class);
        startActivity(i);
        finish();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hang_up:
			onHangUpClick();
			break;
		case R.id.answer:
			onAnswerClick();
			break;
		}
		
	}
}
