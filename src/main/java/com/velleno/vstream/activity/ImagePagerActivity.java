/*
 * Shows a list of local image file paths in a swipeable pager, one ImageDetailFragment per path,
 * with an indicator giving the current page number and the total. The start page comes from the
 * launching intent, or from saved state after recreation. Share and delete buttons, in both the
 * portrait bottom bar and the landscape bar, act on the path of the current page. The urls list is
 * shared by the adapter and the delete handler, so each removal is followed by a fresh adapter. In
 * landscape the header and bottom bar are hidden, the landscape bar is shown, the screen goes full
 * screen and the indicator is pinned to the bottom.
 */
package com.velleno.vstream.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.MyApplication;
import com.velleno.vstream.fragment.ImageDetailFragment;
import com.velleno.vstream.util.DoubleClickAble;
import com.velleno.vstream.view.HackyViewPager;

import java.io.File;
import java.util.ArrayList;

public class ImagePagerActivity extends FragmentActivity implements View.OnClickListener{

    /**
     * Bundle key under which onSaveInstanceState stores the current page and onCreate reads it
     * back.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    /**
     * Intent extras: EXTRA_IMAGE_INDEX is the int start page (default 0) and EXTRA_IMAGE_URLS is
     * an ArrayList of file paths.
     */
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";

    private ImageView mLeftBtn;
    private LinearLayout ll_share_photo,ll_del_photo,land_ll_share_photo, land_ll_del_photo,land_fl_mode_change;
    private RelativeLayout mHeaderBar;
    private TextView mTitle;
    private HackyViewPager mPager;
    private int pagerPosition;
    private TextView indicator;
    private LinearLayout fl_bottom;

    private ImagePagerAdapter mAdapter;

