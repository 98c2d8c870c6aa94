/*
 * Shows a device's alarm outputs in a drop-down popup as on/off switches and toggles them on the
 * device. The caller sets the device with setDeviceId, then calls showPopWindow, which shows the
 * empty popup and asks AlarmOutModule for the current states. onQueryStates stores those states,
 * writes them to AlarmChannelManager and adds one row per stored channel. A tap calls
 * checkBoxClick, which sends a changed copy, and onIOContril either commits that copy and flips
 * the icon or drops it. The owner learns of dismissal and of the query reply through
 * AlarmOutCallBack.
 */
package com.mm.android.direct.remoteconfig.alarmout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.ALARM_CONTROL;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.utility.CloneUtils;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.alarmout.AlarmOutModule;
import com.mm.db.AlarmChannel;
import com.mm.db.AlarmChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class AlarmPopWindow implements AlarmOutModule.AlarmOutCallBack
{
    private Context mContext;
    private PopupWindow mPopWindow;
    private LinearLayout mParent;
    /**
     * Receives onDismiss when the popup closes and onResult when the state query answers, whatever
     * its result.
     */
    private AlarmOutCallBack mListener;
    
    public interface AlarmOutCallBack {
    	void onDismiss();
    	void onResult();
    }
    public void setDismissListener(AlarmOutCallBack l) {
    	mListener = l;
    }
    public AlarmPopWindow(Context context)
    {
        mContext = context;
        // Registers as the module's callback at construction, so query and control replies arrive
        // here.
        AlarmOutModule.instance().setCallback(this);
    }
    
    /**
     * States last confirmed by the device; mTempAlarmControls holds the copy sent with a pending
     * change.
     */
    private ALARM_CONTROL[] mAlarmControls;
    private ALARM_CONTROL[] mTempAlarmControls;
    private int mDeviceId;
    private Device mDevice;
    /**
     * Icon of the tap awaiting a reply; while non-null, new taps are ignored.
     */
    private ImageView mCurCheckBox;
    
    public void setDeviceId(int deviceId)
    {
        this.mDeviceId = deviceId;
        // Null when no device has this id, in which case showPopWindow shows the popup but sends
        // no query.
        mDevice = DeviceManager.instance().getDeviceByID(mDeviceId);
    }
    
    /**
     * Returns false without a popup when there is no context, and false after showing the popup
     * when there is no device. The window is shown empty, because rows are added later by
     * onQueryStates.
     */
    public boolean showPopWindow(View dropView, int width, int height, int xoff, int yoff)
    {
        if (mContext == null)
        {
            return false;
        }
        
        LayoutInflater mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.alarm_list, null);
        mParent = (LinearLayout)view.findViewById(R.id.alarm_layout);
        
        mPopWindow = new PopupWindow(view, width, height);
        // A background together with focusability lets the popup close on an outside touch or the
        // back key.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setFocusable(true);
        mPopWindow.update();
        
        mPopWindow.showAsDropDown(dropView, xoff, yoff);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if(mListener != null) {
					mListener.onDismiss();
				}
			}
        	
		});
        if (mDevice == null)
        {
            return false;
        }
        AlarmOutModule.instance().queryStates(mDevice);
        return true;
    }

    public void dismiss()
    {
        if (mPopWindow != null && mPopWindow.isShowing())
        {
            mPopWindow.dismiss();
        }
    }
    
    /**
     * Copies the confirmed states into the temp array, flips only the tapped entry and sends the
     * whole array. With states [0,1,0], tapping position 2 sends [0,1,1]. States other than 0 or 1
     * are sent unchanged. The tapped icon is kept so onIOContril can redraw it; until that reply
     * comes, further taps are ignored.
     */
    private void checkBoxClick(ImageView view, int position)
    {
        if (mCurCheckBox != null)
        {
            return;
        }
        mCurCheckBox = view;
        int state = mAlarmControls[position].state;
        for (int i = 0; i < mTempAlarmControls.length; i++)
        {
            mTempAlarmControls[i] = CloneUtils.clone(mAlarmControls[i]);
        }
        
        switch (state)
        {
            case 0:
            {
                mTempAlarmControls[position].state = 1;
            }
                break;
            case 1:
            {
                mTempAlarmControls[position].state = 0;
            }
                break;
            default:
                break;
        }
        AlarmOutModule.instance().ioControl(mDevice, mTempAlarmControls);
        
        return;
    }
    
    private void showMyDialog(String msg, final boolean close)
    {
        new AlertDialog.Builder(mContext).setTitle(R.string.common_msg_title)
            .setMessage(msg)
            .setCancelable(false)
            .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface d, int which)
                {
                    dismiss();
                }
            })
            .show();
    }
    
    @Override
    public void onQueryStates(int result, ALARM_CONTROL[] alarmCtrols)
    {
        // The owner is told before the result is checked, so it also hears of failures.
        if (mListener != null) {
        	mListener.onResult();
        }
        if (0 == result)
        {
            // An empty reply closes the popup with a message instead of showing an empty list.
            if (alarmCtrols.length <= 0)
            {
                mPopWindow.dismiss();
                Toast.makeText(mContext, R.string.remote_no_alarm_out, Toast.LENGTH_SHORT).show();
            }
            else
            {
                List<AlarmChannel> alarmChannels = new ArrayList<AlarmChannel>();
                mAlarmControls = alarmCtrols;
                // The temp array starts as clones, so its entries are separate objects from the
                // confirmed states.
                mTempAlarmControls = new ALARM_CONTROL[mAlarmControls.length];
                for (int i = 0; i < mAlarmControls.length; i++)
                {
                    mTempAlarmControls[i] = CloneUtils.clone(mAlarmControls[i]);
                    AlarmChannel alarmChannel = new AlarmChannel();
                    alarmChannel.setNum(mAlarmControls[i].index);
                    alarmChannel.setState(mAlarmControls[i].state);
                    alarmChannels.add(alarmChannel);
                }
                
                // States are saved first and the list is then read back, so row names come from
                // the stored channels.
                AlarmChannelManager.instance().updateAlarmChannlsByDev(mDeviceId,
                    alarmChannels,
                    mContext.getString(R.string.remote_alarm_out));
                List<AlarmChannel> mAlarmItems = AlarmChannelManager.instance().getAlarmChannelsByDev(mDeviceId);
                
                if (mAlarmItems != null)
                {
                    // position indexes both the stored list and mAlarmControls, which
                    // checkBoxClick uses.
                    for (int i = 0; i < mAlarmItems.size(); i++)
                    {
                        final int position = i;
                        final RelativeLayout item = (RelativeLayout)View.inflate(mContext, R.layout.alarm_item, null);
                        TextView deviceName = (TextView)item.findViewById(R.id.device_push_desc);
                        deviceName.setText(mAlarmItems.get(position).getName());
                        
                        ImageView deviceIcon = (ImageView)item.findViewById(R.id.device_push_icon);
                        
                        if (mAlarmItems.get(position).getState() == 1)
                        {
                            // The tag records which drawable is shown; onIOContril reads it to
                            // know which way to flip.
                            deviceIcon.setTag(R.drawable.common_body_switchon_n);
                            deviceIcon.setImageResource(R.drawable.common_body_switchon_n);
                        }
                        else
                        {
                            deviceIcon.setTag(R.drawable.common_body_switchoff_n);
                            deviceIcon.setImageResource(R.drawable.common_body_switchoff_n);
                        }
                        deviceIcon.setOnClickListener(new View.OnClickListener()
                        {
                            
                            @Override
                            public void onClick(View v)
                            {
                                checkBoxClick((ImageView)v, position);
                                
                            }
                        });
                        // A tap anywhere on the row acts like a tap on its switch icon.
                        item.setOnClickListener(new View.OnClickListener()
                        {
                            
                            @Override
                            public void onClick(View v)
                            {
                                ImageView icon = (ImageView)item.findViewById(R.id.device_push_icon);
                                checkBoxClick(icon, position);
                            }
                        });
                        mParent.addView(item);
                    }
                }
            }
        }
        else
        {
            // GET_CONFIG_FAILED is shown for every query failure; confirming the dialog closes the
            // popup.
            showMyDialog(ErrorHelper.getError(ErrorHelper.GET_CONFIG_FAILED, mContext), true);
        }
    }
    
    @Override
    public void onIOContril(int result, ALARM_CONTROL[] alarmCtrol)
    {
        // If the popup has closed, the pending tap is cleared and nothing is redrawn or committed.
        if (!mPopWindow.isShowing())
        {
            mCurCheckBox = null;
            return;
        }
        // Suppose the confirmed states are [0,1,0] and [0,1,1] was sent. On failure the temp array
        // is reset from the confirmed states to [0,1,0] and the icon stays as it is. On success
        // the icon flips and the confirmed array becomes [0,1,1].
        if (result != 0)
        {
            Toast.makeText(mContext, ErrorHelper.getError(ErrorHelper.SET_CONFIG_FAILED, mContext), Toast.LENGTH_SHORT).show();
            for (int i = 0; i < mAlarmControls.length; i++)
            {
                mTempAlarmControls[i] = CloneUtils.clone(mAlarmControls[i]);
            }
        }
        else
        {
            // the tag holds the drawable currently shown, so toggle it
            int resId = (Integer)mCurCheckBox.getTag();
            // Tags other than the two switch drawables leave the icon unchanged.
            switch (resId)
            {
                case R.drawable.common_body_switchoff_n:
                {
                    mCurCheckBox.setTag(R.drawable.common_body_switchon_n);
                    mCurCheckBox.setImageResource(R.drawable.common_body_switchon_n);
                }
                    break;
                case R.drawable.common_body_switchon_n:
                {
                    mCurCheckBox.setTag(R.drawable.common_body_switchoff_n);
                    mCurCheckBox.setImageResource(R.drawable.common_body_switchoff_n);
                }
                    break;
                default:
                    break;
            }
            for (int i = 0; i < mTempAlarmControls.length; i++)
            {
                mAlarmControls[i] = CloneUtils.clone(mTempAlarmControls[i]);
            }
        }
        // Clears the pending tap so the next tap is accepted.
        mCurCheckBox = null;
    }
    
}
