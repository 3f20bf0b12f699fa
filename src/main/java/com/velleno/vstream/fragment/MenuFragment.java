/*
 * Builds an eight-item side menu from a string array and an icon array, where the stored "isLogin"
 * flag decides which icon array is used, and passes item clicks on to MainActivity.switchItem.
 * selected holds the checked position; it starts at -1, initData sets it to 1 on first use, and it
 * survives later initData calls so the check can be restored. The jump2 methods move the check to
 * a fixed position and switch the screen in one call. Tapping the item that is already selected
 * calls toggleStatus instead of switching.
 */
package com.velleno.vstream.fragment;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.activity.MainActivity;
import com.velleno.vstream.adapter.MenuAdapter;
import com.velleno.vstream.model.MenuModel;
import com.velleno.vstream.util.DoubleClickAble;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends BaseFragment implements AdapterView.OnItemClickListener{
    private ListView mListView;

    private MenuAdapter menuAdapter;
    private List<MenuModel> menuModels;
    private String[] mNavMenuTitles;
    private TypedArray mNavMenuIconsTypeArray;
    /**
     * -1 means no item has been chosen yet; initData then checks position 1.
     */
    private int selected = -1;
    private SharedPreferences session;
    /**
     * Read once in initData; it picks the icon set and decides how position 0 is handled.
     */
    private boolean isLogin = false;

    public MenuFragment() {
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menu, container,
                false);
        mListView = (ListView) rootView.findViewById(R.id.listview_left_menu);
        return rootView;
    }

    @Override
    protected void initData() {
        // Reads the "isLogin" flag from the default preferences, where a missing value counts as
        // not logged in.
        session = PreferenceManager.getDefaultSharedPreferences(getActivity());
        isLogin = session.getBoolean("isLogin",false);
        // Both branches read the same titles and differ only in the icon array. Both arrays must
        // hold at least 8 entries, or the indexing below throws ArrayIndexOutOfBoundsException.
        menuModels = new ArrayList<MenuModel>(8);
        if (isLogin){
            mNavMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);//有登录数据
            mNavMenuIconsTypeArray = getResources().obtainTypedArray(R.array.nav_drawer_icons);
        } else {
            mNavMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);//无登录数据
            mNavMenuIconsTypeArray = getResources().obtainTypedArray(R.array.nav_drawer_icons_not_login);
        }
        menuModels.add(new MenuModel(mNavMenuTitles[0],mNavMenuIconsTypeArray.getResourceId(0,-1)));
        menuModels.add(new MenuModel(mNavMenuTitles[1],mNavMenuIconsTypeArray.getResourceId(1,-1)));
        menuModels.add(new MenuModel(mNavMenuTitles[2],mNavMenuIconsTypeArray.getResourceId(2,-1)));
        menuModels.add(new MenuModel(mNavMenuTitles[3],mNavMenuIconsTypeArray.getResourceId(3,-1)));
        menuModels.add(new MenuModel(mNavMenuTitles[4],mNavMenuIconsTypeArray.getResourceId(4,-1)));
        menuModels.add(new MenuModel(mNavMenuTitles[5],mNavMenuIconsTypeArray.getResourceId(5,-1)));
        menuModels.add(new MenuModel(mNavMenuTitles[6],mNavMenuIconsTypeArray.getResourceId(6,-1)));
        menuModels.add(new MenuModel(mNavMenuTitles[7],mNavMenuIconsTypeArray.getResourceId(7,-1)));
        // The TypedArray is recycled once all eight ids have been read, and it must not be used
        // after this call.
        mNavMenuIconsTypeArray.recycle();
        menuAdapter = new MenuAdapter(getActivity(),menuModels);

        mListView.setAdapter(menuAdapter);
        mListView.setOnItemClickListener(this);
        // When initData runs again, the earlier choice is restored instead of being reset to 1.
        if(selected != -1) {
            mListView.setItemChecked(selected, true);
            mListView.setSelection(selected);
        } else {
            selected = 1;
            mListView.setItemChecked(1, true);
            mListView.setSelection(1);
        }
    }

    /**
     * Checks position 2 and switches to it. As with the other jump methods, mActivity must be a
     * MainActivity, or the cast throws ClassCastException.
     */
    public void jump2PlayItem() {
        mListView.setItemChecked(2, true);
        mListView.setSelection(2);
        selected = 2;
        ((MainActivity) mActivity).switchItem(2);
    }

    public void jump2PlayBackItem() {
        mListView.setItemChecked(3, true);
        mListView.setSelection(3);
        selected = 3;
        ((MainActivity) mActivity).switchItem(3);
    }

    public void jump2DeviceFragmentItem() {
        mListView.setItemChecked(1, true);
        mListView.setSelection(1);
        selected = 1;
        ((MainActivity) mActivity).switchItem(1);
        // Unlike the other jumps, this one also locks the activity to portrait orientation.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        // Tapping the item that is already selected calls toggleStatus and leaves the selection
        // unchanged.
        if(selected == position)
        {
            ((MainActivity) mActivity).toggleStatus();
        } else if(position == 0 && !isLogin){//未登录时保持原选中项
            // When not logged in, tapping position 0 puts the check back on the old item and
            // leaves selected unchanged, but switchItem(0) still runs. For example, with item 3
            // selected, tapping 0 keeps item 3 checked and calls switchItem(0).
            mListView.setItemChecked(selected, true);
            mListView.setSelection(selected);
            ((MainActivity) mActivity).switchItem(position);
        } else {
            mListView.setItemChecked(position, true);
            mListView.setSelection(position);
            ((MainActivity) mActivity).switchItem(position);
            // selected is updated only on this path, so later taps on the same position call
            // toggleStatus.
            selected = position;
        }
    }
}