    /**
     * File paths, one per page; the delete handler removes entries and the adapter reads the list
     * live, so its size is always the page count.
     */
    private ArrayList<String> urls;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);

        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        mPager = (HackyViewPager) findViewById(R.id.pager);
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        indicator = (TextView) findViewById(R.id.indicator);

        // The list size is read here with no null check, so the launching intent is expected to
        // carry EXTRA_IMAGE_URLS.
        final String text = getString(R.string.viewpager_indicator, 1, urls.size());
        indicator.setText(text);
        // 更新下标
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Positions are 0-based and the indicator is 1-based, so page 0 of 4 passes 1 and 4 to
            // the format string.
            public void onPageSelected(int position) {
                String text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
                indicator.setText(text);
            }

        });
        // A saved position wins over the intent index, so a recreated activity reopens the page
        // that was being viewed rather than the one it was launched with.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
        mPager.setCurrentItem(pagerPosition);

        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setText(getString(R.string.images));

        ll_share_photo = (LinearLayout) findViewById(R.id.ll_share_photo);
        ll_del_photo = (LinearLayout) findViewById(R.id.ll_del_photo);
        mHeaderBar = (RelativeLayout) findViewById(R.id.image_title);
        fl_bottom = (LinearLayout) findViewById(R.id.fl_bottom);


        land_ll_share_photo = (LinearLayout) findViewById(R.id.land_ll_share_photo);
        land_ll_del_photo = (LinearLayout) findViewById(R.id.land_ll_del_photo);
        land_fl_mode_change = (LinearLayout) findViewById(R.id.land_fl_mode_change);

        ll_share_photo.setOnClickListener(this);
        ll_del_photo.setOnClickListener(this);
        land_ll_share_photo.setOnClickListener(this);
        land_ll_del_photo.setOnClickListener(this);

        // Applies the same landscape layout as onConfigurationChanged, for an activity that starts
        // or is recreated in landscape.
        if (isScreenChange()) {
            mHeaderBar.setVisibility(View.GONE);
            fl_bottom.setVisibility(View.GONE);
            land_fl_mode_change.setVisibility(View.VISIBLE);
            MyApplication.showOrHideFullScreen(ImagePagerActivity.this,true);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            indicator.setLayoutParams(params);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Callers get RESULT_OK with this flag only through the system back key; the toolbar back
        // arrow calls finish() without setting a result.
        intent.putExtra("returnImageDetail", true);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    @Override
    public void onClick(View v) {
        // Repeated taps within DoubleClickAble's window are dropped, so one tap cannot open two
        // choosers or two dialogs.
        if (DoubleClickAble.isFastDoubleClick()){
            return;
        }
        switch (v.getId()){
            case R.id.ll_share_photo:
            case R.id.land_ll_share_photo:
                //分享图片
                String shareImageUrl = urls.get(mPager.getCurrentItem());
                File f = new File(shareImageUrl);
                Uri uri;
                if (Build.VERSION.SDK_INT>=24){
                    uri = FileProvider.getUriForFile(ImagePagerActivity.this, getPackageName() + ".fileProvider", f);
                } else {
                    uri = Uri.fromFile(new File(shareImageUrl));
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("image/*");
                startActivity(Intent.createChooser(intent, getString(R.string.share)));
                break;
            case R.id.ll_del_photo:
            case R.id.land_ll_del_photo:
                //删除图片
                new AlertDialog.Builder(ImagePagerActivity.this).setMessage(R.string.sure_to_delete).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The page is read when the user confirms, not when the dialog opened, so
                        // the deleted image is the one on screen at confirmation.
                        int pager = mPager.getCurrentItem();
                        String imageUrl = urls.get(pager);
                        if (imageUrl!=null) {
                            ImagePagerActivity.deleteImageByPath(imageUrl);
                            ImagePagerActivity.delVideoSuccess();
                            // Removes the first entry equal to this path, after the file is
                            // deleted and the broadcast is sent; the entry is dropped whether or
                            // not the file could be removed.
                            urls.remove(imageUrl);
                            // Deleting the last remaining image closes the pager instead of
                            // showing an empty one.
                            if (urls.size()==0) {
                                ImagePagerActivity.this.finish();
                                return;
                            } else {
                                // A new adapter makes the pager drop its cached fragments and
                                // rebuild pages from the shortened list; it also resets the pager
                                // to page 0, hence the setCurrentItem calls below.
                                ImagePagerActivity.this.mAdapter = new ImagePagerAdapter(ImagePagerActivity.this.getSupportFragmentManager());
                                mPager.setAdapter(ImagePagerActivity.this.mAdapter);
                                // If the deleted page was the last one, step back one: with 3
                                // images and page 2 deleted, size becomes 2, so page 1 is shown
                                // and the indicator gets 2 and 2. Otherwise the same index now
                                // holds the next image: deleting page 0 of 3 shows page 0 with 1
                                // and 2.
                                if (pager==urls.size()) {
                                    String text = getString(R.string.viewpager_indicator, pager, mPager.getAdapter().getCount());
                                    indicator.setText(text);
                                    mPager.setCurrentItem(pager-1);
                                } else {
                                    String text = getString(R.string.viewpager_indicator, pager + 1, mPager.getAdapter().getCount());
                                    indicator.setText(text);
                                    mPager.setCurrentItem(pager);
                                }
                            }

                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
        }
    }


    private static void deleteImageByPath(String path) {
        new File(path).delete();
    }

    /**
     * Sends the action string through the application context, so any receiver registered for it
     * learns that a media file was deleted.
     */
    private static void delVideoSuccess() {
        Intent intent = new Intent();
        intent.setAction("MP4PlayActivity_DEL_VIDEO_SUCCESS");
        MyApplication.app.sendBroadcast(intent);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Landscape hides both bars, shows the landscape bar, goes full screen and pins the
        // indicator to the bottom; the other branch undoes each of these steps.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mHeaderBar.setVisibility(View.GONE);
            fl_bottom.setVisibility(View.GONE);
            land_fl_mode_change.setVisibility(View.VISIBLE);
            MyApplication.showOrHideFullScreen(this,true);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            indicator.setLayoutParams(params);
        } else {
            mHeaderBar.setVisibility(View.VISIBLE);
            fl_bottom.setVisibility(View.VISIBLE);
            land_fl_mode_change.setVisibility(View.GONE);
            MyApplication.showOrHideFullScreen(this,false);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
            // A rule value of 0 clears ALIGN_PARENT_BOTTOM, returning the indicator to its layout
            // position.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
            indicator.setLayoutParams(params);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * True only for landscape; portrait and an undefined orientation both give false.
     */
    public boolean isScreenChange() {

        Configuration mConfiguration = this.getResources().getConfiguration(); ///获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        }else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return false;
    }

    /**
     * Builds one ImageDetailFragment per path; being a state adapter, it keeps only nearby
     * fragments alive and saves the state of the rest.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages rather than throwing.
            return urls == null ? 0 : urls.size();
        }

        @Override
        public Fragment getItem(int position) {
            return ImageDetailFragment.newInstance(urls.get(position));
        }

    }
}
