package com.google.android.gms.common;

/**
 * Stands in for ConnectionResult of Google Play services (served only as an Android archive, so not
 * usable in this build): the result code of the availability check.
 */
public class ConnectionResult {

	public static final int SUCCESS = 0;
}
