package com.welrirex.imagechoose.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.hqy.yzj.R;

/**
 * The picker's screens: one fragment at a time in R.id.fragment_container.
 */
public class BaseActivity extends FragmentActivity {

    /** Shows the first fragment. */
    protected void addFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment, fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /** Shows the fragment instead of the current one; back returns to the current one. */
    protected void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }
}
