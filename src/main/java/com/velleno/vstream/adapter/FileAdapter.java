/*
 * Binds a list of ImageBean groups to rows that each show a date title, an optional device name
 * and an inner MyGridView of thumbnails driven by a new ImageGridAdapter. The edit flag is handed
 * to each grid adapter when a row is bound, and the click handler reads the current flag, so
 * setEditAble both blocks opening files and rebuilds the grids with selection marks. In normal
 * mode, tapping a thumbnail whose path contains "video" starts ProtocolPlayActivity. Tapping any
 * other thumbnail starts ImagePagerActivity with every non-video path across all groups.
 */
package com.velleno.vstream.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.activity.ImagePagerActivity;
import com.velleno.vstream.activity.MainActivity;
import com.velleno.vstream.activity.ProtocolPlayActivity;
import com.velleno.vstream.model.ImageBean;
import com.velleno.vstream.model.ImageStateBean;
import com.velleno.vstream.util.DoubleClickAble;
import com.velleno.vstream.util.MediaManager;
import com.velleno.vstream.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class FileAdapter extends BaseAdapter {
	public final static String SCREEN_SHOT = "screenshot";
	public final static String SPRIT = "/";
	public final static String LINK = "_";
    /**
     * Length of the "p6s---" prefix that is stripped from device names.
     */
    private final static int protocalLength = 6;
	private List<ImageBean> mImageBean;
	private Context context;
	private ImageGridAdapter imageGridAdapter;
	private LayoutInflater mInfalter;
	/**
	 * Read when a row is bound and again inside the click handler, so a change blocks clicks at
	 * once and changes the checkboxes after the refresh in setEditAble.
	 */
	private boolean isEdit = false;
	// 是否显示设备名称
	private boolean isShowDeviceName = false;

	public FileAdapter(Context context, List<ImageBean> mImageBean, boolean isEdit) {
		this.mImageBean = mImageBean;
		this.isEdit = isEdit;
		mInfalter = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	public int getCount() {
		return mImageBean == null ? 0 : mImageBean.size();
	}

	public Object getItem(int position) {
		return mImageBean.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 判断是否不为空
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInfalter.inflate(R.layout.item_file_gridview, null);
			holder = new ViewHolder();

			holder.mTextViewTitle = (TextView) convertView.findViewById(R.id.date);
			holder.mGrid = (MyGridView) convertView.findViewById(R.id.gridview_photos);
			holder.deviceName = (TextView) convertView.findViewById(R.id.deviceName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageBean ib = mImageBean.get(position);
		String times = ib.imageTimes;
		if (!TextUtils.isEmpty(times)) {
			holder.mTextViewTitle.setText(times);
		}
		if (ib.imageStateBeanLists != null) {
			initInfoImages(holder.mGrid , ib.imageStateBeanLists);
			if (isShowDeviceName) {
                // The name comes from the first image of the group only, so this branch needs a
                // non-empty list.
                String path = ib.imageStateBeanLists.get(0).imagePath;
                // 取出设备名称：跳过 "screenshot" 及其后一个字符，截到第一个 "_"
				String substr = path.substring(path.indexOf(SCREEN_SHOT) + 11, path.indexOf(LINK, path.lastIndexOf(SPRIT)));
                // Example: for "/d/screenshot/p6s---cam1_0915.jpg" the cut above yields
                // "p6s---cam1", and this strips it to "cam1".
                if (substr.startsWith("p6s---")) {
                    substr = substr.substring(protocalLength);
                }
                holder.deviceName.setVisibility(View.VISIBLE);
                holder.deviceName.setText(substr);

            } else {
			    holder.deviceName.setVisibility(View.GONE);
            }
		}
		return convertView;

	}

	/**
	 * Replaces the grid's adapter and click listener on every bind, so a recycled row never keeps
	 * the previous group's images; the listener captures list so the tapped position maps into
	 * this group.
	 */
	public void initInfoImages(MyGridView gv, final List<ImageStateBean> list) {

		imageGridAdapter = new ImageGridAdapter(context, list,isEdit);
		gv.setAdapter(imageGridAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Taps are ignored while editing, when ImageGridAdapter handles selection instead,
				// or when DoubleClickAble reports a rapid repeat.
				if(DoubleClickAble.isFastDoubleClick() || isEdit){
					return;
				}
				String filepath = list.get(arg2).imagePath;
				if(filepath.contains("video")) {
					// The recording id is the text between the last "video_" and the last ".";
					// e.g. ".../video_ab12.jpg" gives "ab12", and the player receives
					// RECORD_VIDEO_PATH + "ab12"; the casts below require a MainActivity context.
					String uuid = filepath.substring(filepath.lastIndexOf("video_") + 6,filepath.lastIndexOf("."));
					Intent i = new Intent(context, ProtocolPlayActivity.class);
					i.putExtra("VIDEO_URL", MediaManager.RECORD_VIDEO_PATH + uuid);
					i.putExtra("IMAGE_URL", filepath);
					((MainActivity)context).startActivity(i);
					((MainActivity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}else{
					// Gathers every non-video path from all groups in list order so the pager can
					// swipe across groups; the tapped path's position in that list becomes the
					// start index.
					ArrayList<String> ips = new ArrayList<String>();
					for (ImageBean ib : mImageBean) {
						List<ImageStateBean> lists = ib.imageStateBeanLists;
						for (ImageStateBean isb : lists) {
							if(!isb.imagePath.contains("video")){
								ips.add(isb.imagePath);
							}
						}
					}
					int index = ips.indexOf(filepath);
					Intent i = new Intent(context, ImagePagerActivity.class);
					i.putExtra("image_urls", ips);
					i.putExtra("image_index", index);
					((MainActivity)context).startActivity(i);
					((MainActivity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}

			}
		});


	}

	private class ViewHolder {
		MyGridView mGrid;
		TextView mTextViewTitle;
		TextView deviceName;
	}

	/**
	 * Rebinding rebuilds every grid adapter with the new flag, which shows or hides the selection
	 * marks.
	 */
	public void setEditAble(boolean b) {
		this.isEdit = b;
		notifyDataSetChanged();
	}

    /**
     * Swaps in the caller's list itself and redraws all rows.
     */
    public void setPhotoData(List<ImageBean> list) {
        mImageBean = list;
        notifyDataSetChanged();
    }

    /**
     * No refresh is triggered here; the flag applies at the next getView, e.g. after setPhotoData
     * or notifyDataSetChanged.
     */
    public void setShowDeviceName(boolean flag) {
	    isShowDeviceName = flag;
    }
}
