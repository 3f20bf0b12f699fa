package com.velleno.vstream.util;

import android.content.Context;

/**
 * The network state helper that screens hold; they only build it with their context.
 */
public class NetConnUtil {

    private Context context;

    public NetConnUtil(Context context) {
        this.context = context;
    }
}
