/*
 * Hosts TagListFragment in the shared single-fragment layout, under the tag title with the right
 * title-bar button hidden. commitAllowingStateLoss lets the transaction go through even if the
 * activity state has already been saved, so no exception is thrown; that fragment change may then
 * not be restored with the state.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.TagListFragment;

public class TagListActivity extends SwipeBackActivity {

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.title_tag);
        // INVISIBLE rather than GONE keeps the button's space in the title bar.
        titleBar.setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_common_fragment);
        initTitleBar(this);
        FragmentManager manager = super.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fag_ll_content, new TagListFragment());
        transaction.commitAllowingStateLoss();
    }

}
