package com.velleno.vstream.view;

import android.content.Context;
import android.widget.AdapterView;

import java.util.List;

/**
 * The file manager's view picker (by time, type or device), dropped from the title.
 */
public class SpinerPopWindowByFile<T> extends SpinerPopWindow<T> {

    public SpinerPopWindowByFile(Context context, List<T> list, AdapterView.OnItemClickListener clickListener) {
        super(context, list, clickListener);
    }
}
