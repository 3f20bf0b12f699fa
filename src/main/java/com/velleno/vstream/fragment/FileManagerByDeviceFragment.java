/*
 * Shows the screenshots and recording thumbnails stored in MediaManager.SCREEN_SHOT_PATH at two
 * levels. The first is a list with one entry per device id parsed from the file names; after a
 * tap, the second shows that device's files grouped by a ten-character key taken from each name.
 * checkAllVideos builds the device list and checkImages builds the grouped detail list, and both
 * rescan the folder on every call, so they show what is on disk at that moment. Share and delete
 * act either on selected devices, covering each file whose name contains the id, or on selected
 * images. Device-level deletion rebuilds the list by rescanning, while image-level deletion
 * removes entries from memory. The fragment talks to the rest of the app through app-wide
 * broadcasts: it sends title, image-mode and image-count intents, and it listens for edit, close,
 * title-menu and video-deletion intents, dropping them while hidden.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.MyApplication;
import com.velleno.vstream.adapter.FileAdapter;
import com.velleno.vstream.adapter.VideoFileByDeviceAdapter;
import com.velleno.vstream.model.ComparatorImageBean;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.model.ImageBean;
import com.velleno.vstream.model.ImageStateBean;
import com.velleno.vstream.model.VideoFileModel;
import com.velleno.vstream.util.DoubleClickAble;
import com.velleno.vstream.util.MediaManager;
import com.velleno.vstream.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileManagerByDeviceFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "FileManagerByDeviceFragment";

    /**
     * Action sent by setTitleBack with a boolean "isShow" extra: true when the detail panel opens,
     * false when the device list comes back.
     */
    public static final String SET_TITLE_BACK_SUCCESS = "FileManagerByDeviceFragment_SET_TITLE_BACK_SUCCESS";
    /**
     * Action this fragment listens for; when it arrives while the detail panel is open, the
     * fragment switches back to the device list and rescans.
     */
    public static final String SET_TITLE_MENU_SUCCESS = "FileManagerByDeviceFragment_SET_TITLE_MENU_SUCCESS";

    private ListView mListView;
    private LinearLayout mNothingVideo;
    private VideoFileByDeviceAdapter mAdapter;
    private LinearLayout editToolBar;
    /**
     * Edit state of the device-level list only, flipped by edit(), which also clears every device
     * selection; the image-level edit state is isEditPhoto.
     */
    private boolean editMode = false;

    /**
     * relative_video holds the device list and relative_videoDetails the per-device image groups;
     * the code switches them together, and relative_video being GONE is how it tells that the
     * detail panel is open.
     */
    private RelativeLayout relative_video;
    private RelativeLayout relative_videoDetails;

    /**
     * Device ids taken from DeviceFragment.cloudDevices, used to split scanned entries into the
     * cloud and local groups; refilled on every checkAllVideos call.
     */
    private List<String> cloudsDev;
    private List<VideoFileModel> cloudsDevices;
    private List<VideoFileModel> localDevices;
    /**
     * Entries shown by mAdapter, cloud-device entries first and local ones after; list view
     * positions index straight into this list.
     */
    private List<VideoFileModel> videoFileModels;

    private ListView mGroupListView;
    private FileAdapter fileAdapter;
    private RelativeLayout noImageLayout;
    private LinearLayout bottomFrame;
    private LinearLayout ll_share_photo;
    private LinearLayout ll_del_photo;
    private LinearLayout ll_multi_photo;
    private LinearLayout ll_share_photo_device;
    private LinearLayout ll_del_photo_device;
    private LinearLayout ll_multi_photo_device;
    private ImageView iv_multi_photo;
    private ImageView iv_multi_photo_device;

    /**
     * Groups for the detail panel, refilled in place by checkImages; FileAdapter is constructed
     * with this same list object, and image deletion removes from it directly.
     */
    private List<ImageBean> mPhotos = new ArrayList<>();
    private boolean isEditPhoto = false;
    private boolean isRegFilter = false;
    /**
     * Id of the device last opened in the detail panel; null until the first tap and never reset
     * here afterwards, so onResume and the video-deletion broadcast reload images for it.
     */
    private String curSelectDid;

    /**
     * Distinct group keys found by checkImages, in the order of their first appearance after
     * sorting.
     */
    private List<String> times = new ArrayList<>();

    private List<String> selectedImg = new ArrayList<>();

    /**
     * Mirrors the last onHiddenChanged value; the receiver ignores every broadcast while it is
     * true.
     */
    private boolean isHide = false;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_manager_by_device, container, false);
        mListView = view.findViewById(R.id.list_view_video);
        mNothingVideo = view.findViewById(R.id.ll_nothing);
        editToolBar = view.findViewById(R.id.ll_edit_tool_bar);
        relative_video = view.findViewById(R.id.relative_video);
        relative_videoDetails = view.findViewById(R.id.relative_videoDetails);
        mGroupListView = view.findViewById(R.id.datalist);
        noImageLayout = view.findViewById(R.id.no_photo_layout);
        bottomFrame = view.findViewById(R.id.fl_bottom);
        ll_share_photo = view.findViewById(R.id.ll_share_photo);
        ll_del_photo = view.findViewById(R.id.ll_del_photo);
        ll_multi_photo = view.findViewById(R.id.ll_multi_photo);
        ll_share_photo_device = view.findViewById(R.id.ll_share_photo_device);
        ll_del_photo_device = view.findViewById(R.id.ll_del_photo_device);
        ll_multi_photo_device = view.findViewById(R.id.ll_multi_photo_device);
        iv_multi_photo = view.findViewById(R.id.iv_multi_photo);
        iv_multi_photo_device = view.findViewById(R.id.iv_multi_photo_device);
        return view;
    }

    @Override
    protected void initData() {
        // checkAllVideos clears these lists on its first line, so they must exist before it runs.
        cloudsDev = new ArrayList<>();
        cloudsDevices = new ArrayList<>();
        localDevices = new ArrayList<>();
        videoFileModels = new ArrayList<>();

        checkAllVideos();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps directly into videoFileModels, the list the current adapter
                // was built with.
                VideoFileModel videoFileModel = videoFileModels.get(position);
                // In edit mode a tap only flips that entry's selection; otherwise it opens the
                // detail panel for the device and tells the title bar and host, by broadcast, that
                // device images are now on screen.
                if (editMode) {
                    videoFileModel.setSelected(!videoFileModel.isSelected());
                    mAdapter.notifyDataSetChanged();
                } else {
                    relative_video.setVisibility(View.GONE);
                    relative_videoDetails.setVisibility(View.VISIBLE);
                    setTitleBack(true);
                    setImageTrue(true);
                    // initVideoDetailData scans with the id passed here; curSelectDid is stored
                    // afterwards so later reloads in onResume and on video-deletion broadcasts use
                    // the same device.
                    initVideoDetailData(videoFileModel.getDid());
                    curSelectDid = videoFileModel.getDid();
                }
            }
        });

        // Registers the receiver on the activity; isRegFilter records this so onDestroy
        // unregisters only when registration happened.
        regFilter();

        ll_share_photo_device.setOnClickListener(this);
        ll_del_photo_device.setOnClickListener(this);
        ll_multi_photo_device.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // There is nothing to reload until a device has been opened. Once curSelectDid is set,
        // fileAdapter also exists, because both are assigned in the same tap handler.
        if (curSelectDid == null) {
            return;
        }

        // Rescanning picks up files added or removed while the fragment was paused; it also
        // rebuilds every image as unselected.
        checkImages(curSelectDid);
        fileAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //将所有截图都放在了同一目录下，现在查到所有的拍照，根据设备和图片名加以区分
    private void checkAllVideos() {
        // All four lists are cleared first so that repeated calls (on show, on the close
        // broadcast, after delete) do not pile up entries.
        cloudsDevices.clear();
        localDevices.clear();
        cloudsDev.clear();
        videoFileModels.clear();

        // Builds the id set used to classify each file as cloud or local, from DeviceFragment's
        // static list as it stands at this moment.
        for (DeviceInfo deviceInfo : DeviceFragment.cloudDevices) {
            cloudsDev.add(deviceInfo.getDid());
        }

        String path = MediaManager.SCREEN_SHOT_PATH;
        File captureDir = new File(path);

        //遍历
        String[] pictures = captureDir.list();
        // list() returns null when the folder is missing or unreadable; the lists then stay empty
        // and the empty view is shown.
        if (pictures != null && pictures.length > 0) {
            for (String picture : pictures) {
                VideoFileModel videoFileModel = new VideoFileModel();
                File file = new File(path + picture);
                videoFileModel.setLastModified(file.lastModified());
                // Names are expected to hold a "_" after the device id. With the six-character
                // "p6s---" prefix the id starts after it, so "p6s---ABC123_x.jpg" gives "ABC123";
                // without the prefix, "ABC123_x.jpg" also gives "ABC123". A name with no "_" makes
                // substring throw.
                if (picture.startsWith("p6s---")) {
                    String did = picture.substring(6, picture.indexOf("_"));
                    videoFileModel.setDid(did);
                } else {
                    String did = picture.substring(0, picture.indexOf("_"));
                    videoFileModel.setDid(did);
                }

                // "_imageName" is checked before "_deviceName", so a name holding both takes the
                // first form. "x_imageNameFront.jpg" gives "Front", and "x_deviceNameHall.prv"
                // gives "Hall", cut at the last ".prv". Names with neither marker leave the device
                // name unset.
                if (picture.contains("_imageName")) {

                    String deviceName = picture.substring(picture.indexOf("_imageName") + "_imageName".length(), picture.lastIndexOf("."));
                    videoFileModel.setDeviceName(deviceName);
                } else if (picture.contains("_deviceName")) {
                    String deviceName = picture.substring(picture.indexOf("_deviceName") + "_deviceName".length(), picture.lastIndexOf(".prv"));
                    videoFileModel.setDeviceName(deviceName);
                }


                // One model is built per file, so several files of one device give several models;
                // whether they collapse into one entry depends on how VideoFileModel defines
                // equality for contains.
                if (cloudsDev.contains(videoFileModel.getDid())) {
                    if (!cloudsDevices.contains(videoFileModel)) {
                        cloudsDevices.add(videoFileModel);
                    }
                } else {
                    if (!localDevices.contains(videoFileModel)) {
                        localDevices.add(videoFileModel);
                    }
                }
            }
        }

        // Each group is sorted on its own with MediaManager.FileComparatorUp, so every cloud entry
        // comes before every local entry, whatever order the comparator uses.
        if (!cloudsDevices.isEmpty()) {
            Collections.sort(cloudsDevices, new MediaManager.FileComparatorUp());
            videoFileModels.addAll(cloudsDevices);
        }

        if (!localDevices.isEmpty()) {
            Collections.sort(localDevices, new MediaManager.FileComparatorUp());
            videoFileModels.addAll(localDevices);
        }

        if (videoFileModels.isEmpty()) {
            mNothingVideo.setVisibility(View.VISIBLE);
        } else {
            mNothingVideo.setVisibility(View.GONE);
        }

        // A new adapter is created on every scan and bound to the freshly filled videoFileModels.
        mAdapter = new VideoFileByDeviceAdapter(mActivity, videoFileModels);
        mListView.setAdapter(mAdapter);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On being shown, edit() is called only when editMode is true, which flips it off and
        // clears selections before the folder is rescanned.
        if (!hidden) {
            if (editMode) {
                edit();
            }
            checkAllVideos();
        } else {
            // On being hidden, the detail panel is closed if it is open and the host is told the
            // image view is off; isHide is updated last, so the receiver starts ignoring
            // broadcasts from then on.
            if (relative_video.getVisibility() == View.GONE) {
                relative_video.setVisibility(View.VISIBLE);
                relative_videoDetails.setVisibility(View.GONE);
                setTitleBack(false);
            }
            setImageTrue(false);
        }
        isHide = hidden;
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are dropped for every button handled here.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_share_photo_device:
                share();
                break;
            case R.id.ll_del_photo_device:
                del();
                break;
            case R.id.ll_multi_photo_device:
                // If any entry is unselected the button selects all, otherwise it deselects all;
                // with an empty list the flag stays false and the deselect branch runs.
                boolean isNoAllSelected = false;
                for (VideoFileModel videoFileModel : videoFileModels) {
                    if (!videoFileModel.isSelected()) {
                        isNoAllSelected = true;
                        break;
                    }
                }
                if (isNoAllSelected) {
                    iv_multi_photo_device.setBackgroundResource(R.drawable.multi_select_press);
                    selectOrInverseAll(true);
                } else {
                    selectOrInverseAll(false);
                    iv_multi_photo_device.setBackgroundResource(R.drawable.multi_select_unpress);
                }
                break;
            case R.id.ll_share_photo: {
                // Share needs at least one selected image across all groups; otherwise a toast is
                // shown and nothing is sent.
                boolean isSelectImage = false;
                for (ImageBean imageBean : mPhotos) {
                    for (ImageStateBean imageStateBean : imageBean.imageStateBeanLists) {
                        if (imageStateBean.isSelected) {
                            isSelectImage = true;
                            break;
                        }
                    }
                }
                if (!isSelectImage) {
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                    return;
                }
                ArrayList<Uri> imageUris = new ArrayList<>();
                // isImage is decided for the whole batch: any selected recording sets it to false,
                // and one MIME type is then set for all streams.
                boolean isImage = true;
                for (ImageBean imageBean : mPhotos) {
                    for (ImageStateBean imageStateBean : imageBean.imageStateBeanLists) {
                        if (imageStateBean.isSelected) {
                            String filePath = imageStateBean.imagePath;
                            // For names containing "video", the recording shared is named by the
                            // text between the last "video_" and the last ".". For example
                            // "..._video_abc.def.jpg" gives "abc.def".
                            if (filePath.contains("video")) {
                                int begin = filePath.lastIndexOf("video_");
                                int end = filePath.lastIndexOf(".");
                                filePath = MediaManager.RECORD_VIDEO_PATH + filePath.substring(begin + "video_".length(), end);
                                isImage = false;
                            }
                            File file = new File(filePath);
                            Uri imageUri;
                            if (Build.VERSION.SDK_INT >= 24) {
                                imageUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", file);
                            } else {
                                imageUri = Uri.fromFile(new File(filePath));
                            }
                            imageUris.add(imageUri);
                        }
                    }
                }

                Intent share_intent = new Intent();
                share_intent.setAction(Intent.ACTION_SEND_MULTIPLE);//设置分享行为
                share_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);//添加图片
                if (isImage) {
                    share_intent.setType("image/*");//设置分享内容的类型
                } else {
                    share_intent.setType("audio/*");//设置分享内容的类型
                }
                // The chooser lets the user pick the target app each time; EXTRA_STREAM holds one
                // URI per selected image or mapped recording.
                share_intent = Intent.createChooser(share_intent, getString(R.string.share));
                startActivity(share_intent);
                break;
            }
            case R.id.ll_del_photo: {
                boolean isSelectImage = false;
                for (ImageBean imageBean : mPhotos) {
                    for (ImageStateBean imageStateBean : imageBean.imageStateBeanLists) {
                        if (imageStateBean.isSelected) {
                            isSelectImage = true;
                            break;
                        }
                    }
                }
                if (!isSelectImage) {
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                    return;
                }
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.sure_to_delete)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Selected items are gathered into del and removed after the inner
                                // loop, and empty groups into delBean and removed after the outer
                                // one, because removing from a list while a for-each walks it
                                // throws ConcurrentModificationException. del is cleared per
                                // group, so it only holds items of the current group.
                                List<ImageBean> delBean = new ArrayList<>();
                                List<ImageStateBean> del = new ArrayList<>();
                                for (ImageBean imageBean : mPhotos) {
                                    del.clear();
                                    List<ImageStateBean> imageLists = imageBean.imageStateBeanLists;
                                    for (ImageStateBean imageStateBean : imageLists) {
                                        if (imageStateBean.isSelected) {
                                            del.add(imageStateBean);
                                            // Each selected path goes to deleteImageByPath. Names
                                            // containing "video" also pass the text between the
                                            // last "video_" and the last "." to delSelectVideo,
                                            // the same name that sharing maps to a recording.
                                            FileManagerByTimesFragment.deleteImageByPath(imageStateBean.imagePath);
                                            if (imageStateBean.imagePath.contains("video")) {
                                                MediaManager.delSelectVideo(imageStateBean.imagePath.substring(imageStateBean.imagePath.lastIndexOf("video_") + "video_".length(), imageStateBean.imagePath.lastIndexOf(".")));
                                            }
                                        }
                                    }
                                    imageLists.removeAll(del);
                                    if (imageLists.isEmpty()) {
                                        delBean.add(imageBean);
                                    }
                                }
                                if (!delBean.isEmpty()) {
                                    mPhotos.removeAll(delBean);
                                }
                                // The adapter gets the trimmed list, and the select-all icon
                                // returns to unpressed because nothing is selected any more.
                                fileAdapter.setPhotoData(mPhotos);
                                iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                                // When the last group goes, image edit mode ends, the bottom bar
                                // hides and a deleted-success broadcast carries a size of 0.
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
                        })
                        .setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
            }
            case R.id.ll_multi_photo:
                // isHasSelectImage is true when any image is unselected, so the button selects
                // all; when every image is already selected, or there are none, it deselects all.
                boolean isHasSelectImage = false;
                for (ImageBean imageBean : mPhotos) {
                    for (ImageStateBean imageStateBean : imageBean.imageStateBeanLists) {
                        if (!imageStateBean.isSelected) {
                            isHasSelectImage = true;
                            break;
                        }
                    }
                }
                if (isHasSelectImage) {
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_press);
                    selectOrInverseAllByDetail(true);
                } else {
                    selectOrInverseAllByDetail(false);
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                }
                // selectOrInverseAllByDetail only sets flags, so the adapter is refreshed here.
                fileAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }

    }

    /**
     * checkImages must run before the adapter is built so that mPhotos is already filled. Each
     * call creates a new FileAdapter over the same mPhotos list, and setting the three button
     * listeners again replaces the earlier ones.
     */
    protected void initVideoDetailData(String did) {
        checkImages(did);
        fileAdapter = new FileAdapter(getActivity(), mPhotos, false);
        fileAdapter.setShowDeviceName(true);
        mGroupListView.setAdapter(fileAdapter);

        ll_share_photo.setOnClickListener(this);
        ll_del_photo.setOnClickListener(this);
        ll_multi_photo.setOnClickListener(this);
    }

    private void checkImages(String did) {
        String path = MediaManager.SCREEN_SHOT_PATH;
        File captureDir = new File(path);

        //遍历
        String[] pictures = captureDir.list();
        mPhotos.clear();
        times.clear();
        if (pictures != null && pictures.length > 0) {
            List<ComparatorImageBean> list = new ArrayList<>(pictures.length);
            for (String picture : pictures) {
                // A file belongs to the device when the id appears anywhere in its name, not only
                // as the parsed prefix used by checkAllVideos.
                if (!picture.contains(did)) {
                    continue;
                }
                String imageName = path + picture;
                // The first "_" of the file name is searched, and the next ten characters become
                // the group key. For example "/d/" + "ABC_0123456789.jpg" gives "0123456789".
                int firstIndex = imageName.indexOf("_", imageName.lastIndexOf("/"));
                String imageTime = imageName.substring(firstIndex + 1, firstIndex + 11);
                File file = new File(imageName);
                long imageCreatTime = file.lastModified();
                list.add(new ComparatorImageBean(imageName, imageTime, imageCreatTime));
            }

            // Sorting before the keys are collected makes times follow the comparator's order, and
            // each group keeps its files in that same order.
            Collections.sort(list, new FileManagerByTimesFragment.FileComparatorUp());
            for (ComparatorImageBean comparatorImageBean : list) {
                String imageTime = comparatorImageBean.imageTimes;
                if (!times.contains(imageTime)) {
                    times.add(imageTime);
                }
            }

            // Each key becomes one ImageBean whose label replaces "_" with "/", so key
            // "ab_cd_efgh" gives "ab/cd/efgh". Every image starts unselected, so a rescan drops
            // any selection.
            for (String time : times) {
                List<ImageStateBean> imageBeans = new ArrayList<>();
                for (ComparatorImageBean comparatorImageBean : list) {
                    String imageTime = comparatorImageBean.imageTimes;
                    if (time.equals(imageTime)) {
                        ImageStateBean imageStateBean = new ImageStateBean(comparatorImageBean.imagePath, false);
                        imageBeans.add(imageStateBean);
                    }
                }
                if (!imageBeans.isEmpty()) {
                    mPhotos.add(new ImageBean(time.replace("_", "/"), imageBeans));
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
        // The total is broadcast after every scan, including 0 when the folder is missing or holds
        // nothing for this device.
        Intent intent = new Intent();
        intent.putExtra("mPhotosSize", mPhotos.size());
        intent.setAction("FileManagerByTimesFragment_GET_IMAFE_TOTAL_SUCCESS");
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * The receiver is registered on the activity with the four actions it compares against below;
     * isRegFilter is set first so onDestroy knows to unregister.
     */
    public void regFilter() {
        isRegFilter = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS");
        filter.addAction("MainActivity_SET_IMAGE_BY_DEVICE_CLOSE");
        filter.addAction("FileManagerByDeviceFragment_SET_TITLE_MENU_SUCCESS");
        filter.addAction("MP4PlayActivity_DEL_VIDEO_SUCCESS");
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if regFilter ran, and clears the flag so that a second pass does not
        // unregister again.
        if (isRegFilter) {
            isRegFilter = false;
            getActivity().unregisterReceiver(receiver);
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // While hidden, every broadcast is dropped; onHiddenChanged rescans when the fragment
            // is shown again.
            if (isHide) {
                return;
            }
            // getAction is non-null here because delivery requires a match with one of the
            // filter's actions.
            String action = intent.getAction();
            if (action.equals("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS")) {
                // The same checked-success action drives both levels: in the detail panel it
                // follows the "isEditPhoto" extra, and in the list panel it flips editMode through
                // edit() without reading the extra.
                if (relative_videoDetails.getVisibility() == View.VISIBLE) {
                    // With no images there is nothing to edit, so the bottom bar and adapter are
                    // left as they are.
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
                } else {
                    edit();
                    iv_multi_photo_device.setBackgroundResource(R.drawable.multi_select_unpress);
                }
            } else if (action.equals("MainActivity_SET_IMAGE_BY_DEVICE_CLOSE")) {
                // Returns to the list, telling the title bar to drop its back state, and rescans
                // even when the list was already showing.
                if (relative_video.getVisibility() == View.GONE) {
                    relative_video.setVisibility(View.VISIBLE);
                    relative_videoDetails.setVisibility(View.GONE);
                    setTitleBack(false);
                }
                checkAllVideos();
            } else if (action.equals(SET_TITLE_MENU_SUCCESS)) {
                // Unlike the close action, this rescans only when it is leaving the detail panel,
                // and it sends no title broadcast.
                if (relative_video.getVisibility() == View.GONE) {
                    relative_video.setVisibility(View.VISIBLE);
                    relative_videoDetails.setVisibility(View.GONE);
                    checkAllVideos();
                }
            } else if (action.equals("MP4PlayActivity_DEL_VIDEO_SUCCESS")) {
                // Reloads the open device's images after a recording was deleted elsewhere; null
                // means no device was opened yet, so fileAdapter may not exist.
                if (curSelectDid == null) return;
                checkImages(curSelectDid);
                fileAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * The static helpers send through MyApplication.app, so they need no fragment context; the
     * extra tells receivers whether per-device images are on screen.
     */
    private static void setImageTrue(boolean isShow) {
        Intent intent = new Intent();
        intent.putExtra("isImageTrue", isShow);
        intent.setAction("FileManagerByDeviceFragment_SET_IMAGE_BY_DEVICE_TRUE");
        MyApplication.app.sendBroadcast(intent);
    }

    private static void setTitleBack(boolean isShow) {
        Intent intent = new Intent();
        intent.putExtra("isShow", isShow);
        intent.setAction(SET_TITLE_BACK_SUCCESS);
        MyApplication.app.sendBroadcast(intent);
    }

    private void edit() {
        // With no entries, edit mode can be neither entered nor left. Otherwise each call flips it
        // and clears every selection, so both entering and leaving start with nothing selected.
        if (videoFileModels.size() == 0) {
            return;
        }

        editMode = !editMode;

        if (editMode) {
            editToolBar.setVisibility(View.VISIBLE);
        } else {
            editToolBar.setVisibility(View.GONE);
        }
        //刷新子Item
        mAdapter.setEditMode(editMode);
        for (VideoFileModel model : videoFileModels) {
            model.setSelected(false);
        }
        mAdapter.update(videoFileModels);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Deletion is per device: every file in the screenshot folder whose name contains a selected
     * device's id is removed.
     */
    private void del() {
        boolean isSelected = false;
        for (VideoFileModel model : videoFileModels) {
            if (model.isSelected()) {
                isSelected = true;
                break;
            }
        }
        if (!isSelected) {
            ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
            return;
        }
        new AlertDialog.Builder(mActivity)
                .setTitle(com.tutk.IOTC.R.string.app_name)
                .setIcon(com.hh.timeselector.R.mipmap.ic_launcher)
                .setMessage(R.string.confirm_delete)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The folder is listed again for each selected device, so files already
                        // deleted for an earlier device are missing from later listings.
                        for (VideoFileModel model : videoFileModels) {
                            if (model.isSelected()) {
                                String path = MediaManager.SCREEN_SHOT_PATH;
                                File captureDir = new File(path);
                                String[] pictures = captureDir.list();
                                String did = model.getDid();
                                if (pictures != null && pictures.length > 0) {
                                    for (String picture : pictures) {
                                        if (picture.contains(did)) {
                                            String imageName = path + picture;
                                            FileManagerByTimesFragment.deleteImageByPath(imageName);
                                            if (imageName.contains("video")) {
                                                MediaManager.delSelectVideo(imageName.substring(imageName.lastIndexOf("video_") + "video_".length(), imageName.lastIndexOf(".")));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The rescan rebuilds videoFileModels and a new adapter from disk, so
                        // deleted devices drop out of the list.
                        checkAllVideos();
                        iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                        // When no device remains, list edit mode is ended here directly, because
                        // edit() returns early on an empty list.
                        if (videoFileModels.size() == 0) {
                            editToolBar.setVisibility(View.GONE);
                            editMode = false;
                            mNothingVideo.setVisibility(View.VISIBLE);
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Sets every entry's flag to selectAll and then hands the list to the adapter.
     */
    private void selectOrInverseAll(boolean selectAll) {
        for (VideoFileModel model : videoFileModels) {
            if (selectAll) {
                model.setSelected(selectAll);
            } else {
                model.setSelected(false);
            }
        }
        mAdapter.update(videoFileModels);
    }

    /**
     * Only the flags change here; callers refresh fileAdapter themselves.
     */
    private void selectOrInverseAllByDetail(boolean selectAll) {
        for (ImageBean imageBean : mPhotos) {
            List<ImageStateBean> imageBeans = imageBean.imageStateBeanLists;
            for (ImageStateBean imageStateBean : imageBeans) {
                imageStateBean.isSelected = selectAll;
            }
        }
    }

    /**
     * Shares every file of each selected device, with the same recording-name mapping and URI
     * rules as the image-level share; the folder is listed once before the loop.
     */
    private void share() {
        boolean isSelected = false;
        for (VideoFileModel model : videoFileModels) {
            if (model.isSelected()) {
                isSelected = true;
                break;
            }
        }
        if (!isSelected) {
            ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
            return;
        }

        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        String path = MediaManager.SCREEN_SHOT_PATH;
        File captureDir = new File(path);
        String[] pictures = captureDir.list();
        boolean isImage = true;
        for (VideoFileModel model : videoFileModels) {
            if (model.isSelected()) {
                String did = model.getDid();
                if (pictures != null && pictures.length > 0) {
                    for (String picture : pictures) {
                        if (picture.contains(did)) {
                            String imageName = path + picture;
                            // The text between the last "video_" and the last "." of the full path
                            // names the recording in RECORD_VIDEO_PATH; for example,
                            // "..._video_abc.jpg" gives RECORD_VIDEO_PATH + "abc".
                            if (imageName.contains("video")) {
                                int begin = imageName.lastIndexOf("video_");
                                int end = imageName.lastIndexOf(".");
                                imageName = MediaManager.RECORD_VIDEO_PATH + imageName.substring(begin + "video_".length(), end);
                                isImage = false;
                            }
                            File file = new File(imageName);
                            Uri imageUri;
                            if (Build.VERSION.SDK_INT >= 24) {
                                imageUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", file);
                            } else {
                                imageUri = Uri.fromFile(new File(imageName));
                            }
                            imageUris.add(imageUri);
                        }
                    }
                }
            }
        }

        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND_MULTIPLE);//设置分享行为
        share_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);//添加图片
        if (isImage) {
            share_intent.setType("image/*");//设置分享内容的类型
        } else {
            share_intent.setType("audio/*");//设置分享内容的类型
        }
        share_intent = Intent.createChooser(share_intent, getString(R.string.share));
        startActivity(share_intent);
    }

}
