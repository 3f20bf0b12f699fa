package com.velleno.vstream.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.urmet.bv.bvcloudpro.R;

import java.util.List;

/**
 * A drop-down list under a field: one row per item (its toString()); a tap goes to the listener,
 * which dismisses the window. A tap outside dismisses it too. Callers set the width before showing it.
 */
public class SpinerPopWindow<T> extends PopupWindow {

    public SpinerPopWindow(Context context, List<T> list, AdapterView.OnItemClickListener clickListener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.spiner_window, null);
        ListView listView = (ListView) view.findViewById(R.id.spiner_list);
        listView.setAdapter(new ArrayAdapter<T>(context, R.layout.spiner_item, R.id.spiner_item_text, list));
        listView.setOnItemClickListener(clickListener);
        setContentView(view);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }
}
