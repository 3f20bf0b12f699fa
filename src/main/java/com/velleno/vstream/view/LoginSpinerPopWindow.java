package com.velleno.vstream.view;

import android.content.Context;
import android.widget.AdapterView;

import java.util.List;

/**
 * The login screen's list of remembered accounts, dropped from the account field.
 */
public class LoginSpinerPopWindow extends SpinerPopWindow<String> {

    public LoginSpinerPopWindow(Context context, List<String> list, AdapterView.OnItemClickListener clickListener) {
        super(context, list, clickListener);
    }
}
