/*
 * Serves the activity's tab fragments to the ViewPager from the SparseArray it shares with
 * SearchMainActivity, reading the fragments and titles from it on demand. It keeps no copy, so the
 * pager reflects whatever is in that array. Its page count is the array's size.
 */
package com.galvonex.search.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

public class SearchPagerAdapter extends FragmentPagerAdapter {
    private SparseArray<SearchTab> sparseArray;

    public SearchPagerAdapter(FragmentManager fm, SparseArray<SearchTab> tabs) {
        super(fm);
        sparseArray = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the fragment built in createTab instead of creating one, so each page keeps the
        // same instance.
        return sparseArray.valueAt(position).fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return sparseArray.get(position).title;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // pages are kept alive, nothing is destroyed
    }

    @Override
    public int getCount() {
        return sparseArray.size();
    }
}
