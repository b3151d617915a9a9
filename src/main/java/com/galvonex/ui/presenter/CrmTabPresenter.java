/*
 * Drives a paged CRM customer list held by a FollowListPresenter loader. The loader reports back
 * through loaderListener, which sets the view's enabled and visible flags and its load-more state.
 * start disables the controls, shows a loading dialog and asks the loader to check the external
 * organisation. showExternalState then either opens the empty-organisation page and finishes the
 * Activity, shows the setup prompt once on first use, or selects list index 0. The contract's
 * method names do not describe what they do here, so each method's body shows its real effect.
 */
package com.galvonex.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.domain.CustomerInfo;
import com.galvonex.ui.extfriend.FollowListPresenter;
import com.galvonex.ui.search.CrmCustomerSearchActivity;

/**
 * Presenter for the CRM customer list
 */

public class CrmTabPresenter implements GroupSettingsContract.Presenter {

    private GroupSettingsContract.View2 view;

    private FollowListPresenter loader;
    /**
     * Receives the loader's callbacks. It reads the loader field when called, so it follows a
     * loader replaced by loadGroupInfo.
     */
    private FollowListPresenter.ListView2 loaderListener = new FollowListPresenter.ListView2() {
        @Override
        public void refreshList() {
            view.showEmpty();
        }

        @Override
        public void onPageLoaded(boolean refresh, boolean empty, boolean lastPage) {
            if (empty) {
                view.hideLoading();
            }
            // The load-more footer shows TheEnd after the last page and Idle otherwise.
            view.showMemberPicker(lastPage
                    ? LoadMoreView.LoadState.TheEnd
                    : LoadMoreView.LoadState.Idle
            );
            if (refresh) {
                // On refresh, the flags depend on whether items exist and, when none do, on
                // whether the current index is 0.
                if (loader.getItemCount() == 0) {
                    if (loader.getCurrentIndex() == 0) {
                        view.setShareEnabled(false);
                        view.setNotifyEnabled(false);
                        view.setSearchVisible(false);
                        view.setEditable(false);
                        view.setTopEnabled(true);
                    } else {
                        view.setTopEnabled(false);
                        view.setTopEnabled(false);
                        view.setShareEnabled(false);
                        view.setEditable(true);
                    }
                } else {
                    view.setNotifyEnabled(true);
                    view.setSearchVisible(true);
                    view.setTopEnabled(false);
                    view.setShareEnabled(true);
                    view.setEditable(false);
                }
                view.showEmpty();
            } else {
                view.showToast(SystemUtils.getString2(R.string.conn_timeout));
            }
        }

        @Override
        public void showError(String message) {
            view.showToast(message);
        }

        @Override
        public void showExternalState(boolean isOrgInited) {
            LoadingDialogHelper.getInstance().dismissDialog();
            // The Activity is cast from view.getContext(), so the view's context must be an
            // Activity. The admin flag picks the admin wording.
            if (isOrgInited) {
                IntentHelper.openOrgNullPageWithTips((Activity) view.getContext(),
                        CurrentUser.get().isAdmin == 1,
                        "",
                        SystemUtils.getString2(CurrentUser.get().isAdmin == 1 ? R.string.crm_set_org_admin : R.string.crm_set_org));
                ((Activity) view.getContext()).finish();
            } else if (AppSettings.isFirstUseCrmClient()) {
                CrmTabPresenter.this.showOrgSetup();
                AppSettings.setFirstUseCrmClient(false);
            } else {
                // Otherwise index 0 is selected. Because updateNotifyLevel also runs when the list
                // is empty, this triggers the first page load.
                CrmTabPresenter.this.updateNotifyLevel(0);
            }
        }
    };

    private void showOrgSetup() {
        view.setMuteEnabled(true);
    }

    public CrmTabPresenter(@NonNull GroupSettingsContract.View2 view) {
        this.view = view;
        initLoader();
    }

    private void initLoader() {
        loader = new FollowListPresenter(view.getContext());
        loader.setView(loaderListener);
        // The view is given the loader's item list here. Later updates call showMembers again with
        // getItems().
        view.showMembers(loader.getItems());
    }

    private void resetAndLoad() {
        view.setShareEnabled(false);
        view.setNotifyEnabled(false);
        view.setSearchVisible(false);
        view.setEditable(false);
        view.setTopEnabled(false);

        LoadingDialogHelper.getInstance().showResMessage(view.getContext(), R.string.xlistview_header_hint_loading);
        loader.checkExternalOrg();
    }

    @Override
    public void loadGroupInfo() {
        // Drops the old loader, builds a new one and bound list, then runs the full start sequence
        // again.
        loader = null;
        initLoader();
        start();
    }

    @Override
    public void toggleNotify() {
        view.showMemberPicker(LoadMoreView.LoadState.Loading);
        // Loads with false and shows the Loading footer. toggleTop passes true and shows the full
        // loading indicator.
        loader.loadPage(false);
    }

    @Override
    public void toggleTop() {
        view.showLoading();
        loader.loadPage(true);
    }

    @Override
    public void clearChatHistory() {
        view.setMuteEnabled(false);
        // Clears the mute state, then selects index 0 again.
        updateNotifyLevel(0);
    }

    @Override
    public void startGroupChat(Context context) {
        Intent data = new Intent();
        data.setClass(context, CrmCustomerSearchActivity.class);
        context.startActivity(data);
    }


    @Override
    public void updateNotifyLevel(int index) {
        // Runs only when the index changes or the list is empty. Example: current index 0 with no
        // items and index 0 requested still proceeds and loads a page.
        if (index != loader.getCurrentIndex() || loader.getItemCount() == 0) {
            view.showMemberCount(index);
            loader.setCurrentIndex(index);
            // An empty list with more pages loads the next one. An empty list on the last page
            // turns sharing off and editing on. A non-empty list does the opposite.
            if (!loader.isLastPage() && loader.getItemCount() == 0) {
                view.showMemberPicker(LoadMoreView.LoadState.Loading);
                loader.loadPage(false);
            } else if (loader.getItemCount() == 0) {
                view.setShareEnabled(false);
                view.setEditable(true);
            } else {
                view.setShareEnabled(true);
                view.setEditable(false);
            }
            view.showMembers(loader.getItems());
            view.showEmpty();
        }
    }

    @Override
    public void updateViewMode(int position) {
        // Ignores negative positions and an empty list. A blank appId opens nothing. Otherwise the
        // item's appId and urlParam are passed to LightAppLauncher.
        if (position < 0 || loader.getItems().isEmpty()) {
            return;
        }
        CustomerInfo item = loader.getItems().get(position);
        String appId = item.appId;
        String resUrl = item.urlParam;
        if (StringUtils2.isNullOrBlank(appId)) {
            return;
        }
        LightAppLauncher.openAppOrUrl((Activity) view.getContext(), appId, resUrl);
    }

    @Override
    public void updateSortOrder(int position) {
        // Same guard as updateViewMode, then the loader follows the item at that position.
        if (position < 0 || loader.getItems().isEmpty())
            return;
        loader.followItem(position);
    }

    @Override
    public void start() {
        resetAndLoad();
    }
}
