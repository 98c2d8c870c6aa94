/*
 * Lists a device's alarm outputs, each row with the output's name and three mode buttons (auto,
 * manual, off). The rows come from a CFG_ALARMOUT_INFO list passed in the "alarmOutInfo" extra,
 * not from a query. Tapping a mode changes the in-memory item at once and starts a
 * SetAlarmOutTask. That task's result in setAlarmOutResult either restores the old mode or saves
 * the list to AlarmChannelManager through refresh. Tapping a name opens DialogActivity to rename
 * the channel, and a RESULT_OK return also runs refresh.
 */
package com.mm.android.direct.remoteconfig.alarmout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.CFG_ALARMOUT_INFO;
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseListActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.alarmout.AlarmOutModule;
import com.mm.buss.alarmout.SetAlarmOutTask;
import com.mm.db.AlarmChannel;
import com.mm.db.AlarmChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.StringUtility;

import java.util.ArrayList;
import java.util.List;

public class AlarmOutActivity extends BaseListActivity
    implements AlarmOutModule.AlarmOutCallBack ,SetAlarmOutTask.setAlarmOutCallback{
    
    /**
     * -1 when the "deviceId" extra is missing.
     */
    private int mDeviceId;
    private Device mDevice;
    /**
     * Shared with the adapter and with each SetAlarmOutTask, so a mode changed here is the value
     * they read.
     */
    private List<CFG_ALARMOUT_INFO> mAlarmItems;
    private AlarmOutAdapter mAdapter;
    /**
     * Set while the rename dialog is open so a second tap on a name starts no other one;
     * onActivityResult resets it whatever the result.
     */
    private boolean mIsOpenDialog = false;
    private boolean mBPreview = false;
    private CFG_ALARMOUT_INFO [] alarmOutput;

    /**
     * Holds an empty list only until InitData replaces it with the one from the intent.
     */
    public AlarmOutActivity(){
        mAlarmItems = new ArrayList<CFG_ALARMOUT_INFO>();
    }
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle)
    {
        UIUtility.checkInit(this);
        super.onCreate(icicle);
        setContentView(R.layout.listtree);
        InitData();
        InitUI();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        AlarmOutModule.instance().setCallback(this);
    }

    @Override
    protected void onPause()
    {
        // Given up here, as the screen below takes it over when it resumes.
        AlarmOutModule.instance().setCallback(null);
        super.onPause();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        mIsOpenDialog = false;
        // 102 is the request code used by mdyAlarmOutChannelName.
        if (requestCode == 102)
        {
            if (resultCode == RESULT_OK)
            {
                refresh();
            }
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);
    }
    
    private void InitData()
    {
        mDeviceId = getIntent().getIntExtra("deviceId", -1);
        mDevice = DeviceManager.instance().getDeviceByID(mDeviceId);
	
        // The unchecked cast relies on the extra holding a List of CFG_ALARMOUT_INFO.
        mAlarmItems =   (List<CFG_ALARMOUT_INFO>) getIntent().getExtras().getSerializable("alarmOutInfo");
    }
    
    private void InitUI()
    {
        // 最上边的菜单布局
        ImageView backButton = (ImageView)this.findViewById(R.id.title_left_image);
        backButton.setBackgroundResource(R.drawable.title_btn_back);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        ((TextView)this.findViewById(R.id.title_center)).setText(R.string.fun_alarm_out);
        
        // Given the same list object as mAlarmItems, so notifyDataSetChanged redraws whatever the
        // activity changed in place.
        mAdapter = new AlarmOutAdapter(this, R.layout.alarm_activity_item, mAlarmItems);
        setListAdapter(mAdapter);
        
    }
    
    /**
     * Copies each item's channel ID and output mode into an AlarmChannel and passes them to
     * AlarmChannelManager for this device with the remote_alarm_out string, then redraws. For
     * items with IDs 0 and 1 in modes 2 and 0, the stored channels are (0, 2) and (1, 0).
     */
    private void refresh()
    {
        List<AlarmChannel> alarmChannels = new ArrayList<AlarmChannel>();
        for (int i = 0; i < mAlarmItems.size(); i++)
        {
            AlarmChannel alarmChannel = new AlarmChannel();
            alarmChannel.setNum(mAlarmItems.get(i).nChannelID);
            alarmChannel.setState(mAlarmItems.get(i).nOutputMode);
            alarmChannels.add(alarmChannel);
        }
        
        AlarmChannelManager.instance().updateAlarmChannlsByDev(mDeviceId,
            alarmChannels,
            getString(R.string.remote_alarm_out));
        mAdapter.notifyDataSetChanged();
    }
    
    /*
     * 修改报警输出通道的名称
     * 
     * @param position 通道位置
     */
    private void mdyAlarmOutChannelName(int position)
    {
        
        if (!mIsOpenDialog)
        {
            Intent i = new Intent();
            i.putExtra("type", DialogActivity.TYPE_ALARM_OUT_NAME);
            i.putExtra("deviceId", mDeviceId);
            // The row position, not nChannelID, is sent as the channel id.
            i.putExtra("channel_id", position);
            i.setClass(getApplicationContext(), DialogActivity.class);
            startActivityForResult(i, 102);
            
            mIsOpenDialog = true;
        }
    }
    
    /**
     * The item's mode changes before the task starts, so the task gets a list already holding the
     * new value plus the old one for undo. With row 1 in mode 0 and a tap on manual, the item
     * becomes 1 and the task gets oldMode 0 and newMode 1. On failure, setAlarmOutResult puts 0
     * back.
     */
    private void checkBoxClick(int position, int mode)
    {
        int oldMode = mAlarmItems.get(position).nOutputMode;
        mAlarmItems.get(position).nOutputMode = mode;
        SetAlarmOutTask task=new SetAlarmOutTask(
                mDevice,mAlarmItems,position,oldMode,mode,AlarmOutActivity.this);
        task.execute();
    }
    
    private class AlarmOutAdapter extends ArrayAdapter<Object>
    {
        
        private int mResouce;
        private LayoutInflater mInflater;
        
        public AlarmOutAdapter(Context context, int textViewResourceId, List objects)
        {
            super(context, textViewResourceId, objects);
            this.mInflater = LayoutInflater.from(context);
            mResouce = textViewResourceId;
        }
        
        @Override
        public int getCount()
        {
            // Reads the activity's list directly.
            return mAlarmItems.size();
        }
        
        
        class ViewHolder
        {
            TextView alarmName;
            ImageView deviceIcon;
            TextView triggerAutoMode;
            TextView triggerManualMode;
            TextView triggerOffMode;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Rows are reused: views are looked up once per new row and kept in a ViewHolder
            // stored as the tag.
            if (null == convertView)
            {
                holder = new ViewHolder();
                convertView = mInflater.inflate(mResouce, null);
                
                holder.alarmName = (TextView)convertView.findViewById(R.id.device_alarm_name);
                
                holder.triggerAutoMode = (TextView)convertView.findViewById(R.id.device_alarm_trigger_auto);
                
                holder.triggerManualMode = (TextView)convertView.findViewById(R.id.device_alarm_trigger_manual);
                
                holder.triggerOffMode = (TextView)convertView.findViewById(R.id.device_alarm_trigger_off);
                
                holder.deviceIcon = (ImageView)convertView.findViewById(R.id.device_push_icon);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.alarmName.setText(StringUtility.byteArray2String(mAlarmItems.get(position).szChnName));
            // All three mode buttons are shown on every row.
            holder.triggerAutoMode.setVisibility(View.VISIBLE);
            holder.triggerManualMode.setVisibility(View.VISIBLE);
            holder.triggerOffMode.setVisibility(View.VISIBLE);
            // A mode outside 0 to 2 leaves the three selection states as they were.
            if (mAlarmItems.get(position).nOutputMode == 0)
            {
                holder.triggerAutoMode.setSelected(true);
                holder.triggerManualMode.setSelected(false);
                holder.triggerOffMode.setSelected(false);
            }
            else if (mAlarmItems.get(position).nOutputMode == 1)
            {
                holder.triggerAutoMode.setSelected(false);
                holder.triggerManualMode.setSelected(true);
                holder.triggerOffMode.setSelected(false);
            }
            else if (mAlarmItems.get(position).nOutputMode == 2)
            {
                holder.triggerAutoMode.setSelected(false);
                holder.triggerManualMode.setSelected(false);
                holder.triggerOffMode.setSelected(true);
            }
            
            final int index = position;
            // Listeners are set again on every bind because a reused row may now show another
            // position.
            holder.alarmName.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    mdyAlarmOutChannelName(index);
                }
            });
            
            // Captured so each click handler updates the buttons of this row.
            final ViewHolder boundHolder = holder;
            
            // output modes: 0 auto, 1 manual, 2 off
            holder.triggerAutoMode.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The highlight changes before the device confirms; a failure is undone by the
                    // redraw in setAlarmOutResult.
                    boundHolder.triggerAutoMode.setSelected(true);
                    boundHolder.triggerManualMode.setSelected(false);
                    boundHolder.triggerOffMode.setSelected(false);
                    checkBoxClick(index, 0);
                }
            });
            holder.triggerManualMode.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    boundHolder.triggerAutoMode.setSelected(false);
                    boundHolder.triggerManualMode.setSelected(true);
                    boundHolder.triggerOffMode.setSelected(false);
                    checkBoxClick(index, 1);
                }
            });
            holder.triggerOffMode.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    boundHolder.triggerAutoMode.setSelected(false);
                    boundHolder.triggerManualMode.setSelected(false);
                    boundHolder.triggerOffMode.setSelected(true);
                    checkBoxClick(index, 2);
                }
            });
            return convertView;
        }
    }
    
    
    @Override
    public void onQueryStates(int result, ALARM_CONTROL[] mAlarmCtrol)
    {
        // do nothing
    }
    
    @Override
    public void onIOContril(int result, ALARM_CONTROL[] alarmCtrols)
    {
        // Replies that arrive after the activity began finishing are dropped.
        if (this.isFinishing())
        {
            return;
        }
        
        if (result != 0)
        {
            // SET_CONFIG_FAILED is shown for every failure instead of the returned result; success
            // needs no action here.
            Toast.makeText(this, ErrorHelper.getError(ErrorHelper.SET_CONFIG_FAILED, this), Toast.LENGTH_SHORT).show();
          
        }
       
    }

    @Override
    public void setAlarmOutResult(int result, int position, int oldMode, int newMode)
    {
        // Called when a SetAlarmOutTask ends, with the position and modes checkBoxClick gave it.
        // On failure the item gets oldMode back and the list is redrawn so the highlight follows.
        // On success the list is saved through refresh.
        if(result !=0)
        {
            Toast.makeText(this, ErrorHelper.getError(ErrorHelper.SET_CONFIG_FAILED, this), Toast.LENGTH_SHORT).show();
            mAlarmItems.get(position).nOutputMode = oldMode;
            mAdapter.notifyDataSetChanged();
        }
        else
        {
            showToast(R.string.common_msg_save_cfg_success);
            refresh();
        }
        
    }
    
    
}
