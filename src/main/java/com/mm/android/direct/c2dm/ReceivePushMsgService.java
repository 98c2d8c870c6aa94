/*
 * Receives push messages through Firebase and passes each non-empty "msg" payload to the CCTV
 * handler and then the door handler, each of which ignores devices that are not its type. The
 * database helper is closed after every handled payload, even when handling throws.
 */
package com.mm.android.direct.c2dm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.db.DBHelper;

/**
 * 
 * C2DM推送接收类
 * 
 */

public class ReceivePushMsgService extends FirebaseMessagingService {
	
    public static final String  UPGRADE_COMPLETE            = "upgrade_complete";
    public static final String  ACCESS_UPGRADE_COMPLETE     = "access_upgrade_complete";

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.i("info", "onMessageReceived");
		if(remoteMessage != null) {
			String collapseKey = remoteMessage.getCollapseKey();
			// Messages that carry a collapse key are ignored entirely.
			if(collapseKey == null || "".equals(collapseKey)) {
				String msg = remoteMessage.getData().get("msg");
				if(msg != null && !"".equals(msg)) {
					try {
						LogHelper.d( "", "C2DMReceiver message : " + msg, null);
						// The CCTV handler runs first. An exception from it skips the door
						// handler, because both calls share one try block.
						CCTVDataCenter.instance().handleMessage(getApplicationContext(), msg); //CCTV事件处理
						DoorDataCenter.instance().handleMessage(getApplicationContext(), msg); //Door事件处理
					} catch (Exception e) {
						LogHelper.d( "", "deal push message error", null);
						e.printStackTrace();
					} finally{
						DBHelper.instance().close();
					}
					
				}
			}
		}
		
	}
	
	
}
