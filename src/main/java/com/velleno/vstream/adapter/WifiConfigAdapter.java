/*
 * Binds access-point entries (APListVO) to rows that show the SSID, a five-level signal icon, a
 * selection mark and a saved-password label. The signal string is parsed as an integer and mapped
 * to an icon through descending thresholds. The other two views follow the entry's isSelected and
 * isSavePassword flags.
 */
package com.velleno.vstream.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.gcd10000.core.entity.APListVO;
import com.urmet.bv.bvcloudpro.R;

import java.util.List;

public class WifiConfigAdapter extends BaseAdapter {
    private List<APListVO> APListVOs;
    private LayoutInflater mInfalter;
    private Context context;

    public WifiConfigAdapter(Context context, List<APListVO> APListVOs) {
        this.context = context;
        this.APListVOs = APListVOs;
        mInfalter = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return APListVOs == null ? 0 : APListVOs.size();
    }

    public Object getItem(int position) {
        return APListVOs.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInfalter.inflate(R.layout.item_wifi_info, null);
            holder = new ViewHolder();
            holder.wifiSignal = (ImageView) convertView.findViewById(R.id.iv_wifiSignal);
            holder.wifName = (TextView) convertView.findViewById(R.id.tv_wifiName);
            holder.wifiSelect = (ImageView) convertView.findViewById(R.id.iv_wifiSelect);
            holder.saveWifiPassword = (TextView) convertView.findViewById(R.id.tv_ap_wif);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        APListVO apListVO = APListVOs.get(position);
        holder.wifName.setText(apListVO.getSsid());
        // getSignal must hold a decimal integer; anything else makes parseInt throw
        // NumberFormatException and the row fails to bind.
        int signal = Integer.parseInt(apListVO.getSignal());
        // Bands are tested top down: 90–100 gives strength5, 80 and up strength4, 70 and up
        // strength3, 60 and up strength2, and the rest strength1; e.g. 75 fails the first two
        // tests and gets strength3.
        if (signal >= 90 && signal <= 100) {
            holder.wifiSignal.setImageResource(R.drawable.ic_strength5);
        } else if (signal >= 80) {
            holder.wifiSignal.setImageResource(R.drawable.ic_strength4);
        } else if (signal >= 70){
            holder.wifiSignal.setImageResource(R.drawable.ic_strength3);
        } else if (signal >= 60) {
            holder.wifiSignal.setImageResource(R.drawable.ic_strength2);
        } else {
            holder.wifiSignal.setImageResource(R.drawable.ic_strength1);
        }

        // Visibility is set in both branches, because recycled rows would otherwise keep the
        // previous entry's marks.
        if (apListVO.isSelected()) {
            holder.wifiSelect.setVisibility(View.VISIBLE);
        } else {
            holder.wifiSelect.setVisibility(View.GONE);
        }

        if (apListVO.isSavePassword() ) {
            holder.saveWifiPassword.setVisibility(View.VISIBLE);
        } else {
            holder.saveWifiPassword.setVisibility(View.GONE);
        }


        return convertView;

    }


    private class ViewHolder {
        ImageView wifiSignal;
        TextView wifName;
        ImageView wifiSelect;
        TextView saveWifiPassword;
    }
}
