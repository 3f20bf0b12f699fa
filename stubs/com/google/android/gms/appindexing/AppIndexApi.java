package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stands in for AppIndexApi of Google App Indexing, which is not rebuilt here: there is no index to
 * report the user's actions to, so start and end do nothing.
 */
public class AppIndexApi {

	public void start(GoogleApiClient client, Action action) {
	}

	public void end(GoogleApiClient client, Action action) {
	}
}
