/*
 * Supplies a fixed list of fragments to a ViewPager by position, and reports zero pages when the
 * list is null.
 */
package com.velleno.vstream.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MainFragmentAdapter extends FragmentPagerAdapter{
    private FragmentManager mFragmentManager;
    private List<Fragment> mFragments;

    public MainFragmentAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        mFragmentManager = fm;
        mFragments = list;
    }

    @Override
    public int getCount() {
        if (mFragments != null) {
            return mFragments.size();
        }
        return 0;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its manager does not already hold a fragment
        // for the position.
        return mFragments.get(position);
    }
}
