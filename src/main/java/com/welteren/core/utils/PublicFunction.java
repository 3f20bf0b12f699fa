package com.welteren.core.utils;

import android.content.Context;

import java.util.Arrays;

/**
 * Screen unit and byte helpers.
 */
public class PublicFunction {

	/**
	 * dp to whole pixels, rounded: 50 dp at density 2.0 gives 100 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * count bytes of src from begin on, as a new array.
	 */
	public static byte[] subByte(byte[] src, int begin, int count) {
		return Arrays.copyOfRange(src, begin, begin + count);
	}

	/**
	 * Four bytes, least significant first (little-endian): {1, 0, 0, 0} gives 1.
	 */
	public static int byteToInt(byte[] b) {
		return (b[0] & 0xff) | ((b[1] & 0xff) << 8) | ((b[2] & 0xff) << 16) | ((b[3] & 0xff) << 24);
	}
}
