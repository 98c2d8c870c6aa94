/*
 * Stand-in for Firebase's FirebaseApp (push service, not available here): initializeApp keeps the
 * context and options of the default app; no network.
 */
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
	private static FirebaseApp sDefault;
	private final Context context;
	private final FirebaseOptions options;

	private FirebaseApp(Context context, FirebaseOptions options) {
		this.context = context;
		this.options = options;
	}

	public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
		sDefault = new FirebaseApp(context.getApplicationContext() != null ? context.getApplicationContext() : context, options);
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

	public FirebaseOptions getOptions() {
		return options;
	}
}
