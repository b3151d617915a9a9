/*
 * Shows a single MeFragment on its own in a debug layout, replacing whatever fragment is in the
 * R.id.frame container so it can be exercised without its usual host screen.
 */
package com.galvonex.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.MeFragment;

public class DebugMeFragmentActivity_yimin extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_me_fragment_yimin);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        MeFragment meFragment = new MeFragment();
        // replace takes out any fragment already in the container before adding this one.
        transaction.replace(R.id.frame, meFragment);
        transaction.commit();
    }
}
