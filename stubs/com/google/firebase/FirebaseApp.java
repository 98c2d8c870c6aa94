/*
 * Stand-in for Firebase's FirebaseApp (push service, not available here): initializeApp keeps the
 * context of the default app (the options name a push project, which no server here needs);
 * no network.
 */
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
	private static FirebaseApp sDefault;
	private final Context context;

	private FirebaseApp(Context context) {
		this.context = context;
	}

	public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
		// A second call replaces the default app here, unlike Firebase, which throws
		// IllegalStateException.
		sDefault = new FirebaseApp(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		return sDefault;
	}

	public static synchronized FirebaseApp getInstance() {
		if (sDefault == null) {
			throw new IllegalStateException("Default FirebaseApp is not initialized");
		}
		return sDefault;
	}

	public Context getApplicationContext() {
		return context;
	}
}
