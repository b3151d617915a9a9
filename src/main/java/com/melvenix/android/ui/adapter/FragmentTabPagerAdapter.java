package com.melvenix.android.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The page count is fixed at construction; subclasses supply the fragments and titles.
 */
public abstract class FragmentTabPagerAdapter extends FragmentPagerAdapter {
    private int mCount;
    private FragmentActivity activity;

    public FragmentTabPagerAdapter(FragmentActivity fa, int count) {
        super(fa.getSupportFragmentManager());
        activity = fa;
        mCount = count;
    }

    public abstract Fragment createFragment(int position);

    public abstract CharSequence buildTitle(int position);

    @Override
    public int getCount() {
        return mCount;
    }

    /**
     * FragmentPagerAdapter calls this only when no fragment exists yet for the position, so
     * createFragment should build a new instance.
     */
    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return buildTitle(position);
    }

}
