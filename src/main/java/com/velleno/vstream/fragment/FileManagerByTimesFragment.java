/*
 * Lists the files in MediaManager.SCREEN_SHOT_PATH, grouped by a ten-character key taken from each
 * file name, and lets the user share, delete, or select all of them. checkImages rebuilds mPhotos
 * with one ImageBean per key, each holding ImageStateBean entries that carry a selection flag, and
 * FileAdapter draws that same list. Any change to mPhotos must therefore be followed by
 * setPhotoData or notifyDataSetChanged. Edit mode is driven by broadcasts: receiver shows or hides
 * the bottom action bar and reloads after a video deletion, and the fragment broadcasts the group
 * count after each reload. The list is also rebuilt from disk when the fragment is shown again or
 * resumed after a pause.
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
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 文件管理
 */
public class FileManagerByTimesFragment extends BaseFragment implements View.OnClickListener {
    private ListView mGroupListView;
    /**
     * checkImages clears and refills this list in place rather than replacing it, so the reference
     * handed to FileAdapter in initData stays the same object.
     */
    private List<ImageBean> mPhotos = new ArrayList<>();//所有的图片
    private LinearLayout noImageLayout;
    private FileAdapter fileAdapter;

    /**
     * True while edit mode is on, as set by the SET_IMAFE_CHECKED_SUCCESS broadcast; cleared when
     * the last group is deleted or when the fragment is shown again.
     */
    private boolean isEditPhoto = false;
    /**
     * Lets onDestroy unregister receiver only if regFilter ran, and only once.
     */
    private boolean isRegFilter = false;

    private LinearLayout bottomFrame;

    /**
     * Sent after every reload; its mPhotosSize extra counts date groups, not files.
     */
    public static final String GET_IMAFE_TOTAL_SUCCESS = "FileManagerByTimesFragment_GET_IMAFE_TOTAL_SUCCESS";
    /**
     * Received here rather than sent; its boolean extra isEditPhoto turns edit mode on or off.
     */
    public static final String SET_IMAFE_CHECKED_SUCCESS = "FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS";
    /**
     * Sent only when a deletion empties the list, so its mPhotosSize extra is then 0.
     */
    public static final String SET_IMAFE_DELETED_SUCCESS = "FileManagerByTimesFragment_SET_IMAFE_DELETED_SUCCESS";

    public static final String SET_IMAGE_SELECTALL_SUCCESS = "FileManagerByTimesFragment_SET_IMAGE_SELECTALL_SUCCESS";

    public static final String SET_IMAGE_INVERSEALL_SUCCESS = "FileManagerByTimesFragment_SET_IMAGE_INVERSEALL_SUCCESS";

    private LinearLayout ll_share_photo;
    private LinearLayout ll_del_photo;
    private LinearLayout ll_multi_photo;
    private ImageView iv_multi_photo;
    /**
     * Distinct keys in the order they are first met in the sorted file list; one ImageBean is
     * built for each entry.
     */
    private List<String> times=new ArrayList<>();

