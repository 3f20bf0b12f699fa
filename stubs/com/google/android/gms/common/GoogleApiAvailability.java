package com.google.android.gms.common;

import android.content.Context;

/**
 * Stands in for GoogleApiAvailability of Google Play services, which is not rebuilt here. The only
 * Play service the app uses is the push token, and its stand-in (FirebaseInstanceId) always gives
 * one, so the services count as available.
 */
public class GoogleApiAvailability {

	private static final GoogleApiAvailability instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return instance;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/** No result other than SUCCESS is ever given, so there is nothing the user could fix. */
	public boolean isUserResolvableError(int errorCode) {
		return false;
	}
}
