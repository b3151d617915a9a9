/*
 * Shows the user's app list as a scrolling page with an ad banner as its header. onCreateView
 * creates the presenters and registers the broadcast receiver. onViewCreated then binds the views
 * and sets up the title bar, which starts the first portal load, before it picks the initial mode
 * and adds the banner. Every portal load ends in showPortals, which refills portalModels sorted by
 * seq and rebuilds the adapter's sections for currentMode. setMode moves between the four list
 * modes. It rebuilds the sections as a flat list or as tag groups, switches the adapter's edit
 * state, animates the edit bar against the host's footer, and saves the grouped flag in
 * TeamSettings. Hiding an app first asks the server, then deletes the app locally and removes it
 * from the list.
 */
package com.melvenix.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.dailog.DialogUtils.DialogClickListener;
import com.melvenix.android.dao.PortalModelDao;
import com.melvenix.android.sections.SectionConfig;
import com.melvenix.android.prefs.AdPrefs;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.service.binderpool.BinderPool;
import com.melvenix.android.service.hybrid.HybridCallback;
import com.melvenix.android.service.hybrid.HybridService;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.WindowBarUtils;
import com.melvenix.android.ui.activity.AppOperatorActivity;
import com.melvenix.android.ui.activity.appstore.NormalAppCenterActivity;
import com.melvenix.android.ui.adapter.AppItemHolder;
import com.melvenix.android.ui.adapter.app.AppAdapter;
import com.melvenix.android.ui.appcenter.AppFlagPresenter;
import com.melvenix.android.ui.appcenter.MyZonePresenter;
import com.melvenix.android.ui.view.PortalView;
import com.melvenix.android.ui.presenter.AppAdPresenter;
import com.melvenix.android.ui.presenter.PortalPresenter;
import com.melvenix.android.ui.view2.AutoScrollBanner;
import com.melvenix.android.ui.view2.TitleBar;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AsyncTaskCompat;
import com.melvenix.android.util.ChatLauncher;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.PortalActions;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.openaccess.request.RemoveAppRequest;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse2;
import com.dornemex.eas.eclite.message.openserver.lightapp.AddTrackRequest;
import com.dornemex.eas.eclite.model.CommonAd;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.framework.router.RouteBuilder;
import com.galvonex.framework.router.RouteCallback;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.ui.activity.app.HybridAppActivity;
import com.galvonex.utils.SpaceUserSync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XTApplicationFragment extends KDBaseFragment implements
        View.OnClickListener, PortalView {
    private RecyclerView recyclerView;
    /**
     * Set from the host activity in bindEditBarListeners. setMode checks it for null before it
     * touches the edit bar or the footer, and animateEditBars reads the footer through it.
     */
    private FragmentHost hostCallback;
    /**
     * Loads portals when the user is not in a personal space. It reports back through this
     * fragment's showPortals, because onCreateView registers the fragment with setAdapter(this).
     */
    private PortalPresenter localPresenter;
    private TitleBar titleBar;
    private AutoScrollBanner bannerView;
    private View headerView;
    private View editBar;
    private TextView settingBtn;
    /**
     * Holds the section list built by buildNormalList, groupByTag or groupByTagId. Its edit flag
     * decides whether item clicks open apps.
     */
    private AppAdapter appAdapter;
    /**
     * Only persistApp reads it, to delete a hidden app from local storage.
     */
    private PortalModelDao appDao;//应用的dao 类

    /**
     * The master list, kept sorted by seq. showPortals replaces its contents, every section
     * builder reads it, and a successful hide removes the hidden entry.
     */
    private List<PortalModel> portalModels = new ArrayList<PortalModel>();

    // 标识是否是第一次加载
    private boolean firstLoad = true;

    /**
     * Feeds banner ads to showAds. The lifecycle calls onResume, onPause and onDestroy are
     * forwarded to it.
     */
    private AppAdPresenter presenter;
    /**
     * Loads the app-manager flag when the view is created. The result is stored in TeamSettings
     * and relabels the app-store button.
     */
    private AppFlagPresenter networkMonitor = new AppFlagPresenter();
    /**
     * Supplies the portal list when the user is in a personal space, both at setup and on the
     * reload broadcasts.
     */
    private MyZonePresenter portalLoader = new MyZonePresenter();

    /**
     * 判断title bar 的显示模式以及是否为重新排列模式
     */

    private enum AppListMode {
        /**
         * The first word picks the layout: SORTED means sections grouped by tag and NORMAL means
         * one flat section. The second word says whether the adapter is in edit mode.
         */
        SORTED_MODE_NORMAL,
        SORTED_MODE_EDIT,
        NORMAL_MODE_NORMAL,
        NORMAL_MODE_EDIT
    }

    /**
     * removeApp calls onSuccess when the server response reports ok and fail otherwise.
     */
    public interface AppRemoveCallback {
        void onSuccess();

        void fail();
    }

    /**
     * 重新排列合并排列的广播
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Three actions are registered in onCreateView. Only the refresh and query actions
            // start a reload here.
            if ("define_change_cust_applist".equals(intent.getAction())) {

            } else if ("force_refresh_app_list".equals(intent.getAction()) || "action_query_app_list".equals(intent.getAction())) {
                // In a personal space, a failed load still calls showPortals with an empty list.
                // The page is therefore cleared and not left with the previous items.
                if (UserPrefs.isPersonalSpace()) {
                    if (portalLoader != null) {
                        portalLoader.loadMyZone(new MyZonePresenter.MyZoneView() {
                            @Override
                            public void onLoadSuccess(List<PortalModel> models) {
                                showPortals(models);
                            }

                            @Override
                            public void onLoadFail() {
                                showPortals(new ArrayList<PortalModel>());
                            }
                        });
                    }
                } else {
                    if (localPresenter != null) {
                        // The query comes with the app list's answer, which is not asked for again.
                        localPresenter.loadPortals(!"action_query_app_list".equals(intent.getAction()));
                    }
                }
            }
        }
    };

    // 决定该页面是否为单独启动
    private boolean standalone = false;

    private String targetAppId = "";//记录传进来的appId

    // 应用列表的设置标识
    private AppListMode currentMode = AppListMode.NORMAL_MODE_NORMAL;

    /**
     * The order matters: setupTitleBar sets hostCallback and starts the first load, the adapter
     * gets its listeners, setMode builds the initial sections, and setupBanner then installs the
     * header on the adapter that now exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        appDao = new PortalModelDao("");
        bindViews(view);
        setupTitleBar();

        appAdapter = new AppAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(appAdapter);

        // Receives hide, click and long-press events from the adapter, with the PortalModel passed
        // as a plain Object.
        appAdapter.setItemListener(new AppAdapter.AppItemListener() {
            @Override
            public void onItemHide(final int position, final Object object, final AppItemHolder h) {

                // The dialog text depends on whether the user is an app manager. Cancel has no
                // listener, so only the hide button continues.
                DialogUtils.showDialog(getActivity(), null, getString(TeamSettings.isAppManager() ?
                                R.string.delete_app_warn_content_app_manager : R.string
                                .delete_app_warn_content_normal_customer),
                        getString(R.string.cancel), null, getString(R.string.hide_app),
                        new DialogClickListener() {

                            @Override
                            public void onButtonClick(View v) {
                                final PortalModel model = (PortalModel) object;
                                if (model != null) {
                                    // Nothing changes locally until the server accepts the
                                    // removal. On failure the item stays in both the list and the
                                    // adapter.
                                    XTApplicationFragment.this.removeApp(model, new AppRemoveCallback() {
                                        @Override
                                        public void onSuccess() {
                                            // Removes the model from local storage, then from
                                            // portalModels so later rebuilds leave it out, then
                                            // from the displayed row. The loop stops at the first
                                            // match.
                                            persistApp(model);
                                            for (int i = 0; i < portalModels.size(); i++) {
                                                if (model.getAppId() == portalModels.get(i).getAppId()) {
                                                    portalModels.remove(i);
                                                    break;
                                                }
                                            }
                                            h.removeItem(position, model);
                                        }

                                        @Override
                                        public void fail() {
                                        }
                                    });
                                }
                            }
                        });
            }

            @Override
            public void onItemClick(int position, Object object) {

                // Clicks are ignored while the adapter is in edit mode, so a tap while rearranging
                // does not open an app.
                if (!appAdapter.isEditMode()) {
                    final PortalModel model = (PortalModel) object;
                    TrackUtils.reportWithLabel("app_open", model.getAppName());
                    TrackUtils.reportAppOpen(model.getAppId());
                    ChatLauncher.reportAppOpen(model);

                    // Hybrid apps that carry hybridInfo open through the hybrid path. When remote
                    // web views are enabled, the binder at index 0 of BinderPool is used to call
                    // openApp across processes, and a RemoteException is only printed. Otherwise
                    // HybridAppActivity starts the app directly. All other apps go through
                    // PortalActions.openPortal.
                    if (model.isEnableHybrid && model.hybridInfo != null) {
                        if (AppSettings.isRemoteWebViewEnable()) {
                            BinderPool.connect(0, new BinderPool.BinderCallback() {

                                @Override
                                public void onResult(Object target) {
                                    handleService((HybridService) target);
                                }

                                public void handleService(HybridService hybridService) {
                                    HybridCallback.Stub callback = new HybridCallback.Stub() {

                                        @Override
                                        public void onResponse(String uri) throws RemoteException {
                                        }
                                    };
                                    try {
                                        hybridService.openApp(model.getAppName(), model.getAppId(), "", callback);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            HybridAppActivity.start(model.getAppName(), model.getAppId(), "",
                                    null);
                        }
                    } else {
                        PortalActions.openPortal(XTApplicationFragment.this.getActivity(), model);
                    }
                    if (model != null) {
                        // Builds the tracking body {"id": ..., "appType": ...}. For appType 5 the
                        // pid is sent as id instead of the app id; for example, pid "p1" gives
                        // {"id":"p1","appType":5}. A JSONException only prints, and the request is
                        // still sent with whatever fields were set.
                        JSONObject trackJson = new JSONObject();
                        try {
                            if (model.getAppType() == 5) {
                                trackJson.put("id", model.getPid());
                            } else {
                                trackJson.put("id", model.getAppId());
                            }
                            trackJson.put("appType", model.getAppType());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Sent asynchronously, and its result is not examined here.
                        AddTrackRequest request = new AddTrackRequest(null);
                        request.setPureJSON(trackJson.toString());
                        RequestManager.getInstance().executeAsync(request);
                    }
                    // An extra event is sent when the app's name equals the meeting-notification
                    // string resource.
                    if (CursorUtils.getString(R.string.meeting_notfication).equals(model.getAppName())) {
                        TrackUtils.reportSimple("app_mass_response_open");
                    }
                }
            }

            @Override
            public void onItemLongClick(int position, Object object) {
                // A long press enters edit mode only when app display control is off and the list
                // is not already being edited. It keeps the current layout: flat view goes to flat
                // edit, grouped view goes to grouped edit.
                if (!TeamSettings.isAppDisplayControl()) {
                    if (!appAdapter.isEditMode()) {
                        switch (currentMode) {
                            case NORMAL_MODE_NORMAL:
                                setMode(AppListMode.NORMAL_MODE_EDIT);
                                break;
                            case SORTED_MODE_NORMAL:
                                setMode(AppListMode.SORTED_MODE_EDIT);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

        });
        // Both link actions change a TeamSettings flag and then call setMode with the current
        // mode. In the view modes this rebuilds the sections, so buildLinkSections picks up the
        // new flag.
        appAdapter.setSectionListener(new AppAdapter.AppSectionListener() {
            @Override
            public void onLinkClick(int position, SectionConfig section) {
                LightAppLauncher.openUrl(getActivity(), UrlHelper.buildUrl("/space/views/apppages/connect.html?type=other"), CursorUtils.getString(R.string.xt_application_7));
                TeamSettings.setShowLinkErpOaClosed(true);
                setMode(currentMode);
            }

            @Override
            public void onLinkClose(int position, SectionConfig section) {
                TeamSettings.setShowLink(false);
                setMode(currentMode);
            }
        });

        // Chooses the starting mode from saved settings. With categories hidden, or with
        // categories shown and the sorted flag set, isAppShowMode picks flat over grouped. With
        // categories shown and the sorted flag unset, the list is always flat. currentMode starts
        // as NORMAL_MODE_NORMAL, so either choice rebuilds the sections from portalModels.
        if (!TeamSettings.isShowAppCategory()) {
            setMode(TeamSettings.isAppShowMode() ? AppListMode.NORMAL_MODE_NORMAL : AppListMode.SORTED_MODE_NORMAL);
        } else {
            if (!TeamSettings.isAppSortedMode()) {
                setMode(AppListMode.NORMAL_MODE_NORMAL);
            } else {
                setMode(TeamSettings.isAppShowMode() ? AppListMode.NORMAL_MODE_NORMAL : AppListMode.SORTED_MODE_NORMAL);
            }
        }

        setupBanner();
        // Asks the ad presenter for banner content. The ads arrive through showAds.
        if (presenter != null) {
            presenter.refresh();
        }
        settingBtn.setOnClickListener(this);

    }

    /**
     * The standalone flag makes the title bar's left button a back button instead of the layout
     * toggle. setMode then leaves that icon alone.
     */
    public static XTApplicationFragment newInstance(boolean standalone) {
        XTApplicationFragment fragment = new XTApplicationFragment();
        fragment.standalone = standalone;
        return fragment;
    }

    /**
     * Every view here comes from the fragment's own layout. The edit bar and the settings button
     * are wired later, in bindEditBarListeners and onViewCreated.
     */
    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_app_sorted_list);
        titleBar = (TitleBar) view.findViewById(R.id.titlebar);
        editBar = view.findViewById(R.id.ll_app_tab_edit);
        settingBtn = (TextView) view.findViewById(R.id.tv_app_setting);
    }

    /**
     * 编辑栏事件绑定
     */
    private void bindEditBarListeners() {
        // The host activity must implement FragmentHost, or this cast throws. Because it runs from
        // setupTitleBar in onViewCreated, hostCallback is set before any setMode call.
        hostCallback = (FragmentHost) getActivity();
        // Clicks on the done button reach onClick, which calls finishEditing.
        editBar.setOnClickListener(this);
        // one click done to save changes
        editBar.findViewById(R.id.tv_done).setOnClickListener(this);

    }

    /**
     * The banner's generic item callbacks cast each item to CommonAd and pass it to the
     * ad-specific methods below.
     */
    private void setupBanner() {
        bannerView = new AutoScrollBanner(mActivity) {
            public void onAdClick(CommonAd ad) {
                TrackUtils.reportSimple("pinpaiClick");

                // Fetches the ad's detail, then routes its detailUrl with the ad title. A null ad
                // is ignored.
                if (ad != null) {
                    LightAppLauncher.fetchCommonAdDetail(ad);
                    SchemeRouter.routeMessage(mActivity, ad.detailUrl, null, null,
                            ad.title, null);
                }
            }

            public void closeAd(CommonAd ad, int pos) {
                // With closeType 1 the close is stored in AdPrefs under the ad's key. Every close,
                // whatever its type, also passes the key to presenter.addCloseKey.
                if (1 == ad.closeType) {
                    AdPrefs.putBoolean(ad.key, true);
                }
                presenter.addCloseKey(ad.key);
            }

            public void loadAdImage(CommonAd ad, ImageView iv, View btn) {
                ImageLoader.loadDrawable(mActivity, ad.pictureUrl, iv,
                        R.drawable.appstore_img_bannerplaceholder);
                // The close button is shown only for ads whose canClose is true.
                btn.setVisibility(ad.canClose ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onItemClick(Object object) {
                onAdClick((CommonAd) object);
            }

            @Override
            public void onItemRemoved(Object object, int pos) {
                closeAd((CommonAd) object, pos);
            }

            @Override
            public void bindItemView(Object object, ImageView icon, View close) {
                loadAdImage((CommonAd) object, icon, close);
            }

        };

        // Inflated without a parent, bound to the banner, and set as the adapter header, so the
        // ads scroll with the list.
        headerView = LayoutInflater.from(mActivity).inflate(R.layout.fag_app_local_header, null);
        bannerView.bindView(headerView);
        appAdapter.setHeaderView(headerView);

        TrackUtils.reportSimple("newuserguide_show");

    }

    private void openAppOperator() {
        // Reads the "app_function_add" flag and resets it when it reads true. The operator screen
        // then starts with request code 1.
        boolean flag = AppSettings.getBooleanDefaultTrue("app_function_add");
        if (flag) {
            AppSettings.resetFlag("app_function_add");
        }
        Intent intent = new Intent();
        intent.setClass(mActivity, AppOperatorActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The app centre stores the apps added there: the list reads them back on its return.
        if (requestCode == 2 && localPresenter != null) {
            localPresenter.loadPortals();
        }
    }

    private void openAppCenter() {
        Intent intent = new Intent();
        intent.setClass(mActivity, NormalAppCenterActivity.class);
        startActivityForResult(intent, 2);
    }

    /**
     * Runs on resume and after the app-manager flag loads. It returns early if the title bar or
     * its button is not there yet.
     */
    private void refreshAppStoreButton() {
        if (titleBar == null || titleBar.getAppStoreBtn() == null) {
            return;
        }
        TextView iv = titleBar.getAppStoreBtn();
        if (TeamSettings.isAppManager()) {
            ActivityUtils.setLeftDrawable(iv, R.drawable.sel_app_btn_app_more);
        } else {
            // same as app_manager.
            ActivityUtils.setLeftDrawable(iv, R.drawable.sel_app_btn_app_more);
        }

        // Label priority: app-centre type 3 first, then the app-manager label, then the default
        // label.
        if (TeamSettings.isAppCenterType3()) {
            iv.setText(R.string.ext_54);
        } else if (TeamSettings.isAppManager()) {
            iv.setText(R.string.app_center);
        } else {
            iv.setText(R.string.app_tab_more);
        }

    }

    /**
     * Returns at most one link section, and only when the user is an app manager and links are
     * enabled. Its collapsed state is the flag that onLinkClick sets. All three section builders
     * append this after the app sections.
     */
    private List<SectionConfig> buildLinkSections() {
        List<SectionConfig> sections = new ArrayList<>();
        if (TeamSettings.isAppManager() && TeamSettings.isShowLink()) {
            SectionConfig erpOaSection = new SectionConfig();
            erpOaSection.sectionType = SectionConfig.SectionType.LINK_SECTION;
            erpOaSection.description = CursorUtils.getString(R.string.xt_application_1);
            erpOaSection.collapsed = TeamSettings.isShowLinkErpOaClosed();
            sections.add(erpOaSection);
        }
        return sections;
    }

    private void finishEditing() {
        // Flat edit saves the order of the first selected section's portals with argument 0. It
        // leaves edit mode only if there is a section; otherwise it stays in edit mode. Grouped
        // edit saves all selected sections with argument 1 and always returns to grouped view.
        switch (currentMode) {
            case NORMAL_MODE_EDIT:
                List<SectionConfig> sections = appAdapter.getSelectedSections();
                if (sections != null && sections.size() > 0) {
                    AccountChecks.saveAppOrder(sections.get(0).portals, 0);
                    setMode(AppListMode.NORMAL_MODE_NORMAL);
                }
                break;
            case SORTED_MODE_EDIT:
                sections = appAdapter.getSelectedSections();
                AccountChecks.saveAppGroupOrder(sections, 1);
                setMode(AppListMode.SORTED_MODE_NORMAL);
                break;
            default:
                break;
        }
    }

    /**
     * 描述：选择应用列表的类型
     *
     * @param mode
     */
    private void setMode(AppListMode mode) {
        // Each case compares against the previous mode, because currentMode is assigned only at
        // the end. The sections are rebuilt only when the layout changes or a view mode is
        // entered. Edit-bar animations run only when moving between viewing and editing.
        switch (mode) {
            case NORMAL_MODE_NORMAL:
                // Rebuilds the flat list when coming from either view mode or from flat edit.
                if (currentMode == AppListMode.NORMAL_MODE_NORMAL
                        || currentMode == AppListMode.SORTED_MODE_NORMAL
                        || currentMode == AppListMode.NORMAL_MODE_EDIT) {
                    appAdapter.setSections(buildNormalList(portalModels));
                }
                appAdapter.setEditMode(false);
                appAdapter.notifyDataSetChanged();
                // Leaving flat edit plays the bar-exit and footer-enter animations. From any other
                // mode the bar is hidden and the footer shown at once. Without a host callback
                // both steps are skipped.
                if (hostCallback != null) {
                    if (currentMode == AppListMode.NORMAL_MODE_EDIT) {
                        animateEditBars(false);
                    } else {
                        editBar.setVisibility(View.GONE);
                        if (hostCallback.getFooterView() != null) {
                            hostCallback.getFooterView().setVisibility(View.VISIBLE);
                        }
                    }
                }
                // This flag is read by onViewCreated's isAppSortedMode check the next time the
                // view is created.
                TeamSettings.setAppSortedMode(false);
                if (titleBar != null && !standalone) {
                    titleBar.setLeftBtnIcon(R.drawable.selector_btn_app_normal);
                }
                break;
            case SORTED_MODE_NORMAL:
                if (currentMode == AppListMode.SORTED_MODE_NORMAL
                        || currentMode == AppListMode.NORMAL_MODE_NORMAL
                        || currentMode == AppListMode.SORTED_MODE_EDIT) {
                    // Personal spaces group by tag name; other spaces group by tag id.
                    if (UserPrefs.isPersonalSpace()) {
                        appAdapter.setSections(groupByTag(portalModels));
                    } else {
                        appAdapter.setSections(groupByTagId(portalModels));
                    }

                }
                appAdapter.setEditMode(false);
                appAdapter.notifyDataSetChanged();
                // Runs the bar-exit animation whenever the previous mode was not flat view,
                // including grouped view to grouped view.
                if (hostCallback != null && currentMode != AppListMode.NORMAL_MODE_NORMAL) {
                    animateEditBars(false);
                }
                TeamSettings.setAppSortedMode(true);
                if (titleBar != null && !standalone) {
                    titleBar.setLeftBtnIcon(R.drawable.selector_btn_app_sorted);
                }
                break;
            case NORMAL_MODE_EDIT:
                // The sections are rebuilt only when switching over from grouped edit. Coming from
                // flat view keeps the current sections and only turns on edit mode.
                if (currentMode == AppListMode.SORTED_MODE_EDIT) {
                    appAdapter.setSections(buildNormalList(portalModels));
                }
                appAdapter.setEditMode(true);
                appAdapter.notifyDataSetChanged();
                // The bar slides in only from flat view. A switch between the two edit layouts
                // leaves the bar showing.
                if (hostCallback != null && currentMode == AppListMode.NORMAL_MODE_NORMAL) {
                    animateEditBars(true);
                }
                TeamSettings.setAppSortedMode(false);
                if (titleBar != null && !standalone) {
                    titleBar.setLeftBtnIcon(R.drawable.selector_btn_app_normal);
                }
                break;
            case SORTED_MODE_EDIT:
                // Rebuilds the grouped sections only when switching over from flat edit.
                if (currentMode == AppListMode.NORMAL_MODE_EDIT) {
                    if (UserPrefs.isPersonalSpace()) {
                        appAdapter.setSections(groupByTag(portalModels));
                    } else {
                        appAdapter.setSections(groupByTagId(portalModels));
                    }
                }
                appAdapter.setEditMode(true);
                appAdapter.notifyDataSetChanged();
                // Slides the bar in from any mode except flat edit. Grouped view to grouped edit
                // therefore animates, and an edit-to-edit switch does not.
                if (hostCallback != null && currentMode != AppListMode.NORMAL_MODE_EDIT) {
                    animateEditBars(true);
                }
                TeamSettings.setAppSortedMode(true);
                if (titleBar != null && !standalone) {
                    titleBar.setLeftBtnIcon(R.drawable.selector_btn_app_sorted);
                }
                break;
            default:
                break;
        }

        currentMode = mode;
    }

    /**
     * 请求服务器隐藏应用，结果通过 callback 返回
     */
    private void removeApp(PortalModel model, final AppRemoveCallback callback) {
        // Sends a removal request for the app's id. The result is cast to BaseResponse, and isOk
        // picks which callback runs. A null callback silences both outcomes.
        RemoveAppRequest request = new RemoveAppRequest();
        request.appId = model.getAppId();
        NetRequestHelper.execute2(request, new EmptyResponse2(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handleResponse((BaseResponse) result);
            }

            public void handleResponse(BaseResponse response) {
                if (response.isOk()) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else if (callback != null) {
                    callback.fail();
                }
            }
        });
    }

    /**
     * With editing true, the edit bar slides in and the footer slides out; with false, the
     * reverse. The bar is made visible first so the exit animation has something to show, and the
     * exit's end sets it to GONE. The footer listeners read hostCallback at each call, and the
     * only caller, setMode, checks it for null first.
     */
    private void animateEditBars(boolean editing) {
        editBar.setVisibility(View.VISIBLE);
        Animation enterEditBar = AnimationUtils.loadAnimation(getActivity(),
                R.anim.app_tab_edit_bar_enter);
        Animation exitEditBar = AnimationUtils.loadAnimation(getActivity(),
                R.anim.app_tab_edit_bar_exit);
        enterEditBar.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                editBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                editBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        exitEditBar.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                editBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                editBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (editing) {
            editBar.startAnimation(enterEditBar);
        } else {
            editBar.startAnimation(exitEditBar);
        }
        Animation enterFooter = AnimationUtils.loadAnimation(getActivity(),
                R.anim.app_tab_footer_enter);
        Animation exitFooter = AnimationUtils.loadAnimation(getActivity(),
                R.anim.app_tab_footer_exit);
        enterFooter.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (hostCallback.getFooterView() != null) {
                    hostCallback.getFooterView().setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (hostCallback.getFooterView() != null) {
                    hostCallback.getFooterView().setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        exitFooter.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (hostCallback.getFooterView() != null) {
                    hostCallback.getFooterView().setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (hostCallback.getFooterView() != null) {
                    hostCallback.getFooterView().setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The footer always runs the opposite animation to the bar, so exactly one of the two ends
        // up visible.
        if (editing) {
            if (hostCallback.getFooterView() != null) {
                hostCallback.getFooterView().startAnimation(exitFooter);
            }
        } else {
            if (hostCallback.getFooterView() != null) {
                hostCallback.getFooterView().startAnimation(enterFooter);
            }
        }
    }

    /**
     * 初始化 获取应用列表的数据
     */
    private void setupTitleBar() {

        //设置esc 操作的标题栏
        bindEditBarListeners();

        // An appId query parameter on the host activity's intent is stored in targetAppId. The
        // title is the same either way.
        Uri data = getActivity().getIntent().getData();
        if (data != null && !TextUtils.isEmpty(data.getQueryParameter("appId"))) {
            targetAppId = data.getQueryParameter("appId");
            titleBar.setTopTitle(R.string.app_tab_all);
        } else {
            titleBar.setTopTitle(R.string.app_tab_all);
        }
        titleBar.setFullScreenBar(getActivity());
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setTitlebarBackground(MelvenixApplication.getContext().getResources().getColor(R.color.bg1));
        WindowBarUtils.setStatusBarColorDark(getActivity(), R.color.bg1);

        // Standalone pages get a back button. Otherwise the left button shows only when categories
        // are enabled, and it toggles between the two view modes. Clicks in the edit modes hit the
        // default case and do nothing. This runs before onViewCreated's setMode, so currentMode is
        // still NORMAL_MODE_NORMAL here and the icon starts as the flat one until setMode updates
        // it.
        if (standalone) {
            titleBar.getTopLeftBtn().setVisibility(View.VISIBLE);
            titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
            titleBar.setTopLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        } else {
            if (TeamSettings.isShowAppCategory()) {
                titleBar.getTopLeftBtn().setVisibility(View.VISIBLE);
            } else {
                titleBar.getTopLeftBtn().setVisibility(View.INVISIBLE);
            }
            if (currentMode == AppListMode.NORMAL_MODE_NORMAL
                    || currentMode == AppListMode.NORMAL_MODE_EDIT) {
                titleBar.setLeftBtnIcon(R.drawable.selector_btn_app_normal);
            } else {
                titleBar.setLeftBtnIcon(R.drawable.selector_btn_app_sorted);
            }

            titleBar.setTopLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (currentMode) {
                        case NORMAL_MODE_NORMAL:
                            setMode(AppListMode.SORTED_MODE_NORMAL);
                            break;
                        case SORTED_MODE_NORMAL:
                            setMode(AppListMode.NORMAL_MODE_NORMAL);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        TextView btnAddApp = titleBar.getAppStoreBtn();
        btnAddApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // App-centre type 3 routes through the router scheme. Otherwise app managers get
                // the operator screen and other users get the app centre.
                TrackUtils.reportSimple("app_plus_click");
                if (TeamSettings.isAppCenterType3()) {
                    RouteBuilder.request(getActivity(), "cloudhub://lightApp/appCenter").start(new RouteCallback() {
                        @Override
                        public void onResult(boolean success, Object result) {

                        }
                    });
                } else {
                    if (TeamSettings.isAppManager()) {
                        openAppOperator();
                    } else {
                        openAppCenter();
                    }
                }

                // An extra event is reported while the category indicator has not been shown yet.
                if (!UserPrefs.isAppCategoryIndicatorShown()) {
                    TrackUtils.reportSimple("newuserguide_plus_click");
                }

            }
        });

        // The add button shows only when getHiddenTsq returns 0.
        if (TeamSettings.getHiddenTsq() == 0) {
            btnAddApp.setVisibility(View.VISIBLE);
        } else {
            btnAddApp.setVisibility(View.GONE);
        }

        // Starts the first portal load. In a personal space, fetchMyZone is called after both
        // success and failure. Otherwise localPresenter loads the portals, which requires
        // onCreateView to have created it already.
        if (UserPrefs.isPersonalSpace()) {
            portalLoader.loadMyZone(new MyZonePresenter.MyZoneView() {
                @Override
                public void onLoadSuccess(List<PortalModel> models) {
                    showPortals(models);
                    MyZonePresenter.fetchMyZone();

                }

                @Override
                public void onLoadFail() {
                    showPortals(new ArrayList<PortalModel>());
                    MyZonePresenter.fetchMyZone();
                }
            });
        } else {
            if (localPresenter != null) {
                localPresenter.loadPortals();
            }
        }
        if (presenter != null) {
            presenter.refresh();
        }

        // A personal space hides the add button and, unless standalone, the layout toggle. This
        // overrides the visibility set above.
        if (UserPrefs.isPersonalSpace()) {
            btnAddApp.setVisibility(View.GONE);
            if (!standalone) {
                titleBar.getTopLeftBtn().setVisibility(View.INVISIBLE);
            }

        }

    }

    /**
     * 处理更新应用
     *
     * @param removeApp
     */
    private void persistApp(final PortalModel removeApp) {
        //更新本地数据
        AsyncTaskCompat.executeCompat(new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the main thread. Only portals with no default drawable id and portal
                // type 1 are deleted from local storage; others are left there and are only
                // dropped from the in-memory list.
                if (removeApp.getDefaultDrawableId() == null && removeApp.getPortalType() == 1) {
                    appDao.deleteItem(removeApp);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

            }
        }, new Void[0]);
    }

    /**
     * 处理返回按钮：编辑模式下完成编辑，否则回到首页
     */
    public void handleBack() {
        // In the view modes, back asks the host activity to show the home page. In the edit modes
        // it saves through finishEditing, which stays in flat edit mode when there is no section
        // to save.
        switch (currentMode) {
            case NORMAL_MODE_NORMAL:
                ((HomeMainFragmentActivity) mActivity).showHome();
                break;
            case NORMAL_MODE_EDIT:
                finishEditing();
                break;
            case SORTED_MODE_EDIT:
                finishEditing();
                break;
            case SORTED_MODE_NORMAL:
                ((HomeMainFragmentActivity) mActivity).showHome();
                break;
            default:
                break;
        }

    }

    @Override
    public void showMessage(String msg) {

    }

    @Override
    public void showAds(List<CommonAd> ads) {
        // The presenter's ad list goes straight to the banner.
        bannerView.setItems(ads);
    }

    /**
     * 展示应用列表数据，根据应用列表的设置类型展示不同的界面布局
     */
    @Override
    public void showPortals(List<PortalModel> portals) {
        // Copies the portals, then sorts them ascending by seq; for example, seqs [3,1,2] become
        // [1,2,3]. Collections.sort is stable, so equal seqs keep the order they arrived in. An
        // empty list still yields an empty flat section plus any link section.
        portalModels.clear();
        portalModels.addAll(portals);
        Collections.sort(portalModels, new Comparator<PortalModel>() {
            @Override
            public int compare(PortalModel lhs, PortalModel rhs) {
                return lhs.seq == rhs.seq ? 0 : lhs.seq > rhs.seq ? 1 : -1;
            }
        });
        // Rebuilds the sections for whichever mode is current, keeping both the layout and the
        // edit state as they are.
        switch (currentMode) {
            case NORMAL_MODE_NORMAL:
                appAdapter.setSections(buildNormalList(portalModels));
                break;
            case SORTED_MODE_NORMAL:
                if (UserPrefs.isPersonalSpace()) {
                    appAdapter.setSections(groupByTag(portalModels));
                } else {
                    appAdapter.setSections(groupByTagId(portalModels));
                }
                break;
            case NORMAL_MODE_EDIT:
                appAdapter.setSections(buildNormalList(portalModels));
                break;
            case SORTED_MODE_EDIT:
                if (UserPrefs.isPersonalSpace()) {
                    appAdapter.setSections(groupByTag(portalModels));
                } else {
                    appAdapter.setSections(groupByTagId(portalModels));
                }
                break;
            default:
                break;
        }
        appAdapter.notifyDataSetChanged();
    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 所有控件的点击事件
     */
    @Override
    public void onClick(View v) {
        // tv_done saves edits. tv_sorted_display switches layout only while editing.
        // tv_app_setting opens the light app with the fixed id shown.
        int id = v.getId();
        switch (id) {
            case R.id.tv_done:
                finishEditing();
                break;
            case R.id.tv_sorted_display:
                switch (currentMode) {
                    case NORMAL_MODE_EDIT:
                        setMode(AppListMode.SORTED_MODE_EDIT);
                        break;
                    case SORTED_MODE_EDIT:
                        setMode(AppListMode.NORMAL_MODE_EDIT);
                        break;
                    default:
                        break;
                }
                break;

            case R.id.tv_app_setting:
                LightAppLauncher.openLightAppById(getActivity(), "10661", null, null);
                break;
            default:
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fag_app_local_main, container, false);
        // The presenters are created here, before onViewCreated, so the first load in
        // setupTitleBar finds localPresenter ready.
        presenter = new AppAdPresenter();
        presenter.setView(this);
        presenter.onCreate();
        localPresenter = new PortalPresenter();
        localPresenter.setAdapter(this);

        // The receiver is registered through LocalBroadcastManager for three actions, so only
        // broadcasts sent through that manager within the app reach it. onDestroy unregisters it.
        IntentFilter filter = new IntentFilter("define_change_cust_applist");
        filter.addAction("force_refresh_app_list");
        filter.addAction("action_query_app_list");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(myBroadcastReceiver, filter);

        networkMonitor.loadFlag(new AppFlagPresenter.FlagView() {
            @Override
            public void onFlagLoaded(boolean flag) {
                // Stores the manager flag first, so refreshAppStoreButton chooses its label from
                // the new value.
                TeamSettings.setAppManager(flag);
                refreshAppStoreButton();
            }

            @Override
            public void onFlagError(String message) {
                Log.e("", "");
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
        if (localPresenter != null) {
            localPresenter.onDestroy();
        }

        // Unregisters the receiver registered in onCreateView. The banner gets its destroy call
        // last.
        if (myBroadcastReceiver != null && mActivity != null) {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(myBroadcastReceiver);
        }
        bannerView.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the tab becomes visible again, it reports the tab view, syncs the space user, and
        // resets the title and status-bar color.
        if (!hidden) {
            TrackUtils.reportSimple("bottombar_app");
            SpaceUserSync.checkAndSync("perspace_applicationTab_click");

            if (titleBar != null) {
                //选中应用tab时，菜单title要变成应用
                titleBar.setTopTitle(R.string.app_tab_all);
                WindowBarUtils.setStatusBarColorDark(getActivity(), R.color.bg1);
            }
        }
    }

    @Override
    public void onPause() {
        // The session flag is set to true before pausing and reset to false in onResume.
        SessionConfig.setNetworkChanged(true);
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
        bannerView.onPause();
    }

    @Override
    public void onResume() {
        SessionConfig.setNetworkChanged(false);
        super.onResume();

        if (presenter != null) {
            presenter.onResume();
        }
        bannerView.onResume();

        // Relabels the app-store button every time the fragment resumes.
        refreshAppStoreButton();
    }

    /**
     * Groups apps by tagName. The LinkedHashMap keeps first-seen order, and a null tag forms its
     * own group. Each group is sorted by gseq, then the groups are sorted by the cseq of their
     * first app. For example, A(tag x, gseq 2, cseq 5), B(y, 1, 1) and C(x, 1, 5) give x:[C,A] and
     * y:[B], ordered y then x.
     */
    private List<SectionConfig> groupByTag(List<PortalModel> allApps) {

        // group
        List<SectionConfig> groupApps = new ArrayList<>();
        Map<String, List<PortalModel>> group = new LinkedHashMap<>();
        for (PortalModel app : allApps) {
            if (!group.containsKey(app.tagName)) {
                List<PortalModel> tmp = new ArrayList<>();
                tmp.add(app);
                group.put(app.tagName, tmp);
            } else {
                group.get(app.tagName).add(app);
            }
        }
        for (String key : group.keySet()) {
            SectionConfig tmpSection = new SectionConfig();
            tmpSection.mode = SectionConfig.DisplayMode.SORTED_MODE;
            tmpSection.mTag = key;
            tmpSection.portals = group.get(key);
            Collections.sort(tmpSection.portals, new Comparator<PortalModel>() {
                @Override
                public int compare(PortalModel lhs, PortalModel rhs) {
                    return lhs.gseq == rhs.gseq ? 0 : lhs.gseq > rhs.gseq ? 1 : -1;
                }
            });
            if (tmpSection.portals != null && tmpSection.portals.size() > 0) {
                tmpSection.mTag = group.get(key).get(0).tagName;
            }
            groupApps.add(tmpSection);
        }
        Collections.sort(groupApps, new Comparator<SectionConfig>() {
            @Override
            public int compare(SectionConfig lhs, SectionConfig rhs) {
                // An empty section sorts ahead of the other one. Groups built here always hold at
                // least one app.
                if (lhs.portals.size() == 0 || rhs.portals.size() == 0) {
                    return lhs.portals.size() == 0 ? -1 : 1;
                }
                return lhs.portals.get(0).cseq == rhs.portals.get(0).cseq ? 0 : lhs.portals.get(0).cseq > rhs.portals.get(0).cseq ? 1 : -1;
            }
        });
        // link
        groupApps.addAll(buildLinkSections());
        return groupApps;
    }

    /**
     * Returns one flat section with apps whose add source type is 2 first, then type 1, then all
     * others. Each bucket keeps the incoming seq order. For example, types [0,2,1,2] become
     * [2,2,1,0]. The link section follows.
     */
    private List<SectionConfig> buildNormalList(List<PortalModel> allApps) {
        List<SectionConfig> sections = new ArrayList<>();

        List<PortalModel> marketApps = new ArrayList<>();
        List<PortalModel> filterApps = new ArrayList<>();
        List<PortalModel> systemApps = new ArrayList<>();
        List<PortalModel> finalApps = new ArrayList<>();

        for (PortalModel app : allApps) {
            if (app.getAddSourceType() == 2) {
                filterApps.add(app);
            } else if (app.getAddSourceType() == 1) {
                marketApps.add(app);
            } else {
                systemApps.add(app);
            }
        }

        finalApps.addAll(filterApps);
        finalApps.addAll(marketApps);
        finalApps.addAll(systemApps);

        SectionConfig section = new SectionConfig();
        section.portals = finalApps;
        section.mode = SectionConfig.DisplayMode.NORMAL_MODE;
        sections.add(section);

        sections.addAll(buildLinkSections());
        return sections;
    }

    /**
     * Groups apps by tagId. Each section's sortOrder is the tag id and its title is the first
     * app's tagName. Sorting by first-app cseq sets the group order; HashMap iteration order only
     * decides ties.
     */
    private List<SectionConfig> groupByTagId(List<PortalModel> allApps) {
        List<SectionConfig> list = new ArrayList<>();
        // group
        Map<Integer, List<PortalModel>> group = new HashMap<Integer, List<PortalModel>>();
        for (PortalModel app : allApps) {
            if (!group.containsKey(app.tagId)) {
                List<PortalModel> tmp = new ArrayList<>();
                tmp.add(app);
                group.put(app.tagId, tmp);
            } else {
                group.get(app.tagId).add(app);
            }
        }

        List<SectionConfig> groupApps = new ArrayList();
        for (Integer key : group.keySet()) {
            SectionConfig tmpSection = new SectionConfig();
            tmpSection.mode = SectionConfig.DisplayMode.SORTED_MODE;
            tmpSection.sortOrder = key;
            tmpSection.portals = group.get(key);
            Collections.sort(tmpSection.portals, new Comparator<PortalModel>() {
                @Override
                public int compare(PortalModel lhs, PortalModel rhs) {
                    return lhs.gseq == rhs.gseq ? 0 : lhs.gseq > rhs.gseq ? 1 : -1;
                }
            });
            if (tmpSection.portals != null && tmpSection.portals.size() > 0) {
                tmpSection.mTag = group.get(key).get(0).tagName;
            }
            groupApps.add(tmpSection);
        }
        Collections.sort(groupApps, new Comparator<SectionConfig>() {
            @Override
            public int compare(SectionConfig lhs, SectionConfig rhs) {
                if (lhs.portals.size() == 0 || rhs.portals.size() == 0) {
                    return lhs.portals.size() == 0 ? -1 : 1;
                }
                return lhs.portals.get(0).cseq == rhs.portals.get(0).cseq ? 0 : lhs.portals.get(0).cseq > rhs.portals.get(0).cseq ? 1 : -1;
            }
        });
        // Only the first grouped build in this fragment starts a background fetch of the current
        // org's app list, and only if the network is up. The flag is cleared either way, so later
        // builds never fetch again.
        if (firstLoad) {

            String orgId = CurrentUser.get().orgId;
            if (NetworkUtils.isNetworkAvailable(MelvenixApplication.getContext())) {
                PortalActions.fetchAppListAsync(orgId);
            }

            firstLoad = false;
        }

        list.addAll(groupApps);

        // link
        list.addAll(buildLinkSections());

        return list;
    }
}
