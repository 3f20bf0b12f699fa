/*
 * Binds MenuModel entries to list rows that show an icon resource and a title. Rows are reused
 * through a ViewHolder kept in the view's tag.
 */
package com.velleno.vstream.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.model.MenuModel;

import java.util.List;

public class MenuAdapter extends BaseAdapter {
    private Context context;
    private List<MenuModel> menuModels;

    public MenuAdapter(Context context, List<MenuModel> menuModels) {
        this.context = context;
        this.menuModels = menuModels;
    }

    @Override
    public int getCount() {
        return menuModels == null ? 0 : menuModels.size();
    }

    @Override
    public Object getItem(int i) {
        return menuModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A row is inflated only when there is none to recycle; its child views are looked up once
        // and cached in the tag, so later binds skip findViewById.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_listview_menu, null);
            holder = new ViewHolder();
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.iv_item_icon);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.tv_item_title);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MenuModel menuModel = menuModels.get(i);
        // getIcon must return a drawable resource id, since setImageResource takes an id rather
        // than an image.
        holder.imgIcon.setImageResource(menuModel.getIcon());
        holder.txtTitle.setText(menuModel.getTitle());
        return convertView;
    }

    private class ViewHolder {
        ImageView imgIcon;
        TextView txtTitle;
    }
}
