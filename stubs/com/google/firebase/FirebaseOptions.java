/*
 * Stand-in for Firebase's FirebaseOptions (push service, not available here): holds the API key
 * and application id the app registers.
 */
package com.google.firebase;

public final class FirebaseOptions {
	private final String apiKey;
	private final String applicationId;

	private FirebaseOptions(String apiKey, String applicationId) {
		this.apiKey = apiKey;
		this.applicationId = applicationId;
	}

	public String getApiKey() {
		return apiKey;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public static final class Builder {
		private String apiKey;
		private String applicationId;

		public Builder setApiKey(String apiKey) {
			this.apiKey = apiKey;
			return this;
		}

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		public FirebaseOptions build() {
			return new FirebaseOptions(apiKey, applicationId);
		}
	}
}
