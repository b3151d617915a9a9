/*
 * Shows the app center as a two-tab pager whose tabs use custom title views with an underline
 * indicator sized to the label text. Position 0 holds an AppCenterFragment with show type 3, and
 * position 1 holds an AppCategoryFragment. Sliding between pages is turned off, so pages change
 * only through the tabs. The title bar's search button opens AppCenterActivity, and destroying the
 * screen broadcasts a forced refresh of the app list cache. onCreate must set the content view and
 * title bar before initViews, because both look up views from the layout.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.FragmentTabPagerAdapter;
import com.melvenix.android.ui.fragment.AppCategoryFragment;
import com.melvenix.android.ui.fragment.AppCenterFragment;
import com.melvenix.android.ui.view2.AppOperatorViewPager;
import com.melvenix.android.util.AppListCache;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SystemUtils;

public class AppOperatorActivity extends SwipeBackActivity {
    private TabLayout tabLayout;
    private AppOperatorViewPager viewPager;
    private FragmentTabPagerAdapter pagerAdapter;

    /**
     * Titles are resolved once, when the activity object is built. The length of this array (two)
     * sets how many pages the adapter creates.
     */
    private String[] tabTitles = new String[]{
            SystemUtils.getString2(R.string.app_sort_title1),
            SystemUtils.getString2(R.string.app_sort_title2)
    };

    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tl_header);
        viewPager = (AppOperatorViewPager) findViewById(R.id.vp_content);

        // With sliding off, page changes come only from tab taps, which setupWithViewPager routes
        // to the pager.
        viewPager.setCanSlide(false);

        pagerAdapter = new FragmentTabPagerAdapter(this, tabTitles.length) {
            @Override
            public Fragment createFragment(int position) {
                KDBaseFragment fragment;
                // Any position other than 1 falls to the app center page, so position 0 gets an
                // AppCenterFragment with show type 3.
                if (position == 1) {
                    fragment = new AppCategoryFragment();
                } else {
                    fragment = new AppCenterFragment();
                    ((AppCenterFragment) fragment).setShowType(3);
                }
                return fragment;
            }

            @Override
            public CharSequence buildTitle(int position) {
                return tabTitles[position];
            }
        };


        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only page index 2 hides the right button. Every other index shows it again with
                // the search icon.
                if (position == 2) {
                    titleBar.setRightBtnStatus(View.INVISIBLE);
                } else {
                    titleBar.setRightBtnStatus(View.VISIBLE);
                    titleBar.setRightBtnIcon(R.drawable.selector_nav_btn_search);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // setupWithViewPager builds one tab per adapter page using buildTitle, so the loop below
        // sees two tabs.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            RelativeLayout tabView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tablayout_item_layout, tabLayout, false);
            TextView tv = (TextView) tabView.findViewById(R.id.tv_title);
            View indicatorView = tabView.findViewById(R.id.v_indicator);
            tv.setText(tab.getText());
            tab.setCustomView(tabView);
            // The first tab is selected before the selection listener below is registered, so its
            // indicator has to be made visible here by hand.
            if (i == 0) {
                tab.select();
                indicatorView.setVisibility(View.VISIBLE);
            }
            TextPaint paint0 = tv.getPaint();
            // The indicator is as wide as the label drawn with this TextView's paint, so the
            // underline matches the text length.
            indicatorView.getLayoutParams().width = (int) paint0.measureText(tab.getText() + "");
        }
        // Selection toggles the indicator inside each tab's custom view. The null checks skip a
        // custom view that has no v_indicator.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View indicatorView = tab.getCustomView().findViewById(R.id.v_indicator);
                if (indicatorView != null) {
                    indicatorView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View indicatorView = tab.getCustomView().findViewById(R.id.v_indicator);
                if (indicatorView != null) {
                    indicatorView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        // A caller may pass backStr to relabel the left button. Without it, the base title bar's
        // label stays.
        if (getIntent() != null) {
            if (getIntent().hasExtra("backStr")) {
                String backStr = getIntent().getStringExtra("backStr");
                titleBar.setLeftBtnText(backStr);
            }
        }
        titleBar.setTopTitle(TeamSettings.isAppCenterType3() ? R.string.ext_54 : R.string.app_center);
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setRightBtnIcon(R.drawable.selector_nav_btn_search);
        // The search action opens AppCenterActivity with BUNDLE_SHOW_TYPE 2, a different show type
        // from the 3 used by the embedded page.
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                extras.putInt("BUNDLE_SHOW_TYPE", 2);
                IntentHelper.startActivityWithExtras(AppOperatorActivity.this, AppCenterActivity.class, extras);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_app_operator);

        initTitleBar(this);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each time this screen is destroyed, the app list cache is told to force a refresh.
        AppListCache.sendForceRefreshBroadcast();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
