package com.velleno.vstream.util;

import android.content.Context;

public class DimensionConvert {

    /** dp to pixels for this screen, rounded. */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
