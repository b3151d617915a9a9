/*
 * Shows the user's "more apps" list in an adapter that is always in edit mode, and lets the user
 * open an app, apply for one or browse further. onCreate builds the list, registers the activity
 * with an AppManagePresenter and asks it to load apps for portalType. Results come back through
 * onMoreAppsLoaded, or through a loadMoreApps request after a failure. Tapping a row's add action
 * either opens the portal or starts an application through AccountChecks, whose callback marks
 * that row as requested in place. An Otto bus listener, registered in onCreate and unregistered in
 * onDestroy, reloads the list when a portal change event of type 0 or 2 arrives.
 */
package com.melvenix.android.ui.activity.appstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.AppCenterDataHelper;
import com.melvenix.android.model.PortalHolder;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.WindowBarUtils;
import com.melvenix.android.ui.activity.AppCenterActivity;
import com.melvenix.android.ui.adapter.portal.EditablePersonalAppAdapter;
import com.melvenix.android.ui.portal.appcenter.AppManagePresenter;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.PortalActions;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.account.register.AccountChecks;

import java.util.List;

public class NormalAppCenterActivity extends SwipeBackActivity implements
        View.OnClickListener, AppManagePresenter.MoreAppView, AppManagePresenter.AdminNotifyView {
    /**
     * Cache handle over the "app_tag_personal_app_list" key; its only use here is being passed to
     * AccountChecks.applyForApp.
     */
    private final AppCenterDataHelper personalAppCache = new AppCenterDataHelper(MelvenixApplication.getContext(), "app_tag_personal_app_list");
    /**
     * Kept in a field so the same instance given to BusProvider.register can later be passed to
     * unregister.
     */
    private final PortalModelListener portalModelListener = new PortalModelListener();
    private AppManagePresenter presenter;
    private RecyclerView recyclerView;
    private RelativeLayout bottomLayout;
    /**
     * Never reassigned here, so it stays 0; load requests use it, and load results for any other
     * type are dropped.
     */
    private int portalType = 0;
    private EditablePersonalAppAdapter appAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_app_more_layout);
        initTitleBar(this);
        // The views and adapter are built before the presenter is created, so any load callback
        // finds appAdapter already set.
        initViews();
        presenter = new AppManagePresenter();
        presenter.register(this);
        presenter.loadAllApps(portalType);
        BusProvider.register(portalModelListener);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_app_list);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        bottomLayout.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(NormalAppCenterActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        appAdapter = new EditablePersonalAppAdapter(NormalAppCenterActivity.this);
        // Edit mode is switched on before the adapter is attached and stays on, because this
        // activity has no toggle.
        appAdapter.setEditMode(true);
        recyclerView.setAdapter(appAdapter);
        appAdapter.setListener(new EditablePersonalAppAdapter.ActionListener() {
            @Override
            public void onItemClick(int position, PortalModel portalModel) {
                //查看应用详情--查看应用主页
                IntentHelper.openAppDetail(NormalAppCenterActivity.this, portalModel);
            }

            @Override
            public void onAddClick(int position, final PortalModel portalModel) {
                // Rows with no model or an empty appId are ignored, since the later lookup of the
                // row in the adapter matches by appId.
                if (portalModel == null || !StringUtils2.isNotEmpty(portalModel.getAppId())) {
                    return;
                }
                final Activity activity = NormalAppCenterActivity.this;
                // reqStatus 2: the application has already been sent
                if (portalModel.reqStatus == 2) {
                    PortalActions.openPortal(activity, portalModel);
                } else {
                    // Only openStatus values 0, 2 and 3 start an application; any other value does
                    // nothing.
                    switch (portalModel.openStatus) {
                        case 0:
                        case 2:
                        case 3:
                            portalModel.setDeleted(true);
                            AccountChecks.getInstance().applyForApp(activity, portalModel, personalAppCache, new AccountChecks.AppApplyCallback() {
                                @Override
                                public void onAppReady(SendMessageItem msgItem) {

                                }

                                @Override
                                public void onApplied(boolean success) {
                                    // Linear search by appId through the adapter data. For
                                    // example, if the applied app sits at index 3, the passed
                                    // model and entry 3 both get reqStatus 2 and only row 3 is
                                    // redrawn, so the next tap on it takes the openPortal branch.
                                    // If no entry matches, nothing changes.
                                    int idx = -1;
                                    for (int i = 0; i < appAdapter.getData().size(); i++) {
                                        String appId = appAdapter.getData().get(i).getAppId();
                                        if (portalModel.getAppId().equals(appId)) {
                                            idx = i;
                                            portalModel.reqStatus = 2;
                                            appAdapter.getData().get(idx).reqStatus = 2;
                                            appAdapter.notifyItemChanged(idx);
                                            break;
                                        }
                                    }
                                }

                                @Override
                                public void onError(String s) {
                                    // Errors from the application flow are shown as a short toast
                                    // with the message as given.
                                    ToastUtils.showShortToast(activity, s);
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.app_tab_more);
        WindowBarUtils.setStatusBarColorDark(this, R.color.bg1);
        titleBar.setTitleBackgroundResource(R.color.bg1);
        // The search-icon right button opens AppCenterActivity with BUNDLE_SHOW_TYPE set to 2.
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setRightBtnIcon(R.drawable.selector_nav_btn_search);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("BUNDLE_SHOW_TYPE", 2);
                IntentHelper.startActivityWithExtras(NormalAppCenterActivity.this, AppCenterActivity.class, bundle);
            }
        });
    }

    @Override
    public void onMoreAppsLoaded(int portalType, List<PortalModel> apps) {
        // Results are applied only when they belong to this screen's portal type; the whole list
        // is replaced and redrawn.
        if (portalType == this.portalType) {
            appAdapter.setData(apps);
            appAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMoreAppsFail(int portalType) {
        // A failed first load is followed by a loadMoreApps request for the same type instead of
        // an error; no toast appears here, only in onLoadMoreFail.
        presenter.loadMoreApps(portalType);
    }

    @Override
    public void onLoadMoreLoaded(int portalType, List<PortalModel> apps) {
        // Same portal-type filter and full list replacement as in onMoreAppsLoaded.
        if (portalType == this.portalType) {
            appAdapter.setData(apps);
            appAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadMoreFail(int portalType) {
        ToastUtils.showShortToast(this, getString(R.string.toast_9));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The bottom bar opens NormalAppCenterAllActivity, which hosts the app category
            // fragment.
            case R.id.rl_bottom:
                Intent intent = new Intent();
                intent.setClass(NormalAppCenterActivity.this, NormalAppCenterAllActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNotifySuccess() {
        ToastUtils.showShortToast(this, getString(R.string.toast_10));
    }

    @Override
    public void onNotifyFail() {
        ToastUtils.showShortToast(this, getString(R.string.toast_11));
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
        // Pairs with the register call in onCreate; without it the bus would keep delivering
        // events to the destroyed activity's listener.
        BusProvider.unregister(portalModelListener);
    }

    private class PortalModelListener {
        @com.squareup.otto.Subscribe
        public void onPortalModelChange(PortalHolder holder) {
            // Holder types 0 and 2 reload every app for the current portal type; other types are
            // ignored.
            switch (holder.getType()) {
                case 0:
                case 2: {
                    if (presenter != null)
                        presenter.loadAllApps(portalType);
                    break;
                }
                default:
                    break;
            }
        }
    }
}
