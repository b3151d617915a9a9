/*
 * Hosts an XTApplicationFragment, created with the flag true, in the fragment container, and acts
 * as its ContentHolder and FragmentHost. The loading callbacks do nothing, and both the content
 * view and the footer view come back as null.
 */
package com.galvonex.ui.activity.app;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.XTApplicationFragment;
import com.melvenix.android.ui.fragment.ContentHolder;
import com.melvenix.android.ui.view2.DragGridView;

public class WorkTableActivity extends SwipeBackActivity implements ContentHolder, KDBaseFragment.FragmentHost {

    private String appTitle;

    private void readIntentExtras() {
        appTitle = getIntent().getStringExtra("titleName");
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {

    }

    /**
     * Returns getDragGridView(), which is null here, so holders get no content view.
     */
    @Override
    public View getContentView() {
        return getDragGridView();
    }

    /** This screen has no tab bar to hide while editing. */
    @Override
    public View getFooterView() {
        return null;
    }

    public DragGridView getDragGridView() {
        return null;
    }


    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.act_work_table);
        readIntentExtras();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The fragment is replaced on every onCreate, including when the activity is recreated.
        transaction.replace(R.id.fragment_container, XTApplicationFragment.newInstance(true));
        transaction.commit();
    }


}
