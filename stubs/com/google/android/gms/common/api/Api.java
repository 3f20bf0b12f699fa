package com.google.android.gms.common.api;

/**
 * Stands in for Api of Google Play services (served only as an Android archive): a service that a
 * GoogleApiClient is built for.
 */
public class Api {
}
