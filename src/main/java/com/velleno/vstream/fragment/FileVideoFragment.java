/*
 * Lists the video entries found in the folder at MediaManager.SCREEN_SHOT_PATH, groups them by a
 * ten-character key taken from each file name, and lets the user select, share or delete them.
 * checkImages rebuilds mPhotos from disk, and FileAdapter shows that list. The rebuild runs at
 * start, when the fragment is shown again, after a pause, and on two of the three broadcasts it
 * listens for. A broadcast turns edit mode on or off; in edit mode a bottom bar is shown whose
 * share, delete and select-all buttons act on each entry's isSelected flag. Group counts go back
 * out as broadcasts sent through MyApplication.app.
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
import java.util.Iterator;
import java.util.List;

public class FileVideoFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "FileVideoFragment";
    /**
     * One ImageBean per key, each holding the entries that share that key. The adapter is built
     * over this list, and checkImages clears and refills this same list rather than assigning a
     * new one.
     */
    private List<ImageBean> mPhotos = new ArrayList<>();
    private ListView mGroupListView;
    private FileAdapter fileAdapter;
    private LinearLayout noImageLayout;
    private LinearLayout bottomFrame;
    private LinearLayout ll_share_photo;//底部的分享
    private LinearLayout ll_del_photo;//底部的删除
    private LinearLayout ll_multi_photo;//底部的多选
    private ImageView iv_multi_photo;
    /**
     * Set by the edit broadcast, and cleared when every group has been deleted or when the
     * tab-change broadcast arrives.
     */
    private boolean isEditPhoto = false; // 是否已经进入编辑界面
    /**
     * Guards onDestroy so unregisterReceiver runs only after regFilter has registered receiver,
     * and at most once.
     */
    private boolean isRegFilter = false; //是否已经注册广播
    /**
     * Distinct keys in the order each first appears in the sorted file list; checkImages rebuilds
     * them and uses them to form the groups.
     */
    private List<String> times = new ArrayList<>();
    /**
     * Follows onHiddenChanged; while true, receiver ignores every broadcast.
     */
    private boolean isHide = false;
    /**
     * Set by onPause so that onResume reloads only when it follows a pause, not on the first
     * resume.
     */
    private boolean isPause=false;

    public FileVideoFragment() {
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video_manager_file, container, false);
        mGroupListView = (ListView) v.findViewById(R.id.datalist);
        noImageLayout = (LinearLayout) v.findViewById(R.id.no_photo_layout);
        bottomFrame = (LinearLayout) v.findViewById(R.id.fl_bottom);
        ll_share_photo = (LinearLayout) v.findViewById(R.id.ll_share_photo);
        ll_del_photo = (LinearLayout) v.findViewById(R.id.ll_del_photo);
        ll_multi_photo = (LinearLayout) v.findViewById(R.id.ll_multi_photo);
        iv_multi_photo = (ImageView) v.findViewById(R.id.iv_multi_photo);
        return v;
    }

    @Override
    protected void initData() {
        // Must run before the adapter is built, because it fills mPhotos and sets the visibility
        // of noImageLayout and mGroupListView.
        checkImages();
        fileAdapter = new FileAdapter(getActivity(), mPhotos, false);
        mGroupListView.setAdapter(fileAdapter);
        // Registers receiver with the host activity; onDestroy unregisters it.
        regFilter();

        ll_share_photo.setOnClickListener(this);
        ll_del_photo.setOnClickListener(this);
        ll_multi_photo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click that DoubleClickAble reports as a fast repeat is dropped.
        if (com.velleno.vstream.util.DoubleClickAble.isFastDoubleClick()) {//快速点击不处理
            return;
        }
        switch (v.getId()) {
            case R.id.ll_share_photo:
                // Sharing needs at least one selected entry in any group; with none, a toast asks
                // for a selection and nothing is sent.
                boolean hadChecked = false;
                for (ImageBean entity : mPhotos) {
                    for (ImageStateBean entity2 : entity.imageStateBeanLists) {
                        if (entity2.isSelected) {
                            hadChecked = true;
                        }
                    }
                }
                if (!hadChecked) {
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                } else {

                    // Each selected entry becomes one Uri, so the share carries as many streams as
                    // there are selected entries.
                    ArrayList<Uri> imageUris = new ArrayList<>();
                    boolean isImageType = true;
                    for (ImageBean entity : mPhotos) {
                        String fileUri = "";
                        for (ImageStateBean entity2 : entity.imageStateBeanLists) {
                            if (entity2.isSelected) {
                                fileUri = entity2.imagePath;
                                if (fileUri.contains("video")) {
                                    // For a video entry, the recording shared is named by the text
                                    // between the last "video_" and the last dot. For example,
                                    // ".../video_cam1.jpg" gives "cam1". isImageType turns false
                                    // as soon as one such entry is selected.
                                    fileUri = MediaManager.RECORD_VIDEO_PATH + fileUri.substring(fileUri.lastIndexOf("video_") + 6, fileUri.lastIndexOf("."));
                                    isImageType = false;
                                }
                                final File imageFile = new File(fileUri);
                                Uri fileUri1 = null;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//安卓版本大于等于7
                                    fileUri1 = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", imageFile);
                                } else {
                                    fileUri1 = android.net.Uri.fromFile(new File(fileUri));
                                }
                                imageUris.add(fileUri1);
                            }
                        }
                    }
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                    if (isImageType) {
                        shareIntent.setType("image/*");
                    } else {
                        shareIntent.setType("audio/*");
                    }

                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
                    // Returning here skips the break below and has the same effect.
                    return;
                }
                break;
            case R.id.ll_del_photo://删除
                // Reuses the same boolean so the confirmation dialog is shown only when something
                // is selected.
                hadChecked = false;
                for (ImageBean entity : mPhotos) {
                    for (ImageStateBean entity2 : entity.imageStateBeanLists) {
                        if (entity2.isSelected) {
                            hadChecked = true;
                        }
                    }
                }
                if (!hadChecked) {
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                } else {
                    new AlertDialog.Builder(getActivity()).setMessage(R.string.sure_to_delete)
                            .setPositiveButton(R.string.confirm,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            //在这里进行删除数据和显示操作
                                            List<ImageStateBean> hadChecked = new ArrayList<ImageStateBean>();
                                            List<ImageBean> willDeletedImageBeanList = new ArrayList<ImageBean>();
                                            for (ImageBean entity : mPhotos) {
                                                hadChecked.clear();
                                                for (ImageStateBean entity2 : entity.imageStateBeanLists) {
                                                    if (entity2.isSelected) {
                                                        hadChecked.add(entity2);
                                                        // The selected file is removed by path; for paths
                                                        // that contain "video", the recording named by the
                                                        // text between the last "video_" and the last dot is
                                                        // deleted as well.
                                                        FileManagerByTimesFragment.deleteImageByPath(entity2.imagePath);
                                                        if (entity2.imagePath.contains("video")) {
                                                            String fileName = entity2.imagePath.substring(entity2.imagePath.lastIndexOf("video_") + 6, entity2.imagePath.lastIndexOf("."));
                                                            MediaManager.delSelectVideo(fileName);
                                                        }
                                                    }
                                                }
                                                // Removal waits until the inner loop ends, because
                                                // changing the list while iterating it would throw
                                                // ConcurrentModificationException. Emptied groups
                                                // are gathered and removed after the outer loop for
                                                // the same reason.
                                                entity.imageStateBeanLists.removeAll(hadChecked);
                                                if (entity.imageStateBeanLists.isEmpty()) {
                                                    willDeletedImageBeanList.add(entity);
                                                }
                                            }
                                            if (!willDeletedImageBeanList.isEmpty()) {
                                                mPhotos.removeAll(willDeletedImageBeanList);
                                            }
                                            // Gives the reduced list back to the adapter so the
                                            // deleted rows disappear.
                                            fileAdapter.setPhotoData(mPhotos);

                                            //编辑按钮设置为全不选状态
                                            iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                                            //如果文件夹没有图片了，隐藏导航栏
                                            if (mPhotos.isEmpty()) {
                                                // Leaves edit mode and reports the count through the
                                                // broadcast, which is always 0 in this branch.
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
                                    })
                            .setNegativeButton(R.string.btnCancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    }).show();

                }
                break;
            case R.id.ll_multi_photo:
                //点击全选
                hadChecked = true;
                for (ImageBean entity : mPhotos) {
                    for (ImageStateBean entity2 : entity.imageStateBeanLists) {
                        if (!entity2.isSelected) {
                            hadChecked = false;
                        }
                    }
                }
                // If any entry is unselected, every entry is selected and the pressed icon is
                // shown; if all are already selected, all are cleared.
                if (!hadChecked) {
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_press);
                    selectOrInverseAll(true);
                } else {
                    //全不选
                    selectOrInverseAll(false);
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                }
                // The flags were changed in place, so the adapter has to be told to redraw.
                fileAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * 全选或全不选
     */
    public void selectOrInverseAll(boolean flage) {
        // Sets the flag on every entry of every group. It does not refresh the adapter, so the
        // caller must do that, as onClick does.
        for (ImageBean entity : mPhotos) {
            for (ImageStateBean entity2 : entity.imageStateBeanLists) {
                entity2.isSelected = flage;
            }
        }
    }

    /**
     * Rebuilds mPhotos and times from the directory listing, using only names that contain
     * "video". Each file becomes a ComparatorImageBean with its key and last-modified time, and
     * the list is sorted with FileComparatorUp. Files are then grouped by key in the order each
     * key first appears; for example, keys A, B, A after sorting give group A with two entries,
     * then group B with one. Finally the method shows either the list or the empty layout and
     * broadcasts the group count.
     */
    private void checkImages() {
        String filePath = MediaManager.SCREEN_SHOT_PATH;
        File imgs2 = new File(filePath);
        // File.list returns null when the path is not a readable directory, and the null check
        // below then leaves mPhotos empty.
        String[] images = imgs2.list();
        // Both lists are cleared even when the directory is empty, so a reload after deleting the
        // last file shows the empty layout.
        mPhotos.clear();
        times.clear();
        if (images != null && images.length > 0) {
            List<ComparatorImageBean> comparatorImageBeens = new ArrayList<ComparatorImageBean>(images.length);
            for (String img : images) {
                if (img.contains("video")) {
                    String imagepath = filePath + img;
                    // The key is the 10 characters after the first underscore in the file name. If
                    // fewer than 10 characters follow it, substring throws
                    // StringIndexOutOfBoundsException.
                    int endIndex = imagepath.indexOf("_", imagepath.lastIndexOf("/"));
                    String imageTimes = imagepath.substring(endIndex + 1, endIndex + 11);
                    File imageFile = new File(imagepath);
                    // lastModified returns 0 for a file that no longer exists; that value is still
                    // stored and used by the sort.
                    long imageTime = imageFile.lastModified();
                    comparatorImageBeens.add(new ComparatorImageBean(imagepath, imageTimes, imageTime));
                }
            }
            Collections.sort(comparatorImageBeens, new FileManagerByTimesFragment.FileComparatorUp());

            // Collects each distinct key once, keeping the order from the sorted list.
            for (ComparatorImageBean comparatorImageBean : comparatorImageBeens) {
                String imageTime = comparatorImageBean.imageTimes;
                if (!times.contains(imageTime)) {
                    times.add(imageTime);
                }
            }
            // For each key, the whole sorted list is scanned, so entries inside a group keep their
            // sorted order.
            for (String time : times) {
                List<ImageStateBean> imageStateBeanLists = new ArrayList<ImageStateBean>();
                for (ComparatorImageBean comparatorImageBean : comparatorImageBeens) {
                    if (time.equals(comparatorImageBean.imageTimes)) {
                        imageStateBeanLists.add(new ImageStateBean(comparatorImageBean.imagePath, false));
                    }
                }
                // Every key comes from this list, so each group has at least one entry.
                if (!imageStateBeanLists.isEmpty()) {
                    // The group title is the key with "_" replaced by "/"; for example, "ab_cd"
                    // becomes "ab/cd".
                    mPhotos.add(new ImageBean(time.replace("_", "/"), imageStateBeanLists));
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
        // Reports the number of groups, not the number of files, under the action the other
        // screens listen for.
        Intent intent = new Intent();
        intent.putExtra("mPhotosSize", mPhotos.size());
        intent.setAction("FileManagerByTimesFragment_GET_IMAFE_TOTAL_SUCCESS");
        MyApplication.app.sendBroadcast(intent);
    }


    /**
     * Registers receiver on the host activity for three actions and sets isRegFilter so that
     * onDestroy can unregister it.
     */
    public void regFilter() {
        isRegFilter = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS");
        filter.addAction("MP4PlayActivity_DEL_VIDEO_SUCCESS");
        filter.addAction("FileManagerByTypeFragment_SET_TYPE_CHANGED_TO_VIDEO");
        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * Handles the edit-mode toggle, a reload after a video is deleted elsewhere, and a tab change;
     * while the fragment is hidden, it returns before reading the action.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isHide) {
                return;
            }
            String action = intent.getAction();
            if (action.equals("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS")) {//点击了编辑按钮
                // With no groups, the edit toggle is ignored, so the bottom bar stays hidden.
                if (mPhotos.isEmpty()) {
                    return;
                }
                isEditPhoto = intent.getBooleanExtra("isEditPhoto", false);
                if (isEditPhoto) {
                    bottomFrame.setVisibility(View.VISIBLE);
                } else {
                    bottomFrame.setVisibility(View.GONE);
                    // Leaving edit mode resets the select-all icon, but the isSelected flags
                    // themselves are not cleared here.
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                }
                fileAdapter.setEditAble(isEditPhoto);
            } else if (action.equals("MP4PlayActivity_DEL_VIDEO_SUCCESS")) {
                checkImages();
                fileAdapter.notifyDataSetChanged();
            } else if (action.equals("FileManagerByTypeFragment_SET_TYPE_CHANGED_TO_VIDEO")) {//tab 变化
                // A tab change always leaves edit mode, then reloads the files and reports the
                // count.
                if (isEditPhoto) {
                    isEditPhoto = false;
                    bottomFrame.setVisibility(View.GONE);
                    if (fileAdapter != null) {
                        fileAdapter.setEditAble(isEditPhoto);
                    }
                }
                checkImages();
                fileAdapter.notifyDataSetChanged();
                setImageSize();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checked and cleared before unregistering, because unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        if (isRegFilter) {
            isRegFilter = false;
            getActivity().unregisterReceiver(receiver);
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The files are reloaded only when the fragment is shown. isHide is updated afterwards, so
        // the receiver starts working again only after the reload has finished.
        if (!hidden) {
            checkImages();
            fileAdapter.notifyDataSetChanged();
        }
        isHide = hidden;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from a pause reloads the list, so files added or removed while the fragment
        // was paused are picked up.
        if(isPause){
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
     * Sends the current group count with the same action and extra that checkImages uses.
     */
    private void setImageSize() {
        Intent intent = new Intent();
        intent.setAction("FileManagerByTimesFragment_GET_IMAFE_TOTAL_SUCCESS");
        intent.putExtra("mPhotosSize", mPhotos.size());
        MyApplication.app.sendBroadcast(intent);
    }
}
