/*
 * Runs a file browser screen whose title opens a drop-down for choosing one of three child
 * fragments: by time, by type or by device. initData first shows the time child, registers a
 * broadcast receiver and builds the drop-down. switchItem then hides the current child and shows
 * or adds the chosen one, looked up by its tag in TAGS. Broadcasts coordinate the shared state:
 * the right button toggles isEditPhoto and announces the change, while the receiver updates the
 * photo count, ends edit mode and switches the left button between menu and back. onDestroy
 * unregisters the receiver only if regFilter ran.
 */
package com.velleno.vstream.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.MyApplication;
import com.velleno.vstream.activity.MainActivity;
import com.velleno.vstream.util.DoubleClickAble;
import com.velleno.vstream.view.SpinerPopWindowByFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileManagerFragment extends BaseFragment implements View.OnClickListener {
    private ImageView mLeftBtn, mRightBtn;
    private SlidingMenu mSlidingMenu;
    private Fragment mLastFragment;
    /**
     * Index i of this array, of the drop-down list and of the switch cases in switchItem must all
     * refer to the same child, because list positions are passed straight to switchItem.
     */
    public static final String[] TAGS = new String[]{"FILETIME", "FILETYPE", "DEVICEFRAGMENT"};
    /**
     * True while the right button shows the cancel icon; switching children, a deletion broadcast
     * or a type-change broadcast sets it back to false.
     */
    private boolean isEditPhoto = false;
    private boolean isRegFilter = false;
    private TextView mTitle;
    /**
     * Holds the index of the child most recently chosen through switchItem.
     */
    public int mLastPosition = 0;

    /**
     * Photo count reported by broadcasts; while it is 0, taps on the right button are ignored.
     */
    private int mPhotosSize = 0;
    /**
     * True after the device child reports a nested level, so the left button acts as back instead
     * of opening the menu.
     */
    private boolean isShow = false;
    /**
     * Popup width in pixels, read from a dimension resource in initData.
     */
    private int width;
    private RelativeLayout relativeLayout_title;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_manager, container, false);
        mLeftBtn = (ImageView)view.findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) view.findViewById(R.id.iv_right_back);
        mTitle = (TextView) view.findViewById(R.id.tv_top_title);
        relativeLayout_title = (RelativeLayout) view.findViewById(R.id.relativeLayout_title);
        return view;
    }

    @Override
    protected void initData() {
        mLeftBtn.setBackgroundResource(R.drawable.top_menu_left_selector);
        mRightBtn.setBackgroundResource(R.drawable.images_edit_selector);
        mTitle.setText(getString(R.string.order_by_time));
        setTextImage_edts(R.drawable.unfold);
        // The cast assumes the hosting activity is a MainActivity; any other host throws
        // ClassCastException here.
        mSlidingMenu = ((MainActivity)mActivity).getmSlidingMenu();
        setUpListener();

        mLastFragment = new FileManagerByTimesFragment();
        FragmentManager fragmentManager = ((MainActivity)mActivity).getSupportFragmentManager();
        FragmentTransaction transaction=fragmentManager.beginTransaction();
        // Tagging with TAGS[0] lets switchItem find this instance later instead of creating a
        // second time fragment.
        transaction.replace(R.id.content_frame_layout_file, mLastFragment, TAGS[0]);
        transaction.commit();
        regFilter();

        width = (int) getResources().getDimension(R.dimen.default_120_dip);
        // Must run after setUpListener, because it replaces the title's click listener so a title
        // tap opens the drop-down instead of reaching onClick.
        initSpiner();
    }

    private void setUpListener() {
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mTitle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any state changes.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_left_back:
                // In menu mode the secondary menu is toggled; in back mode the icon is restored
                // and the device child is told by broadcast to return to its top level.
                if (!isShow) {
                    if (mSlidingMenu.isSecondaryMenuShowing()) {
                        mSlidingMenu.showContent();
                    } else {
                        mSlidingMenu.showSecondaryMenu();
                    }
                } else {
                    mLeftBtn.setBackgroundResource(R.drawable.top_menu_left_selector);
                    setTitleMenu();
                    isShow = false;
                }
                break;
            case R.id.iv_right_back:
                if (mPhotosSize == 0) {
                    return;
                }

                if (isEditPhoto) {
                    isEditPhoto = false;
                    mRightBtn.setBackgroundResource(R.drawable.images_edit_selector);
                } else {
                    isEditPhoto = true;
                    mRightBtn.setBackgroundResource(R.drawable.image_cancel);
                }

                // The broadcast carries the new edit state, so listeners always receive the value
                // just toggled.
                Intent intent = new Intent();
                intent.setAction("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS");
                intent.putExtra("isEditPhoto", isEditPhoto);
                MyApplication.app.sendBroadcast(intent);
                break;
            default:
                break;
        }
    }

    public void regFilter() {
        isRegFilter = true;
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("FileManagerByTimesFragment_SET_IMAFE_DELETED_SUCCESS");
        myIntentFilter.addAction("FileManagerByTimesFragment_GET_IMAFE_TOTAL_SUCCESS");
        myIntentFilter.addAction("FileManagerByDeviceFragment_SET_TITLE_BACK_SUCCESS");
        myIntentFilter.addAction(FileManagerByTypeFragment.SET_TYPE_CHANGED);
        getActivity().registerReceiver(receiver, myIntentFilter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A deletion ends edit mode and refreshes the count; if the extra is missing the count
            // becomes 0, which then disables the right button.
            if (action.equals("FileManagerByTimesFragment_SET_IMAFE_DELETED_SUCCESS")) {
                isEditPhoto = false;
                mRightBtn.setBackgroundResource(R.drawable.images_edit_selector);
                mPhotosSize = intent.getIntExtra("mPhotosSize", 0);
            } else if (action.equals("FileManagerByTimesFragment_GET_IMAFE_TOTAL_SUCCESS")) {
                mPhotosSize = intent.getIntExtra("mPhotosSize", 0);
            } else if (action.equals("FileManagerByDeviceFragment_SET_TITLE_BACK_SUCCESS")) {
                // A missing extra counts as false, which puts the left button back in menu mode.
                isShow = intent.getBooleanExtra("isShow", false);
                if (isShow) {
                    mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
                } else {
                    mLeftBtn.setBackgroundResource(R.drawable.top_menu_left_selector);
                }
            } else if (action.equals("FileManagerByTypeFragment_SET_TYPE_CHANGE_SUCCESS")) {
                if (isEditPhoto) {
                    isEditPhoto = false;
                    mRightBtn.setBackgroundResource(R.drawable.images_edit_selector);
                }
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag keeps the receiver from being unregistered when regFilter never ran;
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        if (isRegFilter) {
            isRegFilter = false;
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Looks up the child by tag, creating and adding it on first use, otherwise showing the
     * existing one, and always hides the previous child. Example: going from 0 to 1 the first time
     * finds no "FILETYPE", so a new type fragment is added and the time fragment is hidden; going
     * back to 0 finds "FILETIME" and shows it again. A position outside 0 to 2 throws at the TAGS
     * lookup.
     */
    public void switchItem(int position) {
        mLastPosition = position;
        Fragment nowFragment;
        FragmentManager fragmentManager = ((MainActivity)mActivity).getSupportFragmentManager();
        FragmentTransaction transaction=fragmentManager.beginTransaction();

        nowFragment = fragmentManager.findFragmentByTag(TAGS[position]);
        if(nowFragment==null)
        {
            switch (position) {
            case 0:
                nowFragment = new FileManagerByTimesFragment();
                break;
            case 1:
                nowFragment = new FileManagerByTypeFragment();
                break;
            case 2:
                nowFragment = new FileManagerByDeviceFragment();
                break;
            }
            if(!nowFragment.isAdded())
            {
                transaction.hide(mLastFragment).add(R.id.content_frame_layout_file,nowFragment,TAGS[position]).commit();
            }
        }
        else
        {
            if(nowFragment.isAdded())
            {
                transaction.hide(mLastFragment).show(nowFragment).commit();
            }
        }
        // Recording the new child lets the next call hide the right fragment.
        mLastFragment = nowFragment;
        // Only local state is reset here; no broadcast goes to the children.
        if (isEditPhoto) {
            isEditPhoto = false;
            mRightBtn.setBackgroundResource(R.drawable.images_edit_selector);
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onHiddenChanged(boolean)
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time this fragment becomes visible it resets to the time view and its title;
        // edts_list must already exist, so initData has to have run.
        if (!hidden) {
            switchItem(0);
            mTitle.setText(edts_list.get(0));
        }
    }

    /**
     * Static because it uses only the application-wide context, not this fragment.
     */
    private static void setTitleMenu() {
        Intent intent = new Intent();
        intent.setAction("FileManagerByDeviceFragment_SET_TITLE_MENU_SUCCESS");
        MyApplication.app.sendBroadcast(intent);
    }

    private SpinerPopWindowByFile<String> mSpinerPopWindow_edts;
    private List<String> edts_list;

    private void initSpiner() {
        // The order of these strings must match TAGS, because a selected list index is passed as
        // the child position.
        String[] edttypes = {getString(R.string.order_by_time), getString(R.string.order_by_type), getString(R.string.order_by_device)};
        edts_list = new ArrayList<String>();
        Collections.addAll(edts_list, edttypes);
        mTitle.setOnClickListener(clickListener);
        mSpinerPopWindow_edts = new SpinerPopWindowByFile<String>(getActivity(), edts_list, itemClickListener_edts);
        mSpinerPopWindow_edts.setOnDismissListener(dismissListener_edts);
    }


    private AdapterView.OnItemClickListener itemClickListener_edts = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mSpinerPopWindow_edts.dismiss();
            // Choosing the entry already shown only closes the popup and does not switch children.
            if (edts_list.get(position).equals(mTitle.getText().toString())) {
                return;
            } else {
                mTitle.setText(edts_list.get(position));
                switchItem(position);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_top_title) {
                mSpinerPopWindow_edts.setWidth(width);
                // The y offset is half the gap between the bar and the title plus 5 px. Example:
                // bar 100, title 40 gives 35; if the title is centred, its bottom sits at 70, so
                // the popup opens 5 px below the bar.
                mSpinerPopWindow_edts.showAsDropDown(mTitle, 0, (relativeLayout_title.getHeight() - mTitle.getHeight()) / 2 + 5);
                // The arrow shows the expanded state while the popup is open; the dismiss listener
                // switches it back.
                setTextImage_edts(R.drawable.fold);
            }
        }
    };

    private void setTextImage_edts(int resId) {
        Drawable img = ContextCompat.getDrawable(getActivity(), resId);
        // The bounds enlarge the icon by half in each dimension using integer division, for
        // example 20 by 21 becomes 30 by 31; setCompoundDrawables draws nothing without bounds
        // set.
        img.setBounds(0, 0, img.getMinimumWidth() + img.getMinimumWidth() / 2, img.getMinimumHeight() + img.getMinimumHeight() / 2);
        mTitle.setCompoundDrawables(null, null, img, null);
    }

    private PopupWindow.OnDismissListener dismissListener_edts = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Runs after every dismissal, including the one made at item selection, so the arrow
            // always returns to collapsed.
            setTextImage_edts(R.drawable.unfold);
        }
    };
}
