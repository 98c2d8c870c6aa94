/*
 * The Application object that sets up process-wide services at startup and holds shared state. The
 * static block loads native libraries before any instance exists. onCreate then publishes the
 * instance and sets up push and the database. It also starts P2P name resolution, registers a
 * connectivity receiver and sets up logging and network SDK parameters. Finally it resets
 * per-launch flags, may start analytics, and starts pre-login when a network is up. It also keeps
 * the current main activity and two P2P statistics maps, both reached through getInstance().
 */
package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_PARAM;
import com.flurry.android.FlurryAgent;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.mm.Component.Log.Logger;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.prelogin.NetworkChangeReceiver;
import com.mm.buss.prelogin.PreLoginModule;
import com.mm.db.DBHelper;
import com.mm.logic.utility.NetWorkUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class MyApplication extends Application {

	/**
	 * Null until onCreate runs; MainActivity reads it through getNetWorkRececiver to unregister it
	 * when ending the process.
	 */
	private static NetworkChangeReceiver myReceiver;
	
	/**
	 * Set at the start of onCreate; getInstance() returns null before that.
	 */
	private static MyApplication mMyApplication;
	/**
	 * Static, written by MainActivity on create and reset to null on destroy.
	 */
	private static Activity mMainActivity = null;

	
	public static final String ACTION_INTENT_DEVIP = "ip";
	public static final String ACTION_INTENT_DEVPORT = "port";
	public static final String ACTION_INTENT_LOGINID = "loginid";
	public static final String ACTION_INTENT_DISCONNECT = "disconnect";
	
	static {
		// gnustl_shared loads first; an ABI string containing "armeabi" (which also matches
		// "armeabi-v7a") picks the Log library, and any other ABI gets Logger.
		System.loadLibrary("gnustl_shared");
		Log.e("load", "CPU = " + Build.CPU_ABI);
		if (Build.CPU_ABI.contains("armeabi")) {
			System.loadLibrary("Log");
		} else {
			System.loadLibrary("Logger");
		}
		System.loadLibrary("ConvertInterface");
	}

	public static NetworkChangeReceiver getNetWorkRececiver(){
		return myReceiver;
	}

	public static MyApplication getInstance() {
		return mMyApplication;
	}
	
	//管理下P2P穿透信息
	private Hashtable<String, HashMap<Integer,P2PStatisticsUpload >> uploadedP2PInfo=new Hashtable<String, HashMap<Integer,P2PStatisticsUpload >>();//保存上传过的P2P穿透信息
	/**
	 * uploadedP2PInfo is a synchronized Hashtable while p2pInfo is a plain HashMap; both setters
	 * replace the whole map rather than merging into it.
	 */
	private HashMap<String, HashMap<Integer,P2PStatisticsUpload >> p2pInfo=new HashMap<String, HashMap<Integer,P2PStatisticsUpload >>();//保持穿透信息

	public void setMainActivity(Activity activity) {
		mMainActivity = activity;
	}

	public Activity getMainActivity() {
		return mMainActivity;
	}

	public Hashtable<String, HashMap<Integer, P2PStatisticsUpload>> getUploadedP2PInfo() {
		return uploadedP2PInfo;
	}

	public void setUploadedP2PInfo(
			Hashtable<String, HashMap<Integer, P2PStatisticsUpload>> uploadedP2PInfo) {
		this.uploadedP2PInfo = uploadedP2PInfo;
	}

	public HashMap<String, HashMap<Integer, P2PStatisticsUpload>> getP2pinfo() {
		return p2pInfo;
	}

	public void setP2pinfo(
			HashMap<String, HashMap<Integer, P2PStatisticsUpload>> p2pinfo) {
		p2pInfo = p2pinfo;
	}

	
	@Override
	public void onCreate() {
		super.onCreate();
		
		Log.i("stt", "MyApplication onCreate()");
		
		// Published before the rest of setup, so getInstance() is usable from here on.
		mMyApplication = this;
		UIUtility.checkInit(this);
		
		// Firebase is set up from OEM config before any other service starts.
		initPushConfig();
		
		// The database is opened only to create its tables for the phone type, then closed again.
		DBHelper.instance().init(getApplicationContext());
		DBHelper.instance().open();
		DBHelper.instance().initDataBase(this, DBHelper.DB_TYPE.PHONE);
		DBHelper.instance().close();
		
		INameSolution.instance().T2uInit("p2p-server.example", 1250,
				"P2P_SERVER_KEY");
		
		// Static so MainActivity can unregister it on exit.
		myReceiver = new NetworkChangeReceiver();
		IntentFilter inFliter = new IntentFilter();
		inFliter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);


		// Stays registered for the life of the process until MainActivity's exit path removes it.
		registerReceiver(myReceiver, inFliter);
		
		SharedPreferences settings = getSharedPreferences("dss_config", MODE_PRIVATE);
		setLogFile();
		
		LogHelper.setLogSavePath(Environment.getExternalStorageDirectory()
				.getPath() + "/log/");
		boolean openLog = true;
		if (openLog) {
			// With logging on, level 5 is set and "startRealPlay" is added to the helper's tag
			// filter list.
			Logger.setLogLevel(5, "");
			ArrayList<String> filterTagList = new ArrayList<String>();
			filterTagList.add("startRealPlay");
			LogHelper.setFilterTagList(filterTagList);
			LogHelper.setLogMode(true, true,true);
		} else {
			Logger.setLogLevel(0, "");
			LogHelper.setLogMode(false, false, false);
		}

		INetSDK.SetOptimizeMode(1, null);
		NET_PARAM stNetParam = new NET_PARAM();
		stNetParam.nWaittime = 10000;
		stNetParam.nConnectTime = 3000;
		stNetParam.nSubConnectSpaceTime = 50;
		stNetParam.nGetConnInfoTime = 10000;
		stNetParam.byNetType = 1;
		INetSDK.SetNetworkParam(stNetParam);
		
        // Reset on every process start, so a push after a restart asks for the app password again
        // when protection is on.
        SharedPreferUtility.setPwdProtectIsChecked(getApplicationContext(), false);
        
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("ddnsLogined", false);
        // commit() writes synchronously, so the flag is saved before startup continues.
        editor.commit();

		// Analytics starts only when the OEM config string is exactly "true" and the user
		// preference also allows it.
		if (OEMConfig.instance().getEnableFlurry().equals("true")
				&& SharedPreferUtility.enableFlurry(this)) {
			FlurryAgent.setLogEvents(true);
			FlurryAgent.init(this, OEMConfig.instance().getFlurryKey());
			FlurryAgent.setCaptureUncaughtExceptions(true);
		}
		
	    PreLoginModule.instance().setPreLoginDevice();
		// Pre-login is started only when a network is present at startup.
		if (NetWorkUtility.checkNetworkInfo(getApplicationContext())) {
			INameSolution.instance().startPreLoginService(5);
		}
	}

	private void initPushConfig() {
		FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
		builder.setApiKey(OEMConfig.instance().getApiKey());
		// The OEM sender ID is passed as the Firebase application ID.
		builder.setApplicationId(OEMConfig.instance().getSender_ID());

		FirebaseOptions options = builder.build();

		FirebaseApp.initializeApp(this, options);
	}

	private void setLogFile() {
		String path = this.getPackageName();
		// Keeps the last segment of the package name, e.g. "com.mm.android.direct.gdmssphone"
		// gives "gdmssphone".
		path = path.substring(path.lastIndexOf(".") + 1);
		
		String state = Environment.getExternalStorageState();
		// The state is checked before any log path is built, and a debug line is logged when
		// external storage is not mounted.
		if (true != Environment.MEDIA_MOUNTED.equals(state)) {
			LogHelper.d("gdmss", "Not mount SD card!", null);
		} else {
			if (true == Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				LogHelper.d("gdmss", "Not allow write SD card!", null);
			} else {

				String strpath =Environment.getExternalStorageDirectory() + "/" + path + "_log/gdmss";
			}
		}
	}
}
