/*
 * Shows the stored devices in a pull-to-refresh list and offers actions for each one through a
 * popup menu: disk status, rename, remote configuration, alarm-output control and delete. The rows
 * come from DeviceManager.getAllDevice(0) into devData, which setData refills and the adapter
 * draws; paths that can change the stored devices call setData and then notifyDataSetChanged. The
 * bottom bar reads the cloud account from preferences, and its refresh button fetches that
 * account's device list on a worker thread, inserts new devices, and reports the outcome through a
 * Handler on the UI thread. Disk and alarm-output queries run asynchronously and answer through
 * the callback methods, which open detail screens for mCurDevice, the device last tapped. Deleting
 * first cancels the push subscription when the device has one, then removes its rows from the
 * devices, channels and pushs tables in one transaction.
 */
package com.mm.android.direct.devicemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.CFG_ALARMOUT_INFO;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.push.PushMessageManager;
import com.mm.android.direct.remoteconfig.TeleConfigListActivity;
import com.mm.android.direct.remoteconfig.alarmout.AlarmOutActivity;
import com.mm.android.direct.remoteconfig.disk.DiskStateActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.PullToRefreshListView;
import com.mm.buss.alarmout.AlarmOutModule;
import com.mm.buss.alarmout.QueryAlarmOutTask;
import com.mm.buss.disk.DiskModule;
import com.mm.buss.login.LoginModule;
import com.mm.buss.push.PushConfigServer;
import com.mm.db.AlarmChannel;
import com.mm.db.AlarmChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.params.IN_PushAlarmStop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceManagerFragment extends BaseFragment implements QueryAlarmOutTask.OnQueryAlarmOutListener,AlarmOutModule.AlarmOutCallBack,DiskModule.DiskCallBack{
     
    /**
     * Push registration token, read from FirebaseInstanceId just before a subscription is
     * cancelled and sent to stopPushAlarm as strRegisterID.
     */
    private String mRegisterId = null;
    
    private static final String PREKEY = "dm_registration";
    private static final String PREFERENCE = "com.google.android.c2dm";
    /**
     * Device the user last tapped; every popup action and async callback acts on it, so the item
     * click must set it before the popup appears.
     */
    private Device  mCurDevice = null;
    
	public static final int REQUEST_STARTPREVIEW = 101;
	/**
	 * ADDDEVICELOCAL is used by both the add flow and the rename screen, so a RESULT_OK from
	 * either reloads the list; REQUEST_STARTPREVIEW is read as a result code from the add flow.
	 */
	private static final int ADDDEVICELOCAL = 100;
	private static final int REQUEST_LOGIN_DDNS = 102;
    /**
     * Handler message code, not an activity request code; it carries the cloud refresh return
     * value in arg1.
     */
    private static final int REFREAHLIST = 103;
    
    /**
     * Cloud account state loaded by setCloudLayout from the "dss_config" preferences;
     * reflashCloudDevices logs in with the name, password and type.
     */
    private boolean mIsLogin = false;
    private boolean mAutoLogin = false;
    private String mDDNSName,mDDNSPassword;
    private int mDDNSDeviceType;

	private DeviceListAdapter adapter;
	/**
	 * Bottom bar holding the login entry and the account bar, of which setCloudLayout keeps one
	 * visible.
	 */
	private View mDDNSButtom;
	private View mLoginView;
	private View mAccountView;
	private ProgressDialog mProgressDialog;
	private TextView mAccounText;
	/**
	 * Created lazily on the first item tap and reused for later taps.
	 */
	private PopupWindow mDetailWoWindow;
	private Activity mActivity;
	
	/**
	 * Same list object the adapter holds; setData refills it in place, so the adapter sees the new
	 * contents without being rebuilt.
	 */
	private List<Device> devData;
	/**
	 * Opened in onCreateView and closed in onDestroy; the delete flow runs its raw query and
	 * transactions on it.
	 */
	private SQLiteDatabase mDB;
    
    /**
     * When this equals "lite", the disk and remote configuration entries are removed from the
     * popup.
     */
    private String mVersion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity is captured before super.onCreate because the utility calls here need a
		// context.
		mActivity = this.getActivity();
		UIUtility.checkInit(mActivity);
		mVersion = UIUtility.getVersion(mActivity);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
	    // Registers for disk and alarm-output results while visible; onDestroy clears both so
	    // later results no longer reach this fragment.
	    AlarmOutModule.instance().setCallback(this);
	    DiskModule.instance().setCallback(this);
		// Reloaded on each resume because other screens may have added, renamed or removed
		// devices; the adapter already exists since onCreateView runs before onResume.
		setData();
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the add-device flow and the account flow can change the stored account and devices,
		// so the cloud bar and the list are reloaded.
		if (((requestCode == ADDDEVICELOCAL) || requestCode == REQUEST_LOGIN_DDNS) && (resultCode == Activity.RESULT_OK)){
			setCloudLayout();
			setData();
			adapter.notifyDataSetChanged();
		}
		else if(requestCode == ADDDEVICELOCAL && resultCode == REQUEST_STARTPREVIEW){
		    // The add flow returned extras meant for live preview, so they become the preview
		    // fragment's arguments and it replaces this content.
		    Fragment mLivePreivewFragment = new LivePreviewFragment();
		    mLivePreivewFragment.setArguments(data.getExtras());
		    if(mActivity instanceof CCTVMainActivity){		        
		        CCTVMainActivity mCctvMainActivity = (CCTVMainActivity)mActivity;
		        mCctvMainActivity.switchContent(mLivePreivewFragment);
		    }
		    CCTVMainActivity.instance.setSelectedMenu(0, 0);
		}
		super.onActivityResult(requestCode, resultCode, data);
		System.gc();
	}

	@Override
	public void onDestroy() {
		// Only closed when still open, and nulled so a repeated destroy does nothing.
		if(mDB != null && mDB.isOpen()){
			mDB.close();
			mDB = null;
		}
		dismissDialog();
		if(mDetailWoWindow != null){
			mDetailWoWindow.dismiss();
		}
		AlarmOutModule.instance().setCallback(null);
		DiskModule.instance().setCallback(null);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.device_manager, container, false);
		
		//back btn
        ((ImageView) view.findViewById(R.id.title_left_image)).setVisibility(View.INVISIBLE);
        ImageView backImage = (ImageView) view.findViewById(R.id.title_left_image);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtility.showLeftMainMenu(DeviceManagerFragment.this);
            }
        });
        //title 
        ((TextView) view.findViewById(R.id.title_center)).setText(R.string.fun_dev_manage);
        
        //add btn
        final ImageView rightImageBtn = (ImageView) view.findViewById(R.id.title_right_image);
        rightImageBtn.setBackgroundResource(R.drawable.title_add_btn);
        rightImageBtn.setVisibility(View.VISIBLE);
        rightImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLocalDevice();
            }
        });
		
		mDDNSButtom = view.findViewById(R.id.buttom);
        mDDNSButtom.setVisibility(View.VISIBLE);
        mLoginView = mDDNSButtom.findViewById(R.id.login_layout);
        LinearLayout login = (LinearLayout)mLoginView.findViewById(R.id.login);
		login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login entry opens the account screen without the "accountManger" extra,
                // while the two account-bar entries below set it to true; all three return under
                // REQUEST_LOGIN_DDNS.
                Intent intent = new Intent();
                intent.setClass(mActivity, DDNSManagerActivity.class);
                startActivityForResult(intent, REQUEST_LOGIN_DDNS);
            }
        });
		mAccountView = mDDNSButtom.findViewById(R.id.account_layout);
		ImageView accountImage = (ImageView)mAccountView.findViewById(R.id.account);
		accountImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("accountManger", true);
                intent.setClass(mActivity, DDNSManagerActivity.class);
                startActivityForResult(intent, REQUEST_LOGIN_DDNS);
            }
        });
		mAccounText = (TextView)mAccountView.findViewById(R.id.account_text);
		mAccounText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mAccounText.getPaint().setAntiAlias(true);
		mAccounText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("accountManger", true);
                intent.setClass(mActivity, DDNSManagerActivity.class);
                startActivityForResult(intent, REQUEST_LOGIN_DDNS);
            }
        });
		ImageView refrash = (ImageView)mAccountView.findViewById(R.id.refrash);
		refrash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reflashCloudDevices();
            }
        });
		
		// Must run after mLoginView, mAccountView and mAccounText are found, since it toggles and
		// fills them.
		setCloudLayout();

		// The list must exist before setData fills it and before the adapter is built around it.
		devData = new ArrayList<Device>();
		mDB = mActivity.openOrCreateDatabase(DBHelper.DB_NAME,
				Context.MODE_PRIVATE, null);
		setData();
        adapter = new DeviceListAdapter(mActivity, R.layout.device_item, devData);
		PullToRefreshListView list = (PullToRefreshListView) view
				.findViewById(R.id.device_listview);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the list header occupies the first position
				mCurDevice = (Device) adapter.getItem(position-1);
				if(mDetailWoWindow == null)
					initDetailMenuWindow();

		        // Worked example, if dip2px gives diff 30 and windowHeight 180 on a 1920-pixel
		        // screen: an item at top 1700 with height 150 gives y = 1700 + 150 - 30 = 1820,
		        // which exceeds 1920 - 180 = 1740, so y becomes 1700 - 180 + 30 = 1550 and the
		        // triangle points down.
		        final Display screen = getActivity().getWindowManager().getDefaultDisplay();

                int height = screen.getHeight(); // 屏幕的高度  
                int y = 0;
                boolean triangleUp = true;
                
                // 记录View左上角的绝对坐标  
                int[] location = new int[2];  
                view.getLocationInWindow(location);
                int diff = UIUtility.dip2px(getActivity(), 10);
                int windowHeight = UIUtility.dip2px(getActivity(), 60);
                // By default the menu overlaps the item's bottom edge by diff pixels, with the
                // triangle pointing up at the item.
                y = location[1] + view.getHeight() - diff;
                
                // show the menu above the item when there is no room below it
                if(y > height - windowHeight){
                    y = location[1] - windowHeight + diff;
                    triangleUp = false;
                }
                // The triangle side is set before showing so the arrow points at the tapped row in
                // both placements.
                switchBackGround(mDetailWoWindow.getContentView(),triangleUp);
				// x is 0 because the popup is as wide as the window; y is in window coordinates
				// from getLocationInWindow.
				mDetailWoWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, y);	
			}
		});
		return view;
	}

	/**
	 * Builds the popup once and wires each entry to mCurDevice at click time, so the same menu
	 * serves whichever device was tapped last.
	 */
	private void initDetailMenuWindow(){
		View popView = View.inflate(mActivity, R.layout.device_manager_menu, null);
		mDetailWoWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable together with focus lets a touch outside the popup or the back key
		// close it.
		mDetailWoWindow.setBackgroundDrawable(new BitmapDrawable());
		mDetailWoWindow.setFocusable(true);
		
		LinearLayout diskMes = (LinearLayout) popView.findViewById(R.id.devicemanager_disk);
		if("lite".equals(mVersion)){
			diskMes.setVisibility(View.GONE);
		}
		diskMes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // The wait dialog cannot be cancelled; onQueryDiskInfo hides it and opens the disk
			    // screen, and the popup stays open until that answer arrives.
			    showProgressDialog(R.string.common_msg_wait,false);
			    DiskModule.instance().queryDiskInfo(mCurDevice);			    
			}
		});
		
		LinearLayout devRename = (LinearLayout) popView.findViewById(R.id.devicemanager_rename);
		devRename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
	        	// Rename reuses the device detail screen in "edit" mode under ADDDEVICELOCAL, so a
	        	// RESULT_OK reloads the renamed device.
	        	intent.putExtra("type", "edit");
	        	intent.putExtra("id", mCurDevice.getId());
	        	intent.putExtra("name", mCurDevice.getDeviceName());
	        	startActivity(intent, DeviceDetailActivity.class, ADDDEVICELOCAL);
	        	mDetailWoWindow.dismiss();
			}
		});

		LinearLayout remoteConfig = (LinearLayout) popView.findViewById(R.id.devicemanager_remote);
        if ("lite".equals(mVersion)) {
            remoteConfig.setVisibility(View.GONE);
        }
		remoteConfig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Demo devices are refused remote configuration with a permission message, and the
			    // popup stays open.
			    if(DeviceManager.instance().isDHDemo(mCurDevice)){
			        showToast(R.string.common_msg_no_permission);
			    }else{
			        Intent intent = new Intent();
	                intent.putExtra("id", mCurDevice.getId());
	                startActivity(intent, TeleConfigListActivity.class, 2);
	                mDetailWoWindow.dismiss();			        
			    }
			}
		});
		
		LinearLayout alarmOut = (LinearLayout) popView.findViewById(R.id.devicemanager_alarm);
		alarmOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressDialog(R.string.common_msg_wait,false);
			    // The task reports to onQueryAlarmOutResult, which hides the wait dialog shown
			    // above.
			    QueryAlarmOutTask task = new QueryAlarmOutTask(mCurDevice, DeviceManagerFragment.this);
				task.execute();
			}
		});
		
		LinearLayout delete = (LinearLayout) popView.findViewById(R.id.devicemanager_delete);
		delete.setOnClickListener(new DeleteListener());
	}
	
	
    /**
     * Rebuilds RelativeLayout params each time: pointing up puts the triangle on top with the body
     * below it, pointing down puts the body on top with the down-pointing triangle below. The body
     * height is fixed at 50dp, and the triangle view must be a LinearLayout whose first child is
     * the ImageView.
     */
    private void switchBackGround(View contentView,boolean isUpSide){
	    View body = contentView.findViewById(R.id.body);
	    View triangle = contentView.findViewById(R.id.triangle);
	    ImageView triangleImg = (ImageView)((LinearLayout)triangle).getChildAt(0);
	    RelativeLayout.LayoutParams bodyLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,UIUtility.dip2px(getActivity(), 50));
	    RelativeLayout.LayoutParams triangleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	    if(isUpSide){
	        triangleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        bodyLayoutParams.addRule(RelativeLayout.BELOW,R.id.triangle);
	        triangleImg.setBackgroundResource(R.drawable.devicemanager_triangle);
	    }else{
	        bodyLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        triangleLayoutParams.addRule(RelativeLayout.BELOW,R.id.body);
	        triangleImg.setBackgroundResource(R.drawable.devicemanager_triangle_down);
	    }
	    body.setLayoutParams(bodyLayoutParams);
	    triangle.setLayoutParams(triangleLayoutParams);
	}

	/**
	 * Starts the target for a result and applies the zoom transition; results with known codes
	 * come back to onActivityResult.
	 */
	private void startActivity(Intent intent, Class<?> cls, int requestCode) {
		intent.setClass(mActivity, cls);
		startActivityForResult(intent, requestCode);
		mActivity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	/**
	 * Opens the device type picker under ADDDEVICELOCAL with a slide transition; its result either
	 * reloads the list or switches to live preview.
	 */
	private void addLocalDevice() {
		Intent i = new Intent();
		i.setClass(mActivity, DeviceTypeActivity.class);
		startActivityForResult(i, ADDDEVICELOCAL);
		mActivity.overridePendingTransition(R.anim.activity_right,
				R.anim.activity_left);
	}

	/**
	 * Dismisses only a showing dialog and then drops the reference, so later calls do nothing.
	 */
	private void dismissDialog(){
		if(mProgressDialog!=null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

    /**
     * Clears and refills the shared list rather than replacing it, keeping the adapter's reference
     * valid; callers must still call notifyDataSetChanged.
     */
    private void setData() {
		List<Device> list = DeviceManager.instance().getAllDevice(0);
		devData.clear();
		devData.addAll(list);
	}

	/**
	 * Adapter over the shared device list, with item ids equal to positions.
	 */
	private class DeviceListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private int mResouce;
		private List<Device> mList;

		public DeviceListAdapter(Context context, int textViewResourceId, List<Device> lists) {
			mInflater = LayoutInflater.from(context);
			mResouce = textViewResourceId;
			mList = lists;
		}

		public int getCount() {
			return mList.size();
		}

		public long getItemId(int position) {
			return position;
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		/**
		 * Reuses recycled rows through a ViewHolder stored as the view tag, so findViewById runs
		 * only when a row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(mResouce, null);
				holder.deviceImage = (ImageView) convertView.findViewById(R.id.device_icon);
				holder.deviceName = (TextView) convertView.findViewById(R.id.device_item_desc);
				holder.arrowImage = (ImageView) convertView.findViewById(R.id.device_arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Device device = mList.get(position);
			// A device with a non-empty user name gets the normal icon; a null or empty user name
			// gets the error icon.
			if(device.getUserName()!=null&&!"".equals(device.getUserName())){
				holder.deviceImage.setBackgroundResource(R.drawable.devicemanager_device_select);
			}else{
				holder.deviceImage.setBackgroundResource(R.drawable.devicemanager_device_error_select);
			}
            
			holder.deviceName.setText(device.getDeviceName());
			holder.arrowImage.setVisibility(View.GONE);

			return convertView;
		}

		class ViewHolder {
			ImageView deviceImage;
			TextView deviceName;
			ImageView arrowImage;
		}
	}
    
    /**
     * Created with no looper argument, so it handles messages on the thread that built the
     * fragment, which lets the refresh worker report back to the UI thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Messages arriving after the activity starts finishing are dropped, so no toast or
            // list update reaches a closing screen.
            if(mActivity.isFinishing()){
                return;
            }
            switch (msg.what) {
            case REFREAHLIST:
                int resId = R.string.common_msg_request_timeout;
                // Each refresh return code selects a message; -1, 0, 1 and 2 map to their own
                // strings, and any other value keeps the timeout string.
                switch (msg.arg1) {
                case -1:
                    resId = R.string.common_msg_request_timeout;
                    break;
                case 0:
                    resId = R.string.ddns_dev_refresh;
                    break;
                case 1:
                    resId = R.string.ddns_empty_dev;
                    break;
                case 2:
                    resId = R.string.common_msg_pwd_modify_login_error;
                    break;
                }
                showToast(resId);
                // Only a return code of 0 reloads the list; the worker has already inserted the
                // new devices by the time this message arrives.
                if(msg.arg1 == 0){
                    setData();
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Shows a non-cancelable wait dialog, fetches the account's devices on a worker thread into
     * tempList, inserts each one not already stored, then posts the fetch return code to mHandler.
     */
    private void reflashCloudDevices(){
        mProgressDialog = ProgressDialog.show(mActivity, getString(R.string.common_msg_title),getString(R.string.common_msg_wait));
        mProgressDialog.setCancelable(false);
        new Thread(){
            public void run(){
                List<Device> tempList = new ArrayList<Device>();
                int iRet = LoginModule.instance().getDeviceListByAccount(mDDNSName, mDDNSPassword, mDDNSDeviceType, tempList);
                //start add devices
                for (Device device:tempList) {
                    // A fetched device is skipped when its name or its ip and port match a stored
                    // device; for example, a device with a stored name but a new ip is still
                    // skipped.
                    if(DeviceManager.instance().isNameExist(device.getDeviceName(), 0) || DeviceManager.instance().isDevExist(device.getIp(), String.valueOf(device.getPort()), 0)){
                        continue;
                    }else{
                        DeviceManager.instance().insertCloudDevice(device, getString(R.string.remote_chn_num), getString(R.string.fun_alarm_out));
                    }
                }
                //end add devices
                Message msg = new Message();
                msg.what = REFREAHLIST;
                msg.arg1 = iRet;
                mHandler.sendMessage(msg);
                mProgressDialog.dismiss();
            }
        }.start();
    }
    
    /**
     * Reloads the cloud account fields each time so that a login or logout on the account screen
     * is reflected when it returns.
     */
    private void setCloudLayout(){
        SharedPreferences settings = mActivity.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        mAutoLogin = settings.getBoolean("ddnsAutoLogin", false);
        mIsLogin = settings.getBoolean("ddnsLogined", true);
        mDDNSName = settings.getString("ddnsName", "");
        mDDNSPassword = settings.getString("ddnsPassword", "");
        mDDNSDeviceType = settings.getInt("ddnsType", 0);
        // The login entry shows unless the user is logged in or auto-login is set; then the
        // account bar shows. With no stored value, "ddnsLogined" defaults to true, so the bar shows.
        if(!mIsLogin && !mAutoLogin){
            mLoginView.setVisibility(View.VISIBLE);
            mAccountView.setVisibility(View.GONE);
        }else{
            mLoginView.setVisibility(View.GONE);
            mAccountView.setVisibility(View.VISIBLE);
            mAccounText.setText(mDDNSName);
        }
    }

    /**
     * A result of 0 means the query succeeded; an empty or null array only shows the
     * no-alarm-output message. Otherwise each output's channel number and output mode is stored
     * for mCurDevice, and the array is passed to AlarmOutActivity as a Serializable ArrayList
     * under request code 101.
     */
    @Override
    public void onQueryAlarmOutResult(int result, int deviceID,CFG_ALARMOUT_INFO[] alarmOutInfos) {
        hindProgressDialog();
        if(result == 0){
            if(alarmOutInfos == null || alarmOutInfos.length <= 0){
                hindProgressDialog();
                showToast(getString(R.string.remote_no_alarm_out));
                return;
            }
            //save AlarmOut
            if (alarmOutInfos != null) {
                List<AlarmChannel> item = new ArrayList<AlarmChannel>();
                for (int p = 0; p < alarmOutInfos.length; p++) {
                    AlarmChannel alarmChannel = new AlarmChannel();
                    alarmChannel.setNum(alarmOutInfos[p].nChannelID);
                    alarmChannel.setState(alarmOutInfos[p].nOutputMode);
                    item.add(alarmChannel);
                }
                AlarmChannelManager.instance().updateAlarmChannlsByDev(mCurDevice.getId(), item,getString(R.string.remote_alarm_out));
                AlarmChannelManager.instance().getAlarmChannelsByDev(mCurDevice.getId());
            }
            List<CFG_ALARMOUT_INFO> list = new ArrayList<CFG_ALARMOUT_INFO>();
            for(int i=0;i< alarmOutInfos.length;i++){
                list.add(alarmOutInfos[i]);
            }
            Intent intent = new Intent();
            intent.putExtra("deviceId",mCurDevice.getId());
            intent.putExtra("alarmOutInfo", (Serializable) list);
            startActivity(intent, AlarmOutActivity.class, 101);
            mDetailWoWindow.dismiss();
            hindProgressDialog();
        }else{
            hindProgressDialog();
            // Any non-zero result shows the message ErrorHelper gives for code 20003, and the
            // popup stays open.
            showToast(ErrorHelper.getError(20003, getActivity()));
        }
    }

    @Override
    public void onQueryStates(int result, ALARM_CONTROL[] mAlarmCtrols) {
        if(!this.isVisible()){
            hindProgressDialog();
            return;
        }
        if(result == 0){
            if(mAlarmCtrols.length <= 0){
                hindProgressDialog();
                showToast(getString(R.string.remote_no_alarm_out));
                return;
            }
            //save AlarmOut
            List<AlarmChannel> mAlarmItems = null;
            if (mAlarmCtrols != null) {
                List<AlarmChannel> alarms = new ArrayList<AlarmChannel>();
                for (int p = 0; p < mAlarmCtrols.length; p++) {
                    AlarmChannel alarmChannel = new AlarmChannel();
                    alarmChannel.setNum(mAlarmCtrols[p].index);
                    alarmChannel.setState(mAlarmCtrols[p].state);
                    alarms.add(alarmChannel);
                }
                AlarmChannelManager.instance().updateAlarmChannlsByDev(mCurDevice.getId(), alarms,getString(R.string.remote_alarm_out));
                // The stored channels are read back to get their names; the loop below indexes
                // this list by the same position p, so it relies on at least as many stored
                // entries, in the same order as mAlarmCtrols.
                mAlarmItems = AlarmChannelManager.instance().getAlarmChannelsByDev(mCurDevice.getId());
            }
            Intent intent = new Intent();
            intent.putExtra("deviceId",mCurDevice.getId());
            // AlarmOutActivity shows configs: each output is on (manual) or off, under its stored name.
            List<CFG_ALARMOUT_INFO> alarmOutInfo = new ArrayList<CFG_ALARMOUT_INFO>();
            for (int p = 0; p < mAlarmCtrols.length; p++) {
                CFG_ALARMOUT_INFO info = new CFG_ALARMOUT_INFO();
                info.nChannelID = mAlarmCtrols[p].index;
                // A state of 1 becomes output mode 1 and every other state becomes 2; for example,
                // states {1, 0} give modes {1, 2}.
                info.nOutputMode = mAlarmCtrols[p].state == 1 ? 1 : 2;
                // The name is turned into bytes with the platform default charset.
                info.szChnName = mAlarmItems.get(p).getName().getBytes();
                alarmOutInfo.add(info);
            }
            intent.putExtra("alarmOutInfo", (Serializable) alarmOutInfo);
            startActivity(intent, AlarmOutActivity.class, 101);
            mDetailWoWindow.dismiss();
            hindProgressDialog();
        }else{
            hindProgressDialog();
            showToast(ErrorHelper.getError(20003, getActivity()));
        }
    }

    @Override
    public void onIOContril(int result, ALARM_CONTROL[] mAlarmCtrols) {
    }

    @Override
    public void onQueryDiskInfo(int result, SDK_HARDDISK_STATE diskInfo) {
        if(!this.isVisible()){
            hindProgressDialog();
            return;
        }
        if(result == 0){
            if(diskInfo.dwDiskNum <= 0){
                hindProgressDialog();
                showToast(getString(R.string.hdd_report_no_disk));
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("deviceId",mCurDevice.getId());
            intent.putExtra("disk_info", diskInfo);
            startActivity(intent, DiskStateActivity.class, 104);
            mDetailWoWindow.dismiss();
            hindProgressDialog();
        }else{
            hindProgressDialog();
            showToast(ErrorHelper.getError(20003, getActivity()));
        }
    }

    /**
     * Asks for confirmation, then deletes mCurDevice; the path depends on whether a push
     * subscription row exists for it.
     */
    private class DeleteListener implements View.OnClickListener{
		public void onClick(View v) {
			new AlertDialog.Builder(mActivity).setMessage(R.string.dev_msg_delete)
					.setTitle(R.string.common_msg_title)
					.setCancelable(false)
					.setPositiveButton(R.string.common_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								// A row in pushs for this device id means a push subscription has
								// to be cancelled before the device may be removed.
								final String sql = "select id from pushs where " + "deviceId" + " = ?";
								final Cursor c = mDB.rawQuery(sql, new String[]{String.valueOf(mCurDevice.getId())});
								if(c.getCount()>0){//如果当前设备存在订阅信息，则取消该设备的订阅
								    mProgressDialog = ProgressDialog.show(mActivity, getString(R.string.common_msg_wait),getString(R.string.common_msg_connecting));
						            mProgressDialog.setCancelable(false);
						            // The token is read on the UI thread before the worker starts,
						            // and the worker passes it to stopPushAlarm.
						            mRegisterId = FirebaseInstanceId.getInstance().getToken();
									new Thread(){
										public void run(){
										    // Uses the device's current login handle; when the
										    // handle is 0 the subscription cannot be cancelled, so
										    // a notice is shown and the device is kept.
										    LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mCurDevice);
									        long handle = loginHandle.handle;
									        if(handle == 0){
									            mActivity.runOnUiThread(new Runnable() {
									                @Override
									                public void run() {
									                    new AlertDialog.Builder(mActivity)
					                                    .setTitle(R.string.common_msg_title)
					                                    .setMessage(R.string.dev_msg_device_with_push)
					                                    .setCancelable(false)
					                                    .setPositiveButton(R.string.common_confirm,new DialogInterface.OnClickListener() {
					                                        @Override
					                                        public void onClick(DialogInterface dialog,int id) {
					                                        }
					                                    }).show();
									                    dismissDialog();
									                }
									            });
									        }else{
									            IN_PushAlarmStop inParam = new IN_PushAlarmStop();
									            inParam.strRegisterID = mRegisterId;
									            // bRet is true only when stopPushAlarm returns 0;
									            // only then are the rows deleted, on the UI thread
									            // because they touch the list.
									            final boolean bRet = 0 == PushConfigServer.instance().stopPushAlarm(handle, inParam);
									            mActivity.runOnUiThread(new Runnable() {
									                @Override
									                public void run() {
									                    if(bRet){
									                        // One transaction covers all three tables, so either
									                        // every row for the device is removed or, if a
									                        // delete throws, none is; stored push messages are
									                        // removed afterwards.
									                        mDB.beginTransaction();
                                                            try{
                                                                mDB.delete("devices", "id=?", new String[]{String.valueOf(mCurDevice.getId())});
                                                                mDB.delete("channels", "did=?", new String[]{String.valueOf(mCurDevice.getId())});
                                                                mDB.delete("pushs", "deviceId=?", new String[]{String.valueOf(mCurDevice.getId())});
                                                                mDB.setTransactionSuccessful();
                                                            }finally{
                                                                mDB.endTransaction();
                                                            }
									                        PushMessageManager.instance(mActivity).deleteMsgByDeviceId(mCurDevice.getId());
                                                            setData();
                                                            adapter.notifyDataSetChanged();
									                    }else{
									                        showToast(R.string.dev_msg_device_with_push);
									                    }
                                                    }
									            });
									            // Logout runs once the stop request returns, whether
									            // or not it succeeded.
									            LoginModule.instance().logOut(mCurDevice.getId());
									            dismissDialog();
									        }
										}
									}.start();
								}else{
									// Without a subscription, logout and the name-resolution
									// cleanup run on a background thread while the rows are
									// deleted at once on the UI thread.
									new Thread(){
										public void run(){
										    LoginModule.instance().logOut(mCurDevice.getId());
										    INameSolution.instance().deletePreLoginDevice(String.valueOf(mCurDevice.getId()));
										}
									}.start();
									mDB.beginTransaction();
									try{
										mDB.delete("devices", "id=?", new String[]{String.valueOf(mCurDevice.getId())});
										mDB.delete("channels", "did=?", new String[]{String.valueOf(mCurDevice.getId())});
										mDB.delete("pushs", "deviceId=?", new String[]{String.valueOf(mCurDevice.getId())});
										mDB.setTransactionSuccessful();
									}finally{
										mDB.endTransaction();
									}
									PushMessageManager.instance(mActivity).deleteMsgByDeviceId(mCurDevice.getId());
									setData();
									adapter.notifyDataSetChanged();
								}
								// Closed once either branch has started; the push worker never
								// reads the cursor, so closing it here does not affect that
								// thread.
								if(null!=c&&!c.isClosed()){
									c.close();
								}
								// The popup closes as soon as the user confirms, even while the
								// push branch continues in the background.
								mDetailWoWindow.dismiss();
							}
						})
					.setNegativeButton(R.string.common_cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int id) {
											// Cancelling closes both the confirmation dialog and
											// the popup, leaving the device untouched.
											dialog.dismiss();
											mDetailWoWindow.dismiss();
										}
									}).show();
		}
	}
}
