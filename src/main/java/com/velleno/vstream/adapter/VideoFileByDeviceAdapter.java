/*
 * Lists VideoFileModel entries by device id, shows the device name only when present and shows a
 * delete checkbox in edit mode. The icon marks ids found among DeviceFragment.cloudDevices. Those
 * ids are copied once in the constructor, so the icon reflects that list as it stood when the
 * adapter was built. update swaps the data and refreshes, while setEditMode leaves the refresh to
 * the caller.
 */
package com.velleno.vstream.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.fragment.DeviceFragment;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.model.VideoFileModel;

import java.util.ArrayList;
import java.util.List;

public class VideoFileByDeviceAdapter extends BaseAdapter {
    private Context mContext;
    private boolean editMode;
    private List<VideoFileModel> videoFileModels;
    private LayoutInflater mInflater;

    /**
     * Device ids copied from DeviceFragment.cloudDevices at construction and checked with contains
     * on each bind.
     */
    private List<String> cloudsDev = new ArrayList<>();

    public VideoFileByDeviceAdapter(Context context, List<VideoFileModel> videoFileByDeviceModels) {
        mContext = context;
        videoFileModels  = videoFileByDeviceModels;
        mInflater = LayoutInflater.from(mContext);
        // DeviceFragment.cloudDevices must be non-null when the adapter is created.
        for (DeviceInfo dInfo : DeviceFragment.cloudDevices) {
            cloudsDev.add(dInfo.getDid());
        }
    }

    public void update(List<VideoFileModel> updateSet) {
        this.videoFileModels = updateSet;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Only stores the flag; checkboxes change after the next notifyDataSetChanged or update.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public int getCount() {
        return videoFileModels == null ? 0 : videoFileModels.size();
    }

    @Override
    public Object getItem(int i) {
        return videoFileModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_video_by_device, null);
            holder.tvDid = (TextView) convertView.findViewById(R.id.tv_video_did);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_video_name);
            holder.cbDel = (CheckBox) convertView.findViewById(R.id.cb_delete);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_dev_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VideoFileModel video = videoFileModels.get(i);
        holder.tvDid.setText(video.getDid());
        
        // A null or empty name hides the view entirely rather than leaving a blank line.
        if(video.getDeviceName() == null || video.getDeviceName().equals("")){
        	holder.tvName.setVisibility(View.GONE);
        }else{
        	holder.tvName.setVisibility(View.VISIBLE);
            holder.tvName.setText(video.getDeviceName());
        }
        // Both checked state and visibility are set on every bind, since a recycled row would
        // otherwise keep another item's checkbox.
        holder.cbDel.setChecked(video.isSelected());
        holder.cbDel.setVisibility(editMode ? View.VISIBLE : View.GONE);

        // Example: if cloudDevices held a device with did "A1", a video with did "A1" gets the
        // network icon and any other did gets the plain one.
        if(cloudsDev.contains(video.getDid())){
            holder.ivIcon.setImageResource(R.drawable.list_network_equipment);
        }else{
            holder.ivIcon.setImageResource(R.drawable.list_equipment);
        }


        return convertView;
    }

    private class ViewHolder {
        public TextView tvDid;
        public TextView tvName;
        public CheckBox cbDel;
        private ImageView ivIcon;
    }

}
