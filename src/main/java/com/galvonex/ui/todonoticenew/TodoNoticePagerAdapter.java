/*
 * Supplies a fixed list of fragments to a ViewPager and lets the whole set be swapped at once.
 * getItemPosition always returns POSITION_NONE, so every notifyDataSetChanged makes the pager
 * rebuild all pages. destroyItem does nothing, so fragments stay attached while paged away.
 * replaceFragments removes the old fragments in one transaction, executes it immediately, and then
 * swaps the list and notifies the pager.
 */
package com.galvonex.ui.todonoticenew;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TodoNoticePagerAdapter<T extends Fragment> extends FragmentPagerAdapter {

    private ArrayList<T> mFragments;
    private FragmentManager fragmentManager;

    public TodoNoticePagerAdapter(FragmentManager fm, ArrayList<T> mFragments) {
        super(fm);
        this.fragmentManager = fm;
        // Copies the caller's list, so later changes to that list do not change the pages.
        this.mFragments = new ArrayList<T>();
        this.mFragments.addAll(mFragments);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public T getItem(int position) {
        return mFragments.get(position);
    }

    public void replaceFragments(ArrayList<T> fragments) {
        if (this.mFragments != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (T f : mFragments) {
                ft.remove(f);
            }
            ft.commit();
            // Finishes the removal before the pager instantiates new pages, so its lookup of
            // fragments by tag does not find the old ones.
            fragmentManager.executePendingTransactions();
        }

        mFragments.clear();
        mFragments.addAll(fragments);
        notifyDataSetChanged();
    }

}
