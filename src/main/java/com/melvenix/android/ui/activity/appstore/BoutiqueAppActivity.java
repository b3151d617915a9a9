/*
 * Lists recommended apps in a vertical RecyclerView. AppListPresenter loads them and hands the
 * list back through onRecommendLoaded. Tapping a row opens the app's detail page, and the add
 * button acts on the app's openStatus: it applies for access, opens the setup screen or opens the
 * app. A nested bus subscriber reloads the list when certain app-change events arrive. The
 * presenter and the subscriber are registered in onCreate and unregistered in onDestroy.
 */
package com.melvenix.android.ui.activity.appstore;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.model.AppIdHolder;
import com.melvenix.android.model.PortalHolder;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.DredgeAppActivity;
import com.melvenix.android.ui.adapter.portal.PersonalAppAdapter;
import com.melvenix.android.ui.portal.appcenter.AppListPresenter;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.PortalActions;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.squareup.otto.Subscribe;
import com.galvonex.account.register.AccountChecks;

import java.util.List;

public class BoutiqueAppActivity extends SwipeBackActivity implements AppListPresenter.RecommendAppView {
    private AppListPresenter presenter;
    private RecyclerView recyclerView;
    private PersonalAppAdapter appAdapter;
    /**
     * Registered on BusProvider before the presenter is created, which is why onAppDredgeEvent
     * checks presenter for null.
     */
    private DredgeEventSubscriber eventSubscriber = new DredgeEventSubscriber();

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.app_boutique);
    }

    /**
     * A failed load leaves the current list as it is.
     */
    @Override
    public void onRecommendFail() {

    }

    @Override
    public void onRecommendLoaded(List<PortalModel> recommendList) {
        // Replaces all rows and redraws the whole list.
        appAdapter.setData(recommendList);
        appAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_app_center_boutique);
        initTitleBar(this);
        // The adapter must exist before loadRecommendApps, because onRecommendLoaded writes into
        // it.
        initRecyclerView();
        BusProvider.register(eventSubscriber);

        presenter = new AppListPresenter();
        presenter.register(this);
        presenter.loadRecommendApps();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.unregister(this);
        BusProvider.unregister(eventSubscriber);
    }

    private void initRecyclerView() {
        recyclerView = ((RecyclerView) findViewById(R.id.rv_app_list));
        // Vertical and not reversed, so the first item is at the top.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        appAdapter = new PersonalAppAdapter(this);
        recyclerView.setAdapter(appAdapter);

        appAdapter.setListener(new PersonalAppAdapter.ItemListener() {
            @Override
            public void onItemClick(int type, final PortalModel portal) {
                IntentHelper.openAppDetail(BoutiqueAppActivity.this, portal);
            }

            @Override
            public void onAddClick(int isAppEnable, final PortalModel portal) {
                // A portal with a blank app id ignores the tap.
                if (StringUtils2.isNullOrBlank(portal.getAppId())) {
                    return;
                }
                // 按应用的开通状态处理：申请、开通或打开
                switch (portal.openStatus) {
                    // Statuses 0 and 2 start an application request. Success sets reqStatus to 2
                    // on the tapped PortalModel and redraws, so the row changes without a reload.
                    // directOpen, onAppReady and onError are not acted on.
                    case 0:
                    case 2: {
                        AccountChecks.getInstance().applyForApp(
                                BoutiqueAppActivity.this,
                                portal,
                                null,
                                new AccountChecks.AppApplyCallback() {
                                    @Override
                                    public void onApplied(boolean directOpen) {
                                        portal.reqStatus = 2;
                                        appAdapter.notifyDataSetChanged();
                                    }
                                    @Override
                                    public void onAppReady(SendMessageItem item) {

                                    }

                                    @Override
                                    public void onError(String errorMsg) {

                                    }
                                });
                        break;
                    }
                    // For status 1, an app with access control and a non-empty index URL opens as
                    // a light app. Otherwise DredgeAppActivity opens with the portal and the
                    // category "app_recommend".
                    case 1: {
                        if (portal.accessControl && !TextUtils.isEmpty(portal.accessControlIndexUrl)) {
                            LightAppLauncher.openPortalApp(BoutiqueAppActivity.this, portal);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("extra_app_portal", portal);
                            intent.putExtra("extra_app_category", "app_recommend");
                            intent.setClass(BoutiqueAppActivity.this, DredgeAppActivity.class);
                            startActivity(intent);
                        }
                        break;
                    }
                    // For status 3, a reqStatus of 2 opens the portal directly; any other value
                    // applies the same way as statuses 0 and 2. Example: with reqStatus 0 the
                    // first tap applies and sets it to 2, so the next tap opens the app. Any
                    // openStatus outside 0 to 3 does nothing.
                    case 3: {
                        if (portal.reqStatus == 2) {
                            PortalActions.openPortal(BoutiqueAppActivity.this, portal);
                        } else {
                            AccountChecks.getInstance().applyForApp(
                                    BoutiqueAppActivity.this,
                                    portal,
                                    null,
                                    new AccountChecks.AppApplyCallback() {
                                        @Override
                                        public void onApplied(boolean directOpen) {
                                            portal.reqStatus = 2;
                                            appAdapter.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onAppReady(SendMessageItem item) {

                                        }

                                        @Override
                                        public void onError(String errorMsg) {

                                        }
                                    });
                        }
                        break;
                    }
                }
            }
            @Override
            public void onAddedClick(int position, PortalModel model) {
                // Opens the app directly, with no status checks.
                PortalActions.openPortal(BoutiqueAppActivity.this, model);
            }
        });
    }

    public class DredgeEventSubscriber {
        @Subscribe
        public void onAppDredgeEvent(PortalHolder holder) {
            final int type = holder.getType();
            switch (type) {
                // Only type 3 reloads the recommendations; every other type is ignored.
                case 3:
                    if( presenter != null ) presenter.loadRecommendApps();
                    break;
                default:
                    break;
            }
        }

        @Subscribe
        public void onDredgeAppChange(AppIdHolder idHolder) {
            presenter.loadRecommendApps();
        }
    }
}
