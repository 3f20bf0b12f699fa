package com.google.firebase.iid;

/**
 * Stands in for InstanceIdResult of Firebase instance id (served only as an Android archive).
 */
public class InstanceIdResult {

	private final String token;

	InstanceIdResult(String token) {
		this.token = token;
	}

	/** The push token of this app instance. */
	public String getToken() {
		return token;
	}
}
