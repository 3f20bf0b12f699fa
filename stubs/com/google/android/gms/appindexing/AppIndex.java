package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

/**
 * Stands in for AppIndex of Google App Indexing (not served by any registry; not rebuilt here).
 */
public class AppIndex {

	public static final Api API = new Api();

	public static final AppIndexApi AppIndexApi = new AppIndexApi();
}
