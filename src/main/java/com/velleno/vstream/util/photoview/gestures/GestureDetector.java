/*
 * Takes MotionEvents, reports whether a scale gesture is under way, and sends results to an
 * OnGestureListener.
 */
package com.velleno.vstream.util.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
	boolean isScaling();

	boolean onTouchEvent(MotionEvent ev);

	void setOnGestureListener(OnGestureListener listener);

}
