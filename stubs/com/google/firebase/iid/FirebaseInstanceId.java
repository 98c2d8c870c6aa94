/*
 * Stand-in for Firebase's FirebaseInstanceId (push registration, not available here): the token
 * is generated once per install and kept in the app's preferences.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public final class FirebaseInstanceId {
	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	public static FirebaseInstanceId getInstance() {
		// Never throws here, unlike Firebase, which throws while no default app exists.
		return INSTANCE;
	}

	/** The install's token, or null while no app has been initialised. */
	public synchronized String getToken() {
		FirebaseApp app;
		try {
			app = FirebaseApp.getInstance();
		} catch (IllegalStateException e) {
			return null;
		}
		SharedPreferences sp = app.getApplicationContext().getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
		String token = sp.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("token", token).commit();
		}
		return token;
	}
}
