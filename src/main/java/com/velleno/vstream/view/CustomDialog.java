package com.velleno.vstream.view;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog in the given theme that shows the given layout; callers look its views up with findViewById.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme, int layout) {
        super(context, theme);
        setContentView(layout);
    }
}