    /**
     * Only inflates the layout and looks up views; no listeners or data are attached here.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_manager_by_times, container, false);
        mGroupListView = view.findViewById(R.id.datalist);
        noImageLayout = view.findViewById(R.id.no_photo_layout);
        bottomFrame = view.findViewById(R.id.fl_bottom);

        ll_share_photo = view.findViewById(R.id.ll_share_photo);
        ll_del_photo = view.findViewById(R.id.ll_del_photo);
        ll_multi_photo = view.findViewById(R.id.ll_multi_photo);
        iv_multi_photo = view.findViewById(R.id.iv_multi_photo);

        return view;
    }

    @Override
    protected void initData() {

        // Fills mPhotos and sets the empty-view visibility before the adapter is created over that
        // list.
        checkImages();

        fileAdapter = new FileAdapter(getActivity(), mPhotos, false);
        mGroupListView.setAdapter(fileAdapter);
        // Edit-mode and video-deletion broadcasts are handled only once this registration has run.
        regFilter();
        ll_share_photo.setOnClickListener(this);
        ll_del_photo.setOnClickListener(this);
        ll_multi_photo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps that DoubleClickAble reports as coming too soon after the previous one are ignored.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_share_photo:
                // This first pass only checks that at least one entry is selected; with none
                // selected, a toast is shown and nothing is shared.
                boolean isHasSelected = false;
                for (ImageBean imageBean : mPhotos) {
                    List<ImageStateBean> lists = imageBean.imageStateBeanLists;
                    for (ImageStateBean imageStateBean : lists) {
                        if (imageStateBean.isSelected) {
                            isHasSelected = true;
                        }
                    }
                }

                if (!isHasSelected) {
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                    return;
                }

                ArrayList<Uri> uris = new ArrayList<>();
                boolean isImageSelected = true;
                for (ImageBean imageBean : mPhotos) {
                    List<ImageStateBean> lists = imageBean.imageStateBeanLists;
                    for (ImageStateBean imageStateBean : lists) {
                        if (imageStateBean.isSelected) {
                            String filePath = imageStateBean.imagePath;
                            // video thumbnails carry the video file name after "video_"
                            if (filePath.contains("video")) {
                                // The text between the last "video_" and the last "." names the
                                // recording shared, e.g. "x_video_abc.mp4.jpg" yields "abc.mp4".
                                filePath = MediaManager.RECORD_VIDEO_PATH + filePath.substring(filePath.lastIndexOf("video_") + 6, filePath.lastIndexOf("."));
                                isImageSelected = false;
                            }
                            File file = new File(filePath);
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= 24) {
                                uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", file);
                            } else {
                                uri = Uri.fromFile(new File(filePath));
                            }
                            uris.add(uri);
                        }
                    }
                }

                // ACTION_SEND_MULTIPLE with EXTRA_STREAM carries all the selected Uris in one
                // chooser.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                if (isImageSelected) {
                    intent.setType("image/*");
                } else {
                    intent.setType("audio/*");
                }
                startActivity(Intent.createChooser(intent, getString(R.string.share)));

                break;
            case R.id.ll_del_photo:
                // Same selection check as for sharing; the inner break leaves only the current
                // group.
                boolean isHasSelected2 = false;
                for (ImageBean imageBean : mPhotos) {
                    List<ImageStateBean> lists = imageBean.imageStateBeanLists;
                    for (ImageStateBean imageStateBean : lists) {
                        if (imageStateBean.isSelected) {
                            isHasSelected2 = true;
                            break;
                        }
                    }
                }

                if (!isHasSelected2) {
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                    return;
                }

                new AlertDialog.Builder(getActivity()).setMessage(R.string.sure_to_delete).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // imgBeanList is reused for every group: it is cleared, filled with that
                        // group's selected entries, and then removed from the group.
                        List<ImageStateBean> imgBeanList = new ArrayList<>();
                        List<ImageBean> delImageBeans = new ArrayList<>();
                        for (ImageBean imageBean : mPhotos) {
                            imgBeanList.clear();
                            List<ImageStateBean> lists = imageBean.imageStateBeanLists;
                            for (ImageStateBean imageStateBean : lists) {
                                if (imageStateBean.isSelected) {
                                    imgBeanList.add(imageStateBean);

                                    // Deletes the thumbnail file; for a video thumbnail, the same
                                    // name extraction used when sharing gives the recording name
                                    // that is passed to MediaManager.delSelectVideo.
                                    deleteImageByPath(imageStateBean.imagePath);
                                    if (imageStateBean.imagePath.contains("video")) {
                                        String filename = imageStateBean.imagePath.substring(imageStateBean.imagePath.lastIndexOf("video_") + 6, imageStateBean.imagePath.lastIndexOf("."));
                                        MediaManager.delSelectVideo(filename);
                                    }
                                }

                            }
                            lists.removeAll(imgBeanList);
                            // Emptied groups are collected and removed after the loop, because
                            // removing from mPhotos while iterating it would throw
                            // ConcurrentModificationException.
                            if (lists.isEmpty()) {
                                delImageBeans.add(imageBean);
                            }
                        }

                        if (!delImageBeans.isEmpty()) mPhotos.removeAll(delImageBeans);
                        // Every selected entry is now gone, so the remaining entries are all
                        // unselected and the multi-select icon is reset to match.
                        fileAdapter.setPhotoData(mPhotos);
                        iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);

                        // Once no group remains, edit mode ends, the bottom bar hides, the empty
                        // view shows, and SET_IMAFE_DELETED_SUCCESS is broadcast.
                        if (mPhotos.isEmpty()) {
                            isEditPhoto = false;
                            bottomFrame.setVisibility(View.GONE);
                            Intent intent = new Intent()
                                    .putExtra("mPhotosSize", mPhotos.size());
                            intent.setAction(SET_IMAFE_DELETED_SUCCESS);
                            MyApplication.app.sendBroadcast(intent);

                            noImageLayout.setVisibility(View.VISIBLE);
                            mGroupListView.setVisibility(View.GONE);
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
            case R.id.ll_multi_photo:
                // Works as a toggle: if any entry is unselected, everything gets selected;
                // otherwise everything is deselected. The break leaves only the current group, and
                // the outer loop can only keep the false result. With an empty list the flag stays
                // true, which leads to the deselect branch.
                boolean isAllSelected = true;

                for (ImageBean imageBean : mPhotos) {
                    List<ImageStateBean> lists = imageBean.imageStateBeanLists;
                    for (ImageStateBean imageStateBean : lists) {
                        if (!imageStateBean.isSelected) {
                            isAllSelected = false;
                            break;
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
                // selectOrInverseAll changes the flags inside mPhotos directly, so the adapter has
                // to be told to redraw.
                fileAdapter.notifyDataSetChanged();
                break;
        }


    }

    /**
     * Rebuilds mPhotos from the directory listing, updates the empty-view visibility, and
     * broadcasts the new group count.
     */
    private void checkImages() {
        String dir = MediaManager.SCREEN_SHOT_PATH;
        File file = new File(dir);
        // File.list returns null when the directory is missing or unreadable; that case and an
        // empty directory both leave mPhotos empty.
        String[] names = file.list();

        mPhotos.clear();
        times.clear();

        if ((names != null) && (names.length > 0)) {
            List<ComparatorImageBean> list = new ArrayList<>(names.length);
            for (String name : names) {
                String path = dir + name;
                // a name with fewer than ten characters after its first "_" throws
                // StringIndexOutOfBoundsException.
                int i = path.indexOf("_", path.lastIndexOf("/"));
                // the ten characters after the first "_" hold the date
                String time = path.substring(i + 1, i + 11);
                File f = new File(path);
                // lastModified returns 0 when the file cannot be read, which places that file
                // after all readable files in the descending sort.
                long m = f.lastModified();
                // Each entry keeps the path, the key and lastModified; for example
                // "cam_ABCD_EF_GH_1.jpg" gives the key "ABCD_EF_GH".
                list.add(new ComparatorImageBean(path, time, m));
            }
            // Sorting by lastModified in descending order sets both the order inside each group
            // and the order of the groups, since groups follow the first appearance of each key.
            Collections.sort(list, new FileComparatorUp());

            for (ComparatorImageBean bean : list) {
                String imageTimes = bean.imageTimes;
                if (!times.contains(imageTimes))
                    times.add(imageTimes);
            }

            // Each key gets one ImageBean whose entries keep the sorted order and start
            // unselected, so every reload clears any earlier selection.
            for (String times1 : times) {
                List<ImageStateBean> imageStateList = new ArrayList<>();
                for (ComparatorImageBean bean : list) {
                    if (times1.equals(bean.imageTimes)) {
                        ImageStateBean imageStateBean = new ImageStateBean(bean.imagePath, false);
                        imageStateList.add(imageStateBean);
                    }
                }
                if (!imageStateList.isEmpty()) {
                    // The label shows "_" as "/", so "ABCD_EF_GH" becomes "ABCD/EF/GH".
                    ImageBean imageBean = new ImageBean(times1.replace("_", "/"), imageStateList);
                    mPhotos.add(imageBean);
                }
            }
        }
        if (!mPhotos.isEmpty()) {
            noImageLayout.setVisibility(View.GONE);
            mGroupListView.setVisibility(View.VISIBLE);
        } else {
            noImageLayout.setVisibility(View.VISIBLE);
            mGroupListView.setVisibility(View.GONE);
        }

        Intent intent = new Intent()
                .putExtra("mPhotosSize", mPhotos.size());
        intent.setAction(GET_IMAFE_TOTAL_SUCCESS);
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * Registers receiver on the activity for edit-mode toggles and for the video player's deletion
     * notice.
     */
    public void regFilter() {
        isRegFilter = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(SET_IMAFE_CHECKED_SUCCESS);
        filter.addAction("MP4PlayActivity_DEL_VIDEO_SUCCESS");
        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * isHide mirrors onHiddenChanged so that receiver ignores broadcasts while the fragment is
     * hidden; isPause makes onResume reload only after an onPause.
     */
    private boolean isHide = false, isPause = false;

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isHide) return;

            String action = intent.getAction();
            if (action.equals(SET_IMAFE_CHECKED_SUCCESS)) {
                // Edit-mode toggles are ignored when there is nothing to edit, so the bottom bar
                // never appears over the empty view.
                if (mPhotos.isEmpty()) {
                    return;
                }
                isEditPhoto = intent.getBooleanExtra("isEditPhoto", false);
                if (isEditPhoto) {
                    bottomFrame.setVisibility(View.VISIBLE);

                } else {
                    bottomFrame.setVisibility(View.GONE);
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                }

                fileAdapter.setEditAble(isEditPhoto);

            }
            if (action.equals("MP4PlayActivity_DEL_VIDEO_SUCCESS")) {
                // Rereads the directory so the list matches what is on disk after a video deletion
                // is reported.
                checkImages();
                fileAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * File.delete returns false instead of throwing when the file is missing; the result is
     * ignored, so the caller removes the entry from the list either way.
     */
    public static final void deleteImageByPath(String imagePath) {
        File file = new File(imagePath);
        file.delete();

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
        // On becoming visible, edit mode is dropped and the list is rebuilt from disk, which also
        // clears every selection.
        if (!hidden) {
            if (isEditPhoto) {
                isEditPhoto = false;
                bottomFrame.setVisibility(View.GONE);
                if (null != fileAdapter) {
                    fileAdapter.setEditAble(isEditPhoto);
                }
            }
            checkImages();
            fileAdapter.notifyDataSetChanged();
        }
        // Updated after the reload, so receiver starts handling broadcasts again only once the
        // fragment is visible.
        this.isHide = hidden;

    }

    /**
     * Sets every entry's flag to b; callers must refresh the adapter afterwards.
     */
    public void selectOrInverseAll(boolean b) {
        for (ImageBean imageBean : mPhotos) {
            List<ImageStateBean> lists = imageBean.imageStateBeanLists;
            for (ImageStateBean imageStateBean : lists) {
                imageStateBean.isSelected = b;
            }
        }
    }

    private static void selectAll() {
        Intent intent = new Intent();
        intent.setAction(SET_IMAGE_SELECTALL_SUCCESS);
        MyApplication.app.sendBroadcast(intent);
    }

    private static void inverseAll() {
        Intent intent = new Intent();
        intent.setAction(SET_IMAGE_INVERSEALL_SUCCESS);
        MyApplication.app.sendBroadcast(intent);
    }

    // newest files first
    public static class FileComparatorUp implements Comparator<ComparatorImageBean> {
        /**
         * Returns 1 when a is older, so larger lastModified values sort first. Equal times give 0,
         * and Collections.sort is stable, so such files keep their listing order.
         */
        @Override
        public int compare(ComparatorImageBean filea, ComparatorImageBean fileb) {
            long filea_lastModified = filea.lastModified;
            long fileb_lastModified = fileb.lastModified;
            if (filea_lastModified < fileb_lastModified) {
                return 1;
            } else if (filea_lastModified == fileb_lastModified) {
                return 0;
            } else {
                return -1;
            }

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only onPause sets isPause, so the first resume does not reload; later resumes pick up
        // files added or removed while paused.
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
}
