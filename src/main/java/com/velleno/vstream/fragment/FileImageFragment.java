/*
 * Shows the files in the screenshot folder as a list grouped by a ten-character time key taken
 * from each file name, and lets the user share, delete or select all of them. checkImages scans
 * the folder into mPhotos, which FileAdapter displays, and broadcasts the group count. The scan
 * runs again when the fragment is shown, when it is resumed after a pause, or when a broadcast
 * reports a video deletion or a switch of the type tab to images. A broadcast turns edit mode and
 * its bottom bar on and off, and each ImageStateBean's isSelected flag decides which files the
 * share and delete buttons act on. The receiver is registered in initData and unregistered in
 * onDestroy.
 */
package com.velleno.vstream.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.MyApplication;
import com.velleno.vstream.adapter.FileAdapter;
import com.velleno.vstream.model.ComparatorImageBean;
import com.velleno.vstream.model.ImageBean;
import com.velleno.vstream.model.ImageStateBean;
import com.velleno.vstream.util.DoubleClickAble;
import com.velleno.vstream.util.MediaManager;
import com.velleno.vstream.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileImageFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "FileImageFragment";
    private LinearLayout ll_multi_photo, ll_del_photo, ll_share_photo;
    private ImageView iv_multi_photo;

    private FileAdapter fileAdapter;
    private ListView mGroupListView;
    private LinearLayout noImageLayout;
    private LinearLayout bottomFrame;
    /**
     * Groups of files, one ImageBean per time key, each holding ImageStateBean entries with a path
     * and a selection flag; the same list object is given to FileAdapter and is refilled in place
     * by checkImages, after which callers call notifyDataSetChanged.
     */
    private List<ImageBean> mPhotos = new ArrayList<>();

    /**
     * True while the bottom action bar is shown; set from the checked broadcast and cleared when a
     * delete empties the list or the type switches to images.
     */
    private boolean isEditPhoto = false;
    /**
     * Guards onDestroy so the receiver is unregistered only if regFilter ran, and only once.
     */
    private boolean isRegFilter = false;
    /**
     * Distinct time keys in the order they first appear in the sorted file list; rebuilt on each
     * checkImages.
     */
    private List<String> times = new ArrayList<>(); //日期

    /**
     * Mirrors the last onHiddenChanged value; while true the receiver ignores every broadcast.
     */
    private boolean isHide = false;
    /**
     * Set by onPause so onResume rescans only when returning from a pause, not on the first
     * resume.
     */
    private boolean isPause = false;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_manager_file, container, false);
        mGroupListView = (ListView) view.findViewById(R.id.datalist);
        noImageLayout = (LinearLayout) view.findViewById(R.id.no_photo_layout);
        bottomFrame = (LinearLayout) view.findViewById(R.id.fl_bottom);
        ll_share_photo = (LinearLayout) view.findViewById(R.id.ll_share_photo);
        ll_del_photo = (LinearLayout) view.findViewById(R.id.ll_del_photo);
        ll_multi_photo = (LinearLayout) view.findViewById(R.id.ll_multi_photo);
        iv_multi_photo = (ImageView) view.findViewById(R.id.iv_multi_photo);
        return view;
    }

    @Override
    protected void initData() {
        // Needs the views found in initView, since checkImages toggles their visibility; the list
        // is filled before the adapter is built from it.
        checkImages();

        fileAdapter = new FileAdapter(getActivity(), mPhotos, false);

        mGroupListView.setAdapter(fileAdapter);
        // Registered only after fileAdapter exists, because the receiver's handlers call it.
        regFilter();

        ll_share_photo.setOnClickListener(this);
        ll_del_photo.setOnClickListener(this);
        ll_multi_photo.setOnClickListener(this);

    }

    @Override
    public void onClick(final View view) {
        // Returns early when DoubleClickAble reports a fast repeat click, so one tap cannot open
        // two choosers or dialogs.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.ll_share_photo:
                // Sharing needs at least one selected entry in any group; with none, only a toast
                // is shown.
                boolean isCheckedPhoto = false;
                for (ImageBean imageBean : mPhotos) {
                    for (ImageStateBean bean : imageBean.imageStateBeanLists) {
                        if (bean.isSelected) {
                            isCheckedPhoto = true;
                        }
                    }
                }
                if (!isCheckedPhoto) {
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                    break;
                }

                ArrayList<Uri> imageUris = new ArrayList<Uri>();
                // Stays true only if no selected path contains "video"; a single such path
                // switches the whole share to the audio type below.
                boolean isImage = true;
                for (ImageBean imageBean : mPhotos) {
                    for (ImageStateBean bean : imageBean.imageStateBeanLists) {
                        if (bean.isSelected) {
                            String path = bean.imagePath;
                            if (path.contains("video")) {
                                isImage = false;
                                // A selected path containing "video" is cut to the text between
                                // its last "video_" and its last "."; "dir/video_abc.jpg" gives
                                // "abc", and the recording of that name is shared.
                                path = MediaManager.RECORD_VIDEO_PATH + path.substring(path.lastIndexOf("video_") + 6, path.lastIndexOf("."));
                            }
                            //这里必须使用FileProvider，不能直接使用”file://"+
                            // filename.toString()来访问，因为Android操作系统本身的安全加强（7.0以上版本）。
                            File imageFile = new File(path);
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // getUriForFile throws IllegalArgumentException unless the
                                // authority, the package name plus ".fileProvider", matches a
                                // provider declared for the app and the file lies under one of its
                                // configured paths.
                                uri = FileProvider.getUriForFile(getActivity(),
                                        getActivity().getPackageName() + ".fileProvider",
                                        imageFile);
                            } else {
                                uri = Uri.fromFile(new File(path));
                            }
                            imageUris.add(uri);
                        }
                    }
                }

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                // All selected files go into one ACTION_SEND_MULTIPLE intent as an EXTRA_STREAM
                // list.
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);

                if (isImage) {
                    shareIntent.setType("image/*");//此处可发送多种文件
                } else {
                    shareIntent.setType("audio/*");
                }

                // createChooser makes the system show the app picker each time rather than a
                // remembered default.
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
                break;
            case R.id.ll_del_photo:
                // Deletion also needs at least one selected entry; otherwise only a toast is shown
                // and no dialog opens.
                boolean isSelected = false;
                for (ImageBean imageBean : mPhotos) {
                    for (ImageStateBean bean : imageBean.imageStateBeanLists) {
                        if (bean.isSelected) {
                            isSelected = true;
                        }
                    }
                }
                if (!isSelected) {
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                    return;
                }

                //弹窗二次提示
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.sure_to_delete)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() { // 显示确认按钮
                            public void onClick(DialogInterface dialog, int which) {
                                // Groups left empty are collected here and removed from mPhotos
                                // only after the loop, since removing from a list while a for-each
                                // walks it throws ConcurrentModificationException.
                                List<ImageBean> imageBeans2;
                                imageBeans2 = new ArrayList<>();
                                List<ImageStateBean> imageBeans;
                                // One scratch list serves every group; clearing it at the start of
                                // each group keeps earlier groups' beans out of this group's
                                // removeAll.
                                imageBeans = new ArrayList<>();
                                for (ImageBean imageBean : mPhotos) {
                                    imageBeans.clear();
                                    for (ImageStateBean bean : imageBean.imageStateBeanLists) {
                                        if (bean.isSelected) {
                                            imageBeans.add(bean);
                                            // Each selected file is deleted by path as soon as it
                                            // is found; for a path containing "video", the text
                                            // between the last "video_" and the last "." also goes
                                            // to MediaManager.delSelectVideo, cut the same way as
                                            // in the share branch.
                                            FileManagerByTimesFragment.deleteImageByPath(bean.imagePath);
                                            if (bean.imagePath.contains("video")) {
                                                MediaManager.delSelectVideo(
                                                        bean.imagePath.
                                                                substring(bean.imagePath.lastIndexOf("video_") + 6, bean.imagePath.lastIndexOf(".")));
                                            }
                                        }
                                    }
                                    // Example: a group of three with two selected loses those two,
                                    // keeps one entry and stays in the list.
                                    imageBean.imageStateBeanLists.removeAll(imageBeans);

                                    if (imageBean.imageStateBeanLists.isEmpty()) {
                                        imageBeans2.add(imageBean);
                                    }
                                }

                                if (!imageBeans2.isEmpty()) mPhotos.removeAll(imageBeans2);

                                // The adapter gets the pruned list and the select-all icon is
                                // reset, since no entry is still selected.
                                fileAdapter.setPhotoData(mPhotos);
                                iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                                // Only when every group is gone does the fragment leave edit mode,
                                // hide the bar, show the empty layout and broadcast a size of
                                // zero; a partial delete keeps edit mode on.
                                if (mPhotos.isEmpty()) {
                                    isEditPhoto = false;
                                    bottomFrame.setVisibility(View.GONE);
                                    Intent intent = new Intent();
                                    intent.putExtra("mPhotosSize", mPhotos.size());
                                    intent.setAction("FileManagerByTimesFragment_SET_IMAFE_DELETED_SUCCESS");
                                    MyApplication.app.sendBroadcast(intent);
                                    noImageLayout.setVisibility(View.VISIBLE);
                                    mGroupListView.setVisibility(View.GONE);
                                }
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() { // 显示取消按钮
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case R.id.ll_multi_photo:
                // Starts true, so when every entry is already selected, or there are no entries,
                // the button clears all selections; a single unselected entry makes it select
                // everything instead.
                boolean isAllSelected = true;
                for (ImageBean imageBean : mPhotos) {
                    for (ImageStateBean bean : imageBean.imageStateBeanLists) {
                        if (!bean.isSelected) {
                            isAllSelected = false;
                        }
                    }
                }
                if (!isAllSelected) {
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_press);
                    selectOrInverseAll(true);
                } else {
                    selectOrInverseAll(false);
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                }
                // The flags change in the beans directly, so the adapter is told to redraw.
                fileAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 检查图片
     */
    private void checkImages() {

        String SCREEN_SHOT_PATH = MediaManager.SCREEN_SHOT_PATH;
        File screenFile = new File(SCREEN_SHOT_PATH);
        // list() returns null when the folder does not exist or cannot be read, and the check
        // below treats that like an empty folder.
        String[] screenFiles = screenFile.list();

        // Both lists are cleared before rebuilding, so a rescan never keeps stale or duplicate
        // groups.
        mPhotos.clear();
        times.clear();

        if (screenFiles != null && screenFiles.length > 0) {
            List<ComparatorImageBean> comparatorList = new ArrayList<>(screenFiles.length);
            for (String filename : screenFiles) {
                // Names containing "video" are left out of the scan.
                if (!filename.contains("video")) {
                    String pathfilename = SCREEN_SHOT_PATH + filename;
                    // The name is appended to SCREEN_SHOT_PATH with no separator added, and n1 is
                    // the first "_" after the last "/", meant to fall inside the file name.
                    int n1 = pathfilename.indexOf("_", pathfilename.lastIndexOf("/"));
                    // The time key is the ten characters right after the first "_" in the file
                    // name. Fewer than ten characters after it makes substring throw.
                    String time = pathfilename.substring(n1 + 1, n1 + 11);

                    File file = new File(pathfilename);
                    long time_mod = file.lastModified();

                    ComparatorImageBean comparatorImageBean = new ComparatorImageBean(pathfilename, time, time_mod);
                    comparatorList.add(comparatorImageBean);
                }
            }
            // The sorted order decides both the group order, through the order in which keys are
            // first seen, and the entry order inside each group.
            Collections.sort(comparatorList, new FileManagerByTimesFragment.FileComparatorUp());

            for (ComparatorImageBean comparator : comparatorList) {
                String time = comparator.imageTimes;
                if (!times.contains(time)) {
                    times.add(time);
                }
            }
            // Each key gathers its entries by scanning the whole sorted list again, so the cost
            // grows with keys times files; every key came from that list, so each group gets at
            // least one entry.
            for (String time : times) {
                List<ImageStateBean> imageStateBeans = new ArrayList<>();
                for (ComparatorImageBean comparatorImageBean : comparatorList) {
                    String time2 = comparatorImageBean.imageTimes;
                    if (time.equals(time2)) {
                        imageStateBeans.add(new ImageStateBean(comparatorImageBean.imagePath, false));
                    }
                }
                if (!imageStateBeans.isEmpty()) {
                    // The label swaps every "_" in the key for "/", so a key such as "ab_cd_efgh"
                    // is shown as "ab/cd/efgh".
                    mPhotos.add(new ImageBean(time.replace("_", "/"), imageStateBeans));
                }
            }
        }

        // The list and the empty-state layout are shown one at a time, depending on whether any
        // group was found.
        if (!mPhotos.isEmpty()) {
            noImageLayout.setVisibility(View.GONE);
            mGroupListView.setVisibility(View.VISIBLE);
        } else {
            noImageLayout.setVisibility(View.VISIBLE);
            mGroupListView.setVisibility(View.GONE);
        }
        // The count sent is the number of groups, not of files: three files under two keys report
        // 2.
        Intent i = new Intent();
        i.putExtra("mPhotosSize", mPhotos.size());
        i.setAction("FileManagerByTimesFragment_GET_IMAFE_TOTAL_SUCCESS");
        MyApplication.app.sendBroadcast(i);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent inte) {
            if (isHide) {
                return;
            }
            String action = inte.getAction();
            // The checked broadcast sets edit mode from its isEditPhoto extra, default off; it is
            // ignored while there are no photos, so the bar never shows over the empty layout.
            if (action.equals("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS")) {
                if (mPhotos.isEmpty()) {
                    return;
                }
                isEditPhoto = inte.getBooleanExtra("isEditPhoto", false);
                //设置显示选择框
                if (isEditPhoto) {
                    bottomFrame.setVisibility(View.VISIBLE);
                } else {
                    bottomFrame.setVisibility(View.GONE);
                    // Leaving edit mode also resets the select-all icon.
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                }
                fileAdapter.setEditAble(isEditPhoto);
            } else if (action.equals("MP4PlayActivity_DEL_VIDEO_SUCCESS")) {
                // A video deletion elsewhere triggers a rescan of the folder.
                checkImages();
                fileAdapter.notifyDataSetChanged();
            } else if (action.equals("FileManagerByTypeFragment_SET_TYPE_CHANGED_TO_IMAGE")) {
                // Switching the type tab to images leaves edit mode first, then rescans and sends
                // the group count through setImageSize.
                if (isEditPhoto) {
                    isEditPhoto = false;
                    bottomFrame.setVisibility(View.GONE);
                    if (fileAdapter != null) fileAdapter.setEditAble(isEditPhoto);
                }
                checkImages();

                fileAdapter.notifyDataSetChanged();

                setImageSize();
            }
        }
    };

    public void regFilter() {
        isRegFilter = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS");
        filter.addAction("MP4PlayActivity_DEL_VIDEO_SUCCESS");
        filter.addAction("FileManagerByTypeFragment_SET_TYPE_CHANGED_TO_IMAGE");
        // Registered with the host activity, so getActivity() must be non-null here and again in
        // onDestroy.
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isRegFilter) {
            isRegFilter = false;
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible rescans the folder, as files may have changed while hidden; isHide is
        // updated afterwards for the receiver.
        if (!hidden) {
            checkImages();
            fileAdapter.notifyDataSetChanged();
        }
        isHide = hidden;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rescans only when a pause came before, and clears the flag so the next resume without a
        // pause does not rescan.
        if (isPause) {
            isPause = false;
            checkImages();
            fileAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    /**
     * Broadcasts the current group count under the same action and extra that checkImages uses.
     */
    private void setImageSize() {
        Intent intent = new Intent();
        intent.setAction("FileManagerByTimesFragment_GET_IMAFE_TOTAL_SUCCESS");
        intent.putExtra("mPhotosSize", mPhotos.size());
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * 全选/反选
     */
    public void selectOrInverseAll(boolean isSelect_all) {
        // Sets every entry's flag to the given value without redrawing; callers refresh the
        // adapter themselves.
        for (ImageBean imageBean : mPhotos) {
            for (ImageStateBean bean : imageBean.imageStateBeanLists) {
                bean.isSelected = isSelect_all;
            }
        }
    }
}
