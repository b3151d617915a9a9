/*
 * Shows a pageable list of portal apps in one of four modes chosen by showType: recommended, a
 * single category, search, or opened apps. onCreateView turns the mode into a category string and
 * builds an AppCenterDataHelper for it. The loader manager takes its cursor loader from that
 * helper, and each finished cursor is swapped into AppCenterCursorAdapter. AppCenterPresenterImpl
 * fetches pages and reports the total count and footer state back. AppListPresenter and
 * OpenAppPresenter handle removal and authorization, while Otto PortalHolder events trigger
 * reloads. The mode and category must be set before onCreateView, because the category, layout
 * tweaks and adapter mode are all fixed there.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.base.BasePresenter;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.dailog.DialogBuilder;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.dao.AppCenterDataHelper;
import com.melvenix.android.prefs.AdPrefs;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.domain.AppCategory;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.model.PortalHolder;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.activity.DredgeAppActivity;
import com.melvenix.android.ui.activity.DredgeAppChangeActivity;
import com.melvenix.android.ui.adapter.portal.AppCenterCursorAdapter;
import com.melvenix.android.ui.appcenter.AppListPresenter;
import com.melvenix.android.ui.appcenter.OpenAppPresenter;
import com.melvenix.android.ui.view2.AutoScrollBanner;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.ui.view2.LoadMoreView.LoadState;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.PortalActions;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.message.openserver.AppAuthInfoResponse;
import com.dornemex.eas.eclite.message.openserver.OrgDetailResponse;
import com.dornemex.eas.eclite.model.CommonAd;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.squareup.otto.Subscribe;
import com.galvonex.account.register.AccountChecks;

import java.util.List;

/**
 * Acts as the view for three presenters and as the loader callback target. Many presenter
 * callbacks are left empty; the ones with bodies drive the footer, the empty view, the ad banner
 * and the loading dialog.
 */
