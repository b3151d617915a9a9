/*
 * Hosts the new-partners screen. onCreate copies the web update time into the local recommend
 * update time, posts the current session on the event bus, and asks MemberCountPresenter to load.
 * The presenter calls startLoading to show a loading dialog and then showProgress with a display
 * type. That type decides which of two fragments fills the container, and the title bar's add
 * button opens the mobile contact selector.
 */
package com.galvonex.contact.extfriends;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.model.SessionHolder;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.LoadingDialogHelper;
import com.galvonex.contact.MobileContactSelectorActivity;
import com.galvonex.ui.contract.MemberCountPresenterContract;
import com.galvonex.ui.fragment.ExtraFriendRecommendOnlyFragment;
import com.galvonex.ui.fragment.ExtraFriendsRecommendAndLocalContactFragment;
import com.galvonex.ui.presenter.MemberCountPresenter;
import com.galvonex.ui.view2.MemberCountView;

public class ExtraFriendRecommendActivity extends SwipeBackActivity implements MemberCountView {
    MemberCountPresenterContract presenter;
    /**
     * Display type that selects the fragment combining recommendations with local contacts. Any
     * other value shows recommendations only.
     */
    private int tabType = 1;

    FragmentTransaction fragmentTransaction;

    ExtraFriendsRecommendAndLocalContactFragment recommendAndContactFragment;
    ExtraFriendRecommendOnlyFragment recommendOnlyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extfriend_recommend_main);
        initTitleBar(this);
        // Storing the web time as the local time records the current recommendations as seen.
        UserPrefs.setRecommendExtFriendUpdateTime(UserPrefs.getRecommendExtFriendWebUpdateTime());
        BusProvider.post(new SessionHolder(SessionConfig.getSession()));
        initPresenter();
    }

    private void initPresenter() {
        presenter = new MemberCountPresenter();
        presenter.setCallback(this);
        presenter.loadInitialData();
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.colleague_fragment_new_partners);
        titleBar.setLeftBtnIconAndText(
                R.drawable.selector_nav_btn_back_dark, "");
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightBtnText(getResources().getString(R.string.colleatue_tab_add));
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra tells the contact selector that it was opened to add an external
                // friend from this screen.
                Intent view = new Intent();
                view.putExtra("intent_isfrom_newsmsgfragment_add_extfriend", true);
                view.setClass(ExtraFriendRecommendActivity.this, MobileContactSelectorActivity.class);
                ExtraFriendRecommendActivity.this.startActivity(view);
            }
        });
    }

    @Override
    public void showProgress(int displayType) {
        // The callback may arrive after the activity is finishing, so it returns without touching
        // fragments.
        if (ActivityUtils.isActivityFinishing(this)) {
            return;
        }
        if (displayType == tabType) {
            // The loading dialog opened by startLoading is closed here before the fragment is
            // swapped in.
            if (LoadingDialogHelper.getInstance().isShowing()) {
                LoadingDialogHelper.getInstance().dismissDialog();
            }
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            recommendAndContactFragment = new ExtraFriendsRecommendAndLocalContactFragment();
            fragmentTransaction.replace(R.id.fragment_container, recommendAndContactFragment);
            // commitAllowingStateLoss avoids the exception a plain commit throws when the callback
            // arrives after the activity state has been saved.
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            recommendOnlyFragment = new ExtraFriendRecommendOnlyFragment();
            fragmentTransaction.replace(R.id.fragment_container, recommendOnlyFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void dismissLoading() {

    }

    @Override
    public void startLoading() {
        LoadingDialogHelper.getInstance().showDialog(ExtraFriendRecommendActivity.this, "");
    }
}
