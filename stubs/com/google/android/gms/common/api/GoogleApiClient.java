package com.google.android.gms.common.api;

import android.content.Context;

/**
 * Stands in for GoogleApiClient of Google Play services, which are not rebuilt here: there is no
 * service to connect to, so connecting and disconnecting do nothing.
 */
public class GoogleApiClient {

	private GoogleApiClient() {
	}

	public void connect() {
	}

	public void disconnect() {
	}

	public static class Builder {

		public Builder(Context context) {
		}

		public Builder addApi(Api api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient();
		}
	}
}
