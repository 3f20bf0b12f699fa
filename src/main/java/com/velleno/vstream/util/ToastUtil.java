package com.velleno.vstream.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {

    /**
     * One Toast is reused, so a new message replaces the showing text instead of queuing behind
     * it. The Toast keeps the application context.
     */
    private static Toast mToast;

    public static void showToast(Context context, String msg) {  
          
        if (mToast == null) {  
            mToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);  
        } else {  
            mToast.setText(msg);  
        }  
        mToast.show();  
    }  


}
