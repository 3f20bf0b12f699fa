package com.welteren.core.utils;

import android.content.Context;

/**
 * Short toasts, from a text or from a string resource.
 */
public class Toast {

	public static void makeShort(Context context, String text) {
		android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
	}

	public static void makeShort(Context context, int resId) {
		android.widget.Toast.makeText(context, resId, android.widget.Toast.LENGTH_SHORT).show();
	}
}
