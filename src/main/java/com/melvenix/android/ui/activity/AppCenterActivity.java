package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.domain.AppCategory;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.AppCenterFragment;

/**
 * Hosts AppCenterFragment on its own screen: app search (show type 2) from the app store title
 * bars, or one category (show type 1, with BUNDLE_APP_CATEGORY) from a cloudhub link.
 */
public class AppCenterActivity extends SwipeBackActivity {
    private int showType = 0;
    private AppCategory category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            showType = extras.getInt("BUNDLE_SHOW_TYPE", 0);
            category = (AppCategory) extras.getSerializable("BUNDLE_APP_CATEGORY");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_app_center_host);
        initTitleBar(this);

        AppCenterFragment fragment = new AppCenterFragment();
        fragment.setShowTypeAndCategory(showType, category);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.app_center_container, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        if (showType == 1 && category != null && !TextUtils.isEmpty(category.categoryName)) {
            titleBar.setTopTitle(category.categoryName);
        } else {
            titleBar.setTopTitle(R.string.app_center);
        }
    }
}
