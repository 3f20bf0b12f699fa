/*
 * Hosts a two-page ViewPager, with FileImageFragment at index 0 and FileVideoFragment at index 1,
 * plus two tab buttons that move the pager. Every page change, whether by tap or swipe, recolors
 * the tabs and sends two app-wide broadcasts: first SET_TYPE_CHANGED, then the one naming the page
 * now shown. When the fragment is shown again it goes back to the image page, or resends the image
 * broadcast if it is already there. initData also locks the hosting activity to portrait.
 */
package com.velleno.vstream.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.MyApplication;
import com.velleno.vstream.adapter.MainFragmentAdapter;
import com.velleno.vstream.util.DoubleClickAble;

import java.util.ArrayList;
import java.util.List;

public class FileManagerByTypeFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private LinearLayout ll_image;
    private ImageView iv_image;
    private LinearLayout ll_video;
    private ImageView iv_video;
    private View v_image_line;
    private View v_video_line;

    /**
     * Sent on every page change, before the type-specific broadcast; it carries no extras.
     */
    public static final String SET_TYPE_CHANGED = "FileManagerByTypeFragment_SET_TYPE_CHANGE_SUCCESS";

    /**
     * Sent when page 0 is selected, and also when the fragment is unhidden while the pager is
     * already at 0.
     */
    public static final String SET_TYPE_CHANGED_TO_IMAGE = "FileManagerByTypeFragment_SET_TYPE_CHANGED_TO_IMAGE";
    public static final String SET_TYPE_CHANGED_TO_VIDEO = "FileManagerByTypeFragment_SET_TYPE_CHANGED_TO_VIDEO";

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_manager_by_type, container, false);
        viewPager = view.findViewById(R.id.viewPager);
        ll_image = view.findViewById(R.id.ll_image);
        ll_video = view.findViewById(R.id.ll_video);
        iv_image = view.findViewById(R.id.iv_imageManager);
        iv_video = view.findViewById(R.id.iv_videoManager);
        v_image_line = view.findViewById(R.id.v_image_line);
        v_video_line = view.findViewById(R.id.v_video_line);

        return view;
    }

    @Override
    protected void initData() {
        ll_image.setOnClickListener(this);
        ll_video.setOnClickListener(this);

        initViewPager();

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.ll_image:
                // ViewPager calls onPageSelected only when the page actually changes, so tapping
                // the tab that is already current sends no broadcast.
                viewPager.setCurrentItem(0);
                break;
            case R.id.ll_video:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    private void initViewPager() {
        viewPager.setOnPageChangeListener(this);

        List<Fragment> fragments = new ArrayList<>(2);
        Fragment fileImageFragment = new FileImageFragment();
        Fragment fileVideoFragment = new FileVideoFragment();

        fragments.add(fileImageFragment);
        fragments.add(fileVideoFragment);

        // The adapter uses the activity's support FragmentManager rather than this fragment's
        // child manager.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        MainFragmentAdapter mfa = new MainFragmentAdapter(fm, fragments);
        viewPager.setAdapter(mfa);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        showBtn(position);
    }

    private void showImage() {
        imageChangeRed();
        videoChangeGray();

        // The edit-mode reset broadcast is sent before the type broadcast in both showImage and
        // showVideo.
        setEditFalse();

        setImageSize();
    }

    private void showVideo() {
        imageChangeGray();
        videoChangeRed();

        setEditFalse();
        setVideoSize();
    }

    void imageChangeRed() {
        iv_image.setBackgroundResource(R.drawable.file_picture2);
        // The selected tab takes colorPrimary from the com.hh.timeselector resources, while the
        // gray variants use white.
        v_image_line.setBackgroundColor(ContextCompat.getColor(getActivity(), com.hh.timeselector.R.color.colorPrimary));
    }

    void imageChangeGray() {
        iv_image.setBackgroundResource(R.drawable.file_picture);
        v_image_line.setBackgroundColor(Color.WHITE);
    }

    void videoChangeRed() {
        iv_video.setBackgroundResource(R.drawable.file_playback2);
        v_video_line.setBackgroundColor(ContextCompat.getColor(getActivity(), com.hh.timeselector.R.color.colorPrimary));
    }

    void videoChangeGray() {
        iv_video.setBackgroundResource(R.drawable.file_playback);
        v_video_line.setBackgroundColor(Color.WHITE);
    }

    private void showBtn(int i) {
        // Only positions 0 and 1 exist in the adapter; any other value changes nothing.
        switch (i) {
            case 0:
                showImage();
                break;
            case 1:
                showVideo();
                break;
        }
    }

    private static void setEditFalse() {
        Intent intent = new Intent();
        intent.setAction(SET_TYPE_CHANGED);
        MyApplication.app.sendBroadcast(intent);
    }

    private static void setImageSize() {
        Intent intent = new Intent();
        intent.setAction(SET_TYPE_CHANGED_TO_IMAGE);
        MyApplication.app.sendBroadcast(intent);
    }

    private static void setVideoSize() {
        Intent intent = new Intent();
        intent.setAction(SET_TYPE_CHANGED_TO_VIDEO);
        MyApplication.app.sendBroadcast(intent);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // Moving to page 0 sends the broadcasts through onPageSelected. When the pager is
            // already at 0 no page change happens, so the image broadcast is sent directly.
            if (viewPager.getCurrentItem() != 0) {
                viewPager.setCurrentItem(0);
            } else {
                setImageSize();
            }
        }

        super.onHiddenChanged(hidden);
    }
}
