/*
 * Stand-in for Firebase's RemoteMessage (push service, not available here): a data map and a
 * collapse key.
 */
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {
	private final Map<String, String> data;
	private final String collapseKey;

	public RemoteMessage(Map<String, String> data, String collapseKey) {
		this.data = data;
		this.collapseKey = collapseKey;
	}

	public Map<String, String> getData() {
		// May be null here; Firebase's getData never is.
		return data;
	}

	public String getCollapseKey() {
		return collapseKey;
	}
}
