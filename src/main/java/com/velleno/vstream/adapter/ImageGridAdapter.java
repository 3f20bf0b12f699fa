/*
 * Binds one group's ImageStateBean entries to thumbnail cells that ImageLoader loads from local
 * files. Each cell has a time label cut from the file name and a play marker for paths containing
 * "video". In edit mode each cell shows a check mark, and a tap toggles the bean's isSelected flag
 * and dims the image while it is selected. The selection therefore lives in the beans FileAdapter
 * passed in.
 */
package com.velleno.vstream.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.model.ImageStateBean;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
	private List<ImageStateBean> mImgPaths;
	private LayoutInflater mInfalter;
	private boolean isEdit = false;
	private static final String TIME_SPRIT = ":";

	public ImageGridAdapter(Context context, List<ImageStateBean> mImgPaths,boolean isEdit) {
		this.mImgPaths = mImgPaths;
		this.isEdit = isEdit;
		mInfalter = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mImgPaths == null ? 0 : mImgPaths.size();
	}

	public Object getItem(int position) {
		return mImgPaths.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInfalter.inflate(R.layout.item_images_gridview, null);
			holder = new ViewHolder();

            holder.mCheck = (ImageView) convertView.findViewById(R.id.id_item_select);
            holder.mImg = (ImageView) convertView.findViewById(R.id.id_item_image);
            holder.play = (ImageView) convertView.findViewById(R.id.id_item_image_Play);
            holder.time = (TextView) convertView.findViewById(R.id.id_item_image_time);
            convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        String imgPath = mImgPaths.get(position).imagePath;
        ImageLoader.getInstance().displayImage("file://" + imgPath, holder.mImg);
        // 从文件名中取出时间（时_分_秒）
        int start = imgPath.indexOf("_", imgPath.lastIndexOf("/")) + 12;
        // The time starts 12 characters past the first "_" after the last "/" and spans 8
        // characters; e.g. a slice "10_05_33" becomes "10:05:33"; the file name must be long
        // enough for that span or substring throws.
        int end = start + 8;
        String str = imgPath.substring(start, end).replace("_", TIME_SPRIT);
        holder.time.setText(str);
        // Each branch sets the check mark and color filter explicitly, because recycled cells
        // would otherwise keep another item's state.
        if(isEdit){
        	holder.mCheck.setVisibility(View.VISIBLE);
        	if(mImgPaths.get(position).isSelected){
        		// A semi-transparent black filter dims a selected thumbnail.
        		holder.mImg.setColorFilter(Color.parseColor("#77000000"));
        		holder.mCheck.setBackgroundResource(R.drawable.image_choose);
        	}else{
        		holder.mImg.setColorFilter(null);
        		holder.mCheck.setBackgroundResource(R.drawable.image_not_chose);
        	}
        	
        	// The click flips the bean's flag and updates only this cell directly, without
        	// notifyDataSetChanged, so other cells are not rebound.
        	holder.mImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mImgPaths.get(position).isSelected){
						mImgPaths.get(position).isSelected = false;
						holder.mImg.setColorFilter(null);
						holder.mCheck.setBackgroundResource(R.drawable.image_not_chose);
					}else{
						mImgPaths.get(position).isSelected =true;
						holder.mImg.setColorFilter(Color.parseColor("#77000000"));
						holder.mCheck.setBackgroundResource(R.drawable.image_choose);
					}
					
				}
			});
        	
        }else{
        	holder.mImg.setColorFilter(null);
        	holder.mCheck.setVisibility(View.GONE);
        }
        if(imgPath.contains("video")){
        	holder.play.setVisibility(View.VISIBLE);
        }else{
        	holder.play.setVisibility(View.GONE);
        }
		return convertView;

	}

	private class ViewHolder {
		ImageView mImg;
		ImageView mCheck;
		ImageView play;
		TextView time;
	}


}
