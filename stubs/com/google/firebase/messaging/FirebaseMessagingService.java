/*
 * Stand-in for Firebase's FirebaseMessagingService (push service, not available here): a plain
 * Service that turns a started intent's "msg" extra (and optional "collapse_key") into a
 * RemoteMessage and delivers it to onMessageReceived, so a push can be delivered locally.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra("msg")) {
			Map<String, String> data = new HashMap<String, String>();
			// Only msg enters the data here; Firebase copies every data key of the push.
			data.put("msg", intent.getStringExtra("msg"));
			onMessageReceived(new RemoteMessage(data, intent.getStringExtra("collapse_key")));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