public class AppCenterFragment extends KDBaseFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener,
        AppCenterContract.AppCenterView, AppListPresenter.AppListView, OpenAppPresenter.OpenAppView {

    /**
     * Exists only in mode 1, where the header layout is inflated; showAds null-checks it for that
     * reason.
     */
    private View dividerView;
    /**
     * Created in every mode but bound to a view only in mode 1; onPause, onResume and onDetach
     * still forward to it.
     */
    private AutoScrollBanner adBanner;

    private AppCenterCursorAdapter appAdapter;
    /**
     * Created in onCreateView and used by the bus listener, scroll paging and reload callbacks, so
     * those paths assume the view has been built.
     */
    private AppCenterPresenterImpl listPresenter;
    /**
     * Created in onCreate and registered with this fragment so removal results come back to
     * onAppRemoved or onRemoveAppError; onDestroy unregisters it.
     */
    private AppListPresenter deletePresenter;
    /**
     * Supplies the authorization info that onOpenAppAuthLoaded or onAuthFailed receives after a
     * row's remove action.
     */
    private OpenAppPresenter statusPresenter;

    /**
     * Set only through setShowTypeAndCategory; in mode 1 its categoryId becomes mCategory.
     */
    private AppCategory categoryInfo = null;
    /**
     * Derived in onCreateView from showType; it keys the DAO and is sent with every load and
     * search.
     */
    private String mCategory = null;
    /**
     * Built in onCreateView from mCategory; the adapter, the cursor loader and AccountChecks all
     * share this one instance.
     */
    AppCenterDataHelper portalDao = null;

    /**
     * One-based page number. Scrolling to the bottom raises it, and reloads resend the current
     * value rather than starting again at 1.
     */
    private int pageIndex = 1;
    /**
     * Total reported by the presenter; a value of zero or less makes onCursorLoaded mark the
     * footer as the end.
     */
    private int totalCount = 0;

    /**
     * Remembered when the auth request starts so the later onOpenAppAuthLoaded callback knows
     * which app to open.
     */
    private PortalModel selectedApp;

    private ListView appListView;

    private LoadMoreView footerView;
    private View emptyView;

    /**
     * Mode: 0 recommended, 1 category, 2 search, 3 opened, matching the category strings chosen in
     * onCreateView.
     */
    private int showType = 0;

    // searchbox
    protected View searchBox;
    private EditText searchEdit;
    private ImageView searchClearButton;
    private TextView searchCancelButton;

    /**
     * Registered on the bus in onCreate and unregistered in onDestroy, so events arrive only
     * between those two calls.
     */
    private PortalModelListener portalModelListener = new PortalModelListener();

    /**
     * Otto subscriber that reacts to PortalHolder posts. Types 1 and 3 reload the current page, or
     * re-run the current query in search mode. Types 0 and 2 reload only outside search mode, and
     * other types are ignored.
     */
    private class PortalModelListener {
        @Subscribe
        public void onPortalModelChange(PortalHolder pm) {
            switch (pm.getType()) {
                case 1:
                    // Outside search the current page is reloaded; in search mode the trimmed text
                    // in the box is searched again.
                    if (showType != 2) {
                        listPresenter.loadCategory(categoryInfo, pageIndex, mCategory);
                    } else {
                        if (showType == 2) {
                            listPresenter.search(searchEdit.getText().toString().trim(), mCategory);
                        }
                    }
                    break;
                case 3:
                    if (showType != 2) {
                        listPresenter.loadCategory(categoryInfo, pageIndex, mCategory);
                    } else {
                        if (showType == 2) {
                            listPresenter.search(searchEdit.getText().toString().trim(), mCategory);
                        }
                    }
                    break;
                case 0:
                case 2:
                    // 需要重新从资源中加载。
                    if (showType != 2) {
                        listPresenter.loadCategory(categoryInfo, pageIndex, mCategory);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void initListView(View view) {
        // Anonymous banner subclass whose Object callbacks cast to CommonAd and delegate to the
        // typed overloads below.
        adBanner = new AutoScrollBanner(mActivity) {
            @Override
            public void bindItemView(Object itemData, ImageView imageView, View closeView) {
                bindItemView((CommonAd) itemData, imageView, closeView);
            }

            @Override
            public void onItemClick(Object item) {
                onAdClick((CommonAd) item);
            }

            @Override
            public void onItemRemoved(Object itemData, int position) {
                closeAd((CommonAd) itemData, position);
            }

            public void bindItemView(CommonAd ad, ImageView imageView, View closeView) {
                ImageLoader.loadDefaultTransformedImage(AppCenterFragment.this.mActivity, ad.pictureUrl,
                        imageView, R.drawable.appstore_img_bannerplaceholder);
                // The close control is shown only for ads whose canClose flag is set.
                closeView.setVisibility(ad.canClose
                        ? View.VISIBLE
                        : View.GONE);
            }

            public void closeAd(CommonAd ad, int position) {
                // Only closeType 1 writes a flag under the ad's key in AdPrefs; other close types
                // write nothing.
                if (1 == ad.closeType) {
                    AdPrefs.putBoolean(ad.key, true);
                }
            }

            public void onAdClick(CommonAd ad) {
                TrackUtils.reportSimple("pinpaiClick");
                // A null ad still records the click event but opens nothing.
                if (ad != null) {
                    LightAppLauncher.fetchCommonAdDetail(ad);
                    // Fetches the ad detail and then routes to its detailUrl, using the ad title.
                    SchemeRouter.routeMessage(AppCenterFragment.this.mActivity, ad.detailUrl, null, null,
                            ad.title, null);
                }
            }

        };

        // Runs before the list is built because the search box listeners need emptyView and the
        // presenter fields at event time.
        initSearchBar(view);

        emptyView = view.findViewById(R.id.app_center_nodata);

        appListView = (ListView) view.findViewById(R.id.app_center_listview);
        // Search mode removes the list's top padding, keeping the other padding values.
        if (showType == 2) {
            appListView.setPadding(appListView.getPaddingLeft(), 0, appListView.getPaddingRight(),
                    appListView.getPaddingBottom());
        }

        // app list footer
        footerView = new LoadMoreView(mActivity);
        // The footer is added before setAdapter, which ListView needs on older platforms for
        // footers to appear.
        appListView.addFooterView(footerView.getView());

        // Only category mode gets the divider and banner header; passing false makes the header
        // unselectable, and item clicks subtract the header count.
        if (showType == 1) {
            View temp = LayoutInflater.from(mActivity).inflate(R.layout.fag_common_app_header_diver, null);
            dividerView = temp.findViewById(R.id.tv_divider_line);
            adBanner.bindView(temp);

            appListView.addHeaderView(temp, null, false);
        } else if (showType == 3) {
        }
        appAdapter = new AppCenterCursorAdapter(mActivity, portalDao, showType);
        // The adapter runs in edit mode only for search.
        appAdapter.setEditMode(showType == 2);
        appListView.setAdapter(appAdapter);

        // The adapter's row actions do not line up with their names: onOpen asks to delete,
        // onRemove fetches authorization, and onMove marks the app deleted before applying.
        appAdapter.setActionListener(new AppCenterCursorAdapter.ActionListener() {

            @Override
            public void onPin(int idx, PortalModel pm) {
                // Apps with a blank appId ignore the action.
                if (!StringUtils2.isNullOrBlank(pm.getAppId())) {
                    // Status 1 opens the app directly; statuses 0, 2 and 3 go through
                    // AccountChecks.applyForApp, whose callback only toasts errors. Any other
                    // status does nothing.
                    switch (pm.openStatus) {
                        case 0:
                        case 2:
                            AccountChecks.getInstance();
                            AccountChecks.applyForApp(getContext(),
                                    pm,
                                    portalDao,
                                    new AccountChecks.AppApplyCallback() {

                                        @Override
                                        public void onAppReady(SendMessageItem pm) {

                                        }

                                        @Override
                                        public void onError(String msg) {
                                            ToastUtils.showShortToast(getContext(), msg);
                                        }

                                        @Override
                                        public void onApplied(boolean success) {
                                        }
                                    });
                            break;
                        case 1: {

                            // An access-controlled app with an index URL is launched directly, and
                            // DredgeAppActivity is skipped.
                            if (pm.accessControl && !TextUtils.isEmpty(pm.accessControlIndexUrl)) {
                                LightAppLauncher.openPortalApp(getActivity(), pm);
                                return;
                            }

                            Intent intentAlreadyAuthorized = new Intent();
                            intentAlreadyAuthorized.putExtra("extra_app_portal", pm);
                            // The category extra is always "app_recommend", whatever mode this
                            // fragment is in.
                            intentAlreadyAuthorized.putExtra("extra_app_category", "app_recommend");
                            intentAlreadyAuthorized.setClass(getActivity(), DredgeAppActivity.class);
                            startActivity(intentAlreadyAuthorized);

                            break;
                        }
                        case 3:
                            AccountChecks.getInstance();
                            AccountChecks.applyForApp(
                                    getContext(),
                                    pm,
                                    portalDao,
                                    new AccountChecks.AppApplyCallback() {
                                        @Override
                                        public void onAppReady(SendMessageItem pm) {

                                        }

                                        @Override
                                        public void onError(String msg) {
                                            ToastUtils.showShortToast(getContext(), msg);
                                        }

                                        @Override
                                        public void onApplied(boolean success) {
                                        }
                                    });

                            break;
                    }
                }
            }

            @Override
            public void onMove(int idx, PortalModel pm) {

                // The deleted flag is set on the model before it is handed to applyForApp.
                pm.setDeleted(true);
                AccountChecks.getInstance();
                AccountChecks.applyForApp(getContext(), pm, portalDao, new AccountChecks.AppApplyCallback() {
                    @Override
                    public void onAppReady(SendMessageItem pm) {

                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtils.showShortToast(getContext(), msg);
                    }

                    @Override
                    public void onApplied(boolean success) {
                    }
                });
            }

            @Override
            public void onRemove(int idx, PortalModel pm) {

                // selectedApp is stored and a loading dialog shown; onOpenAppAuthLoaded or
                // onAuthFailed later dismisses it.
                statusPresenter.getOpenAppAuth(pm.getAppId());
                selectedApp = pm;
                LoadingDialogHelper.getInstance().showDialog(getContext(),
                        SystemUtils.getString2(com.hqy.yzj.R.string.app_center_1));
            }

            @Override
            public void onOpen(int idx, PortalModel pm) {

                // Asks for confirmation before the app is removed.
                showDeleteDialog(pm);
            }

            @Override
            public void onInfo(int idx, PortalModel pm) {
                // Opens the portal for the tapped row's info action.
                PortalActions.openPortal(getActivity(), pm);
            }
        });

    }

    /**
     * 初始化搜索框。
     */
    private void initSearchBar(View view) {
        // The box is shown only in search mode, but its listeners below are wired in every mode.
        searchBox = view.findViewById(R.id.app_center_searchbox);
        if (showType == 2) {
            searchBox.setVisibility(View.VISIBLE);

        } else {
            searchBox.setVisibility(View.GONE);
        }

        searchEdit = (EditText) view.findViewById(R.id.txtSearchedit);
        searchEdit.setHint(SystemUtils.getString2(com.hqy.yzj.R.string.app_center_2));

        searchCancelButton = (TextView) view.findViewById(R.id.searchBtn);
        searchCancelButton.setText(R.string.btn_cancel);
        searchCancelButton.setVisibility(View.VISIBLE);

        searchClearButton = (ImageView) view.findViewById(R.id.search_header_clear);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The clear button follows whether text is present. When the box empties, the empty
            // view is hidden too, so an old no-results message does not remain.
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String text = searchEdit.getText().toString();
                if (text != null && text.length() > 0) {
                    searchClearButton.setVisibility(View.VISIBLE);
                } else {
                    searchClearButton.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                }
            }

        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME search action or an Enter key event starts a search with the trimmed
                // text; returning true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String keyword = searchEdit.getText().toString().trim();
                    listPresenter.search(keyword, mCategory);

                    return true;
                }
                return false;
            }
        });

        searchClearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which hides the clear button and the
                // empty view.
                searchEdit.setText("");
            }
        });

        searchCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel closes the host activity rather than just clearing the query.
                IntentHelper.finishActivity(mActivity);
            }
        });
    }

    private void initListeners() {

        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows shift list positions, so the header count is subtracted; in category
                // mode list position 1 maps to adapter row 0.
                PortalModel pm = (PortalModel) appAdapter.getItem(position - appListView.getHeaderViewsCount());
                if (pm != null) {
                    // The tracking label depends on whether the user is an app manager.
                    TrackUtils.reportWithLabel("app_detail_open",
                            TeamSettings.isAppManager() ? "应用管理员" : "普通用户");
                    IntentHelper.openAppDetailWithCategory(mActivity, pm, mCategory);
                }
            }
        });

        appListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // No paging is attempted while offline.
                if (!SessionConfig.isNetworkAvailable()) {
                    return;
                }

                // Skips while a page is already loading or the end has been reached, so one scroll
                // burst requests at most one page.
                if (footerView.getState() != LoadState.Loading
                        && footerView.getState() != LoadState.TheEnd) {
                    // scroll to the bottom
                    if ((firstVisibleItem + visibleItemCount) >= totalItemCount
                            && totalItemCount != 0
                            && totalItemCount != appListView.getHeaderViewsCount()
                            + appListView.getFooterViewsCount()) {

                        // Once the list holds totalCount rows, everything is loaded and no further page is requested
                        if (appAdapter.getCount() >= totalCount) {
                            return;
                        }

                        // 显示load more
                        pageIndex++;

                        // The Loading state blocks further requests until onCursorLoaded or
                        // setLoadState changes it.
                        footerView.setState(LoadState.Loading);
                        listPresenter.loadCategory(categoryInfo, pageIndex, mCategory);

                    }

                }
            }

        });

    }

    /**
     * Confirmation dialog whose third button removes the app. The removal result arrives in
     * onAppRemoved or onRemoveAppError, and both dismiss the loading dialog.
     */
    private void showDeleteDialog(final PortalModel pm) {
        new DialogBuilder().
                setTitle(String.format(MelvenixApplication.getContext().getString
                        (R.string.enterprise_is_delete), pm.getAppName())).
                setContent(String.format(MelvenixApplication.getContext().getString(R
                        .string.remove_app_warm))).
                setCancelable(true).setCanceledOnTouchOutside(true).
                setFirstButtonText(MelvenixApplication.getContext().getResources().getString(R
                        .string.btn_cancel)).
                setThirdButtonText(MelvenixApplication.getContext().getString(R.string
                        .timeline_menu_delete)).setThirdButtonListener(new DialogUtils.DialogClickListener() {
            @Override
            public void onButtonClick(View view) {
                // Starts removal through the presenter and then posts a type 2 event, which other
                // subscribers and this one use to reload outside search mode.
                deletePresenter.removeApp(pm.getAppId(), pm);

                PortalHolder h = new PortalHolder();
                h.setType(2);
                BusProvider.getBus().post(h);

                LoadingDialogHelper.getInstance().showDialog(getActivity(),
                        SystemUtils.getString2(com.hqy.yzj.R.string.app_center_1));
            }
        }).createDialog(getActivity()).show();
    }

    /**
     * Closes the loading dialog opened by the remove action when authorization cannot be fetched.
     */
    @Override
    public void onAuthFailed() {
        LoadingDialogHelper.getInstance().dismissDialog();
    }

    @Override
    public void onOpenAppSuccess() {

    }

    @Override
    public void onOpenAppFail() {

    }

    @Override
    public void onAddAppSuccess() {

    }

    @Override
    public void onAddAppFail() {

    }

    /**
     * Must be called before onCreateView, because the mode and category are read there only once.
     */
    public void setShowTypeAndCategory(int showType, AppCategory category) {
        this.showType = showType;
        this.categoryInfo = category;
    }

    /**
     * Swaps in the new cursor and sets the footer. With totalCount 45, 40 rows leaves it Idle so
     * scrolling can load more, and 45 rows marks TheEnd.
     */
    public void onCursorLoaded(Loader<Cursor> cursor, Cursor data) {
        appAdapter.changeCursor(data);
        footerView.setState((totalCount <= 0 || appAdapter.getCount() >= totalCount)
                ? LoadState.TheEnd
                : LoadState.Idle);

        // In search mode this only hides the empty view when the query is empty; other modes show
        // it when the cursor is null or has no rows.
        if (showType == 2) {
            // searchbox
            if (searchEdit.getText() != null
                    && TextUtils.isEmpty(searchEdit.getText().toString())) {
                emptyView.setVisibility(View.GONE);
            }

        } else {

            emptyView.setVisibility((data != null && data.getCount() > 0)
                    ? View.GONE
                    : View.VISIBLE);
        }
    }

    @Override
    public void onResult(BasePresenter object) {
        // Forwards to an overload with an empty body.
        onOpenAppAuthLoaded(object);
    }

    public void onOpenAppAuthLoaded(BasePresenter basePresenter) {

    }

    @Override
    public void setLoadState(LoadState state) {
        footerView.setState(state);
    }

    /**
     * Dismisses the loading dialog and opens DredgeAppChangeActivity with the app saved in
     * onRemove and the received auth info.
     */
    @Override
    public void onOpenAppAuthLoaded(AppAuthInfoResponse.AuthInfo authInfo) {
        LoadingDialogHelper.getInstance().dismissDialog();

        Intent intent = new Intent();
        intent.setClass(getActivity(), DredgeAppChangeActivity.class);
        intent.putExtra("extra_app_portal", selectedApp);
        intent.putExtra("extra_app_permission_detail", authInfo);
        startActivity(intent);
    }

    @Override
    public void onAllAppsLoaded(List<PortalModel> appList) {

    }

    @Override
    public void onAppsSorted(List<PortalModel> appList) {

    }

    @Override
    public void onRecommendAppListLoaded(List<PortalModel> appList) {

    }

    @Override
    public void showAds(List<CommonAd> ads) {
        // The divider is hidden first and shown again only when there are no ads, so it stands in
        // for an empty banner.
        if (dividerView != null) {
            dividerView.setVisibility(View.GONE);
        }

        if (adBanner != null) {
            adBanner.setItems(ads);
        }

        if ((ads == null || ads.isEmpty()) && dividerView != null) {
            dividerView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onOrgDetailLoaded(List<OrgDetailResponse.OrgDetail> orgDetails) {

    }

    @Override
    public void onSetAuthFail(int errCode) {

    }

    @Override
    public void onSetAuthSuccess(String msg) {

    }

    @Override
    public void setTotalCount(int totalCount) {
        // Read by the scroll listener and onCursorLoaded to decide whether more pages exist.
        this.totalCount = totalCount;
    }

    /**
     * Despite the name, this sets the visibility of the empty view, not the list footer.
     */
    @Override
    public void setFooterVisibility(int visibility) {
        emptyView.setVisibility(visibility);
    }

    /**
     * Sets the mode without a category; in mode 1 that leaves mCategory at its "app_recommend"
     * default.
     */
    public void setShowType(int show_type) {
        this.showType = show_type;
    }

    @Override
    public void onLoadAllAppsError(String msg) {

    }

    @Override
    public void onRemoveAppError(String msg) {
        // Removal failed: the loading dialog from the delete dialog is closed and the message
        // shown.
        LoadingDialogHelper.getInstance().dismissDialog();
        ToastUtils.showShortToast(getContext(), msg);
    }

    @Override
    public void onSortAppsError(String msg) {

    }

    @Override
    public void onRecommendAppListError(String msg) {

    }

    @Override
    public void onAppRemoved(PortalModel pm) {
        // Outside search the current page is reloaded so the removed app drops out; the dialog is
        // dismissed in every mode.
        if (showType != 2) {
            listPresenter.loadCategory(categoryInfo, pageIndex, mCategory);
        }
        LoadingDialogHelper.getInstance().dismissDialog();
    }

    @Override
    public void onActivityAttached(Activity activity) {
        super.onActivityAttached(activity);

        // Outside search mode this requests the current page as soon as the activity attaches.
        if (showType != 2) {
            listPresenter.loadCategory(categoryInfo, pageIndex, mCategory);
        }

        if (showType == 0) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 leads to onCreateLoader, which returns the DAO's cursor loader; its results
        // reach onCursorLoaded.
        getLoaderManager().initLoader(0, null, this);
        if (showType != 2) {
            listPresenter.loadCategory(categoryInfo, pageIndex, mCategory);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 101 reloads the current page in every mode, including search.
        if (requestCode == 101) {
            listPresenter.loadCategory(categoryInfo, pageIndex, mCategory);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The view id is read but nothing is done with it.
        v.getId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with the unregistration in onDestroy; the presenters are
        // registered so their results return to this fragment.
        BusProvider.getBus().register(portalModelListener);
        deletePresenter = new AppListPresenter();
        deletePresenter.register(AppCenterFragment.this);
        statusPresenter = new OpenAppPresenter();
        statusPresenter.register(AppCenterFragment.this);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The id and args are ignored; the loader always comes from the DAO for this fragment's
        // category.
        return portalDao.getCursorLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fag_app_center, container, false);
        // category
        mCategory = "app_recommend";
        switch (showType) {
            case 0:
                // 推荐应用的
                mCategory = "app_recommend";
                break;
            case 1:
                // 分类应用的
                if (categoryInfo != null) {
                    mCategory = categoryInfo.categoryId;
                }
                break;
            case 2:
                // 应用搜索的
                mCategory = "app_searchbox";
                break;
            case 3:
                // 我开通的
                mCategory = "app_opened";
                break;
        }

        // portal数据库
        portalDao = new AppCenterDataHelper(mActivity, mCategory);

        // Search mode refreshes through AccountChecks on the way in, and onDetach does the same on
        // the way out.
        if (showType == 2) {
            AccountChecks.getInstance();
            AccountChecks.refreshNetworks(portalDao);
        }
        initListView(view);
        initListeners();

        // The list presenter is created after the list and its listeners are built, then attached
        // and told the mode.
        listPresenter = new AppCenterPresenterImpl();
        listPresenter.attachView(this);
        listPresenter.setShowType(showType);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreate so no more events or results reach a destroyed
        // fragment.
        BusProvider.getBus().unregister(portalModelListener);
        deletePresenter.unregister(AppCenterFragment.this);
        statusPresenter.unregister(AppCenterFragment.this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // listPresenter is null-checked because onCreateView may never have run.
        if (listPresenter != null) {
            listPresenter.onDestroy();
        }

        // Mirrors the search-mode refresh done in onCreateView.
        if (showType == 2) {
            AccountChecks.getInstance();
            AccountChecks.refreshNetworks(portalDao);
        }

        if (adBanner != null) {
            adBanner.onDestroy();
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Casts the raw loader result to a Cursor and hands it to onCursorLoaded.
        onCursorLoaded(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Clearing the cursor keeps the adapter from holding on to a cursor the loader is
        // releasing.
        appAdapter.changeCursor(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards pause to the banner, which exists in every mode once initListView has run.
        adBanner.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the banner alongside the fragment.
        adBanner.onResume();
    }

}
