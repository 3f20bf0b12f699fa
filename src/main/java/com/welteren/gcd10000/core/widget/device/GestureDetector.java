package com.welteren.gcd10000.core.widget.device;

import android.content.Context;

/**
 * The platform gesture detector under the SDK's name; its SimpleOnGestureListener is the nested
 * type callers use.
 */
public class GestureDetector extends android.view.GestureDetector {

    public GestureDetector(Context context, SimpleOnGestureListener listener) {
        super(context, listener);
    }
}
