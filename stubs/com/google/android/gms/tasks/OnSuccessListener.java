package com.google.android.gms.tasks;

/**
 * Stands in for OnSuccessListener of Google Play services tasks (served only as an Android archive).
 */
public interface OnSuccessListener<TResult> {

	void onSuccess(TResult result);
}
