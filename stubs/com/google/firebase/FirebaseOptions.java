/*
 * Stand-in for Firebase's FirebaseOptions (push service, not available here): the builder takes
 * the API key and application id of the push project, which no push server here needs.
 */
package com.google.firebase;

public final class FirebaseOptions {

	public static final class Builder {
		public Builder setApiKey(String apiKey) {
			// Dropped here, unlike Firebase, which keeps it for getApiKey.
			return this;
		}

		public Builder setApplicationId(String applicationId) {
			return this;
		}

		public FirebaseOptions build() {
			return new FirebaseOptions();
		}
	}
}
