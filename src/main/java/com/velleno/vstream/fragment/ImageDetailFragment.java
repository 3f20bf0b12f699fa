/*
 * newInstance stores the file path in the fragment's arguments. initView reads the path back and
 * inflates the page's ImageView, and initData hands both to the shared ImageLoader.
 */
package com.velleno.vstream.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.urmet.bv.bvcloudpro.R;

/**
 * One page of ImagePagerActivity: the picture at the file path it was made for.
 */
public class ImageDetailFragment extends BaseFragment {
    private static final String IMAGE_URL = "url";

    private String mImageUrl;
    private ImageView mImageView;

    /**
     * The framework keeps arguments across fragment recreation, unlike a plain field. The fragment
     * must be made through this method, since initView reads the path from them.
     */
    public static ImageDetailFragment newInstance(String imageUrl) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mImageUrl = getArguments().getString(IMAGE_URL);
        mImageView = (ImageView) inflater.inflate(R.layout.image_detail_fragment, container, false);
        return mImageView;
    }

    @Override
    protected void initData() {
        // Same loader and "file://" form as the thumbnails in ImageGridAdapter.
        ImageLoader.getInstance().displayImage("file://" + mImageUrl, mImageView);
    }
}
