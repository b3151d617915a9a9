/*
 * Hosts the app category list for the "all apps" screen. onCreate sets the layout and title bar
 * and, only on first creation, adds an AppCategoryFragment into the fag_content container. The
 * title bar's search button opens AppCenterActivity in the same way as the more-apps screen. The
 * presenter view callbacks and onClick have empty bodies, so this activity reacts to nothing they
 * report.
 */
package com.melvenix.android.ui.activity.appstore;

import android.os.Bundle;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.AppCenterActivity;
import com.melvenix.android.ui.fragment.AppCategoryFragment;
import com.melvenix.android.ui.portal.appcenter.AppManagePresenter;
import com.melvenix.android.util.IntentHelper;
import com.dornemex.eas.eclite.model.PortalModel;

import java.util.List;

public class NormalAppCenterAllActivity extends SwipeBackActivity implements
         View.OnClickListener, AppManagePresenter.AllAppView, AppManagePresenter.AdminNotifyView{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_app_more_all_layout);
        initTitleBar(this);
        AppCategoryFragment appCategoryFragment = new AppCategoryFragment();
        // After recreation the fragment manager restores the earlier fragment, so adding only when
        // there is no saved state keeps a second copy from stacking in the container; the instance
        // built above is then simply discarded.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fag_content, appCategoryFragment).commit();
        }

    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.app_tab_all);
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setRightBtnIcon(R.drawable.selector_nav_btn_search);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Same extras as the more-apps screen: BUNDLE_SHOW_TYPE 2.
                bundle.putInt("BUNDLE_SHOW_TYPE", 2);
                IntentHelper.startActivityWithExtras(NormalAppCenterAllActivity.this, AppCenterActivity.class, bundle);
            }
        });
    }

    @Override
    public void onAllAppsLoaded(int portalType, List<PortalModel> apps) {
    }

    @Override
    public void onAllAppsFail(int portalType) {

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onNotifySuccess() {

    }

    @Override
    public void onNotifyFail() {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
