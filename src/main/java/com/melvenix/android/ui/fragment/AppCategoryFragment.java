/*
 * Shows an app portal screen: an auto-scrolling ad banner as the list header, then a recycler
 * list. The list holds one boutique section of up to ten recommended apps followed by one section
 * per category. Two presenters report back through the view interfaces this class implements.
 * Recommendations arrive first and their callback triggers the category load; each callback
 * rebuilds the whole section list from portalApps and categoryList. A cursor loader over the
 * category DAO starts alongside, and an event-bus receiver reloads recommendations on certain bus
 * events.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hqy.yzj.R;
import com.squareup.otto.Subscribe;
import com.melvenix.android.prefs.AdPrefs;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.dao.AppCategoryDao;
import com.melvenix.android.domain.AppCategory;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.model.AppIdHolder;
import com.melvenix.android.model.PortalHolder;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.activity.AppCategoryActivity;
import com.melvenix.android.ui.activity.AppCenterActivity;
import com.melvenix.android.ui.activity.DredgeAppActivity;
import com.melvenix.android.ui.activity.appstore.BoutiqueAppActivity;
import com.melvenix.android.ui.adapter.portal.BoutiqueAdapter;
import com.melvenix.android.ui.portal.appcenter.AppCenterPresenter;
import com.melvenix.android.ui.portal.appcenter.AppListPresenter;
import com.melvenix.android.ui.view2.AutoScrollBanner;
import com.melvenix.android.ui.wrapper.category.AppCategoryEntity;
import com.melvenix.android.ui.wrapper.category.AppCategoryWrapper;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.PortalActions;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.BrandInfo;
import com.dornemex.eas.eclite.model.CommonAd;
import com.dornemex.eas.eclite.model.CommonAdList;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.utils.AdDisplayPolicy;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用分类（门户）
 */
public class AppCategoryFragment extends KDBaseFragment implements LoaderManager.LoaderCallbacks,
        AppCenterPresenter.AdView, AppListPresenter.RecommendAppView, AppListPresenter.CategoryAppView {

    private RecyclerView categoryRecyclerView;
    private BoutiqueAdapter categoryAdapter;
    private View headerView;
    private AutoScrollBanner bannerView;
    private View noDataView;

    /**
     * Created in onCreateView, which must run before onActivityCreated starts the loader that
     * reads it.
     */
    AppCategoryDao portalDao = null;

    /**
     * Created with the fragment, unlike appCategoryPresenter, which is built in onCreateView.
     */
    private AppCenterPresenter adPresenter = new AppCenterPresenter();

    private AppListPresenter appCategoryPresenter;
    /**
     * Recommended apps; only the first ten reach the boutique section.
     */
    private List<PortalModel> portalApps = new ArrayList<>();
    /**
     * Category sections, each becoming one normal section after the boutique one.
     */
    private List<AppCategoryEntity> categoryList = new ArrayList();

    /**
     * A separate subscriber object holds the bus handlers; it is registered in onCreateView and
     * unregistered in onDestroy.
     */
    private DredgeEventReceiver dredgeReceiver = new DredgeEventReceiver();

    @Override
    public void onActivityAttached(Activity activity) {
        super.onActivityAttached(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fag_app_category_layout, parent, false);
        portalDao = new AppCategoryDao(mActivity);
        appCategoryPresenter = new AppListPresenter();
        // Registration lets the presenter deliver recommendation and category results to this
        // fragment's callbacks; onDestroy unregisters it.
        appCategoryPresenter.register(this);
        initViews(rootView);
        bindListeners();
        BusProvider.register(dredgeReceiver);
        adPresenter.register(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is created in initViews from onCreateView, so the check covers lifecycle
        // calls made before the views exist.
        if (bannerView != null) {
            bannerView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerView != null) {
            bannerView.onPause();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 with no arguments; onCreateLoader returns the DAO's cursor loader, and
        // results go to onAppCursorLoaded.
        getLoaderManager().initLoader(0, null, this);
        // Only recommendations are requested here; categories are requested from
        // onRecommendLoaded, so the two load in sequence.
        appCategoryPresenter.loadRecommendApps();
        adPresenter.loadAds();
    }


    private void initViews(View rootView) {
        // Anonymous banner whose overrides route clicks, removals and item binding to the typed ad
        // helpers below.
        bannerView = new AutoScrollBanner(mActivity) {

            @Override
            public void onItemClick(Object item) {
                handleAdClick((CommonAd) item);
            }

            public void handleAdClose(CommonAd ad, int position) {
                // The dismissal is persisted under the ad's key only when closeType is 1; other
                // close types are not stored here.
                if (1 == ad.closeType) {
                    AdPrefs.putBoolean(ad.key, true);
                }
            }

            public void bindAdView(CommonAd ad, ImageView adImage, View close_img) {
                // Loads the picture with a placeholder, and shows the close button only for ads
                // that allow closing.
                ImageLoader.loadDrawable(AppCategoryFragment.this.mActivity, ad.pictureUrl, adImage, R.drawable.appstore_img_bannerplaceholder);
                close_img.setVisibility(ad.canClose ? View.VISIBLE : View.GONE);
            }

            @Override
            public void bindItemView(Object item, ImageView adImage, View close_img) {
                bindAdView((CommonAd) item, adImage, close_img);
            }

            public void handleAdClick(CommonAd ad) {
                TrackUtils.reportSimple("pinpaiClick");
                // A tap is tracked even when the ad is null; only a non-null ad fetches its detail
                // and routes its detailUrl with its title.
                if (ad != null) {

                    LightAppLauncher.fetchCommonAdDetail(ad);
                    SchemeRouter.routeMessage(AppCategoryFragment.this.mActivity, ad.detailUrl, null, null, ad.title, null);
                }
            }

            @Override
            public void onItemRemoved(Object item, int position) {
                handleAdClose((CommonAd) item, position);
            }
        };
        noDataView = rootView.findViewById(R.id.app_category_nodata);
        categoryRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_app_category_list);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        categoryRecyclerView.setLayoutManager(manager);
        categoryAdapter = new BoutiqueAdapter();
        categoryRecyclerView.setAdapter(categoryAdapter);
        headerView = LayoutInflater.from(mActivity).inflate(R.layout.fag_common_app_header_diver, null);
        // The divider line of the shared header layout is hidden on this screen.
        headerView.findViewById(R.id.tv_divider_line).setVisibility(View.GONE);
        // The banner is bound into the header view before that view is set on the adapter as the
        // list header.
        bannerView.bindView(headerView);
        categoryAdapter.setHeaderView(headerView);

    }

    private void bindListeners() {
        categoryAdapter.setItemListener(new BoutiqueAdapter.BoutiqueItemListener() {
            @Override
            public void onBoutiquePortalClick(int position, PortalModel portalModel) {
                IntentHelper.openAppDetail(mActivity, portalModel);
            }

            @Override
            public void onBoutiqueMoreClick(AppCategoryWrapper data) {
                Intent intent = new Intent();
                intent.setClass(mActivity, BoutiqueAppActivity.class);
                startActivity(intent);
            }

            @Override
            public void onBoutiquePortalAdd(int position, final PortalModel portalModel) {
                // Decision order: a blank app id does nothing, and app types 5 and 3 go through
                // applyForApp, which refreshes the list once applied. For any other type, a
                // purchase page, a portal with its own index, or DredgeAppActivity is opened.
                if (!StringUtils2.isNullOrBlank(portalModel.getAppId())) {
                    if (portalModel.getAppType() == 5
                            || portalModel.getAppType() == 3) {
                        AccountChecks.getInstance().applyForApp(getActivity(), portalModel, null, new AccountChecks.AppApplyCallback() {
                            @Override
                            public void onAppReady(SendMessageItem item) {
                            }

                            @Override
                            public void onApplied(boolean isFree) {
                                categoryAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(String errorMessage) {
                            }
                        });
                    } else {
                        // The purchase page opens only when FIsFree is 1, the user is an app
                        // manager and orderState is 1, 4 or 5. For example, orderState 2 falls
                        // through to the checks below.
                        if (portalModel.FIsFree == 1 && TeamSettings.isAppManager() && (portalModel.orderState == 1 || portalModel.orderState == 4 || portalModel.orderState == 5)) {
                            String buyUrl = AppListPresenter.buildAppUrl(portalModel);
                            LightAppLauncher.openWebViewFromContext(getActivity(), buyUrl, getString(R.string.buy_app), true);
                        } else {
                            // Access-controlled apps with a non-empty index URL open directly
                            // instead of going to DredgeAppActivity.
                            if (portalModel.accessControl && !TextUtils.isEmpty(portalModel.accessControlIndexUrl)) {
                                LightAppLauncher.openPortalApp(getContext(), portalModel);
                            } else {
                                Intent intent = new Intent();
                                // The model and the category tag app_recommend are passed as
                                // extras.
                                intent.putExtra("extra_app_portal", portalModel);
                                intent.putExtra("extra_app_category", "app_recommend");
                                intent.setClass(getActivity(), DredgeAppActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                }
            }

            @Override
            public void onBoutiquePortalOpen(int position, PortalModel portalModel) {
                PortalActions.openPortal(getActivity(), portalModel);
            }
        });

        categoryAdapter.setSectionListener(new BoutiqueAdapter.BoutiqueSectionListener() {
            @Override
            public void onSectionPortalClick(int position, PortalModel portalModel) {
                IntentHelper.openAppDetail(mActivity, portalModel);
            }

            @Override
            public void onSectionMoreClick(AppCategoryWrapper data) {
                // Brand sections open AppCategoryActivity with a BrandInfo built from the
                // section's brand id and tag name; every other key opens AppCenterActivity.
                if ("brand".equals(data.getAppCategoryEntity().getKey())) {
                    Bundle bundle = new Bundle();
                    BrandInfo brandInfo = new BrandInfo();
                    brandInfo.brandId = data.getAppCategoryEntity().getBrandId();
                    brandInfo.brandName = data.getAppCategoryEntity().getTagName();
                    bundle.putSerializable("bundle_extra_lightapp", brandInfo);
                    IntentHelper.startActivityWithExtras(mActivity, AppCategoryActivity.class, bundle);

                } else {
                    AppCategory category = new AppCategory();
                    // The numeric tag id becomes a string by concatenation, so 12 becomes "12".
                    category.categoryId = "" + data.getAppCategoryEntity().getTagId();
                    category.categoryName = data.getAppCategoryEntity().getTagName();
                    Bundle bundle = new Bundle();
                    // The show type 1 and the category travel together in one bundle.
                    bundle.putInt("BUNDLE_SHOW_TYPE", 1);
                    bundle.putSerializable("BUNDLE_APP_CATEGORY", category);

                    IntentHelper.startActivityWithExtras(mActivity, AppCenterActivity.class, bundle);
                }
            }
        });
    }

    /**
     * Builds the wrappers handed to the adapter and sets the empty view. With 14 recommended apps
     * and 3 categories it returns 4 wrappers: one boutique wrapper holding apps 0 to 9, then three
     * normal ones in categoryList order. With neither, it returns an empty list and shows
     * noDataView.
     */
    private List<AppCategoryWrapper> buildCategoryItems() {
        List<AppCategoryWrapper> itemList = new ArrayList();

        if (portalApps.size() > 0) {
            AppCategoryWrapper category = new AppCategoryWrapper();
            AppCategoryEntity categoryEntity = new AppCategoryEntity();
            categoryEntity.setTagName(SystemUtils.getString2(R.string.app_category_1));

            List<PortalModel> appList = new ArrayList<>();
            if (portalApps.size() > 10) {
                // subList is a view of portalApps, so its first ten entries are copied into a new
                // list here.
                appList.addAll(portalApps.subList(0, 10));
            } else {
                appList.addAll(portalApps);
            }
            categoryEntity.setAppList(appList);

            category.setViewType(AppCategoryWrapper.AppCategoryType.BOUTIQUE);
            category.setAppCategoryEntity(categoryEntity);
            itemList.add(category);
        }

        for (int i = 0; i < categoryList.size(); i++) {
            AppCategoryWrapper categoryWrapper = new AppCategoryWrapper();
            categoryWrapper.setViewType(AppCategoryWrapper.AppCategoryType.NORMAL);
            categoryWrapper.setAppCategoryEntity(categoryList.get(i));
            itemList.add(categoryWrapper);
        }
        // The empty view depends on both sources together, so it stays hidden while either one has
        // content.
        noDataView.setVisibility(itemList != null && itemList.size() > 0 ? View.GONE : View.VISIBLE);
        return itemList;
    }


    @Override
    public void reloadPortal() {
        // Reloads only categories; the recommendations keep their current contents.
        appCategoryPresenter.loadCategoryApps();
    }

    @Override
    public void onCategoryLoaded(List<AppCategoryEntity> data) {
        // The category list is replaced, not merged, and all sections are rebuilt, including the
        // current boutique apps.
        categoryList.clear();
        categoryList.addAll(data);
        categoryAdapter.setItems(buildCategoryItems());
        categoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCategoryFail() {
        // Failure is forwarded to onCategoryError.
        onCategoryError();
    }

    @Override
    public void onAdLoadFail() {

    }

    @Override
    public void onRecommendFail() {

    }

    @Override
    public void onCategoryError() {

    }

    @Override
    public void onCategoryEmpty() {

    }

    @Override
    public void onRecommendLoaded(List<PortalModel> data) {
        // Replaces the recommendations, shows them at once, then requests categories, so every
        // recommendation reload also refreshes categories.
        portalApps.clear();
        portalApps.addAll(data);
        categoryAdapter.setItems(buildCategoryItems());
        categoryAdapter.notifyDataSetChanged();
        appCategoryPresenter.loadCategoryApps();
    }

    @Override
    public void onAdsLoaded(List<CommonAdList> data) {
        // Every ad of every non-null group with a non-null ads list is kept if AdDisplayPolicy
        // reports it active. For example, groups of 3 and 2 ads with one inactive give 4 banner
        // items. The header is shown whenever data is non-empty and hidden for null or empty data.
        if (data != null && data.size() > 0) {
            List filterList = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i) != null && data.get(i).ads != null) {
                    for (int j = 0; j < data.get(i).ads.size(); j++) {
                        CommonAd ad = data.get(i).ads.get(j);
                        if (AdDisplayPolicy.isAdActive(ad)) {
                            filterList.add(ad);
                        }
                    }
                }
            }
            bannerView.setItems(filterList);
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.GONE);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // portalDao is set in onCreateView, which runs before the initLoader call in
        // onActivityCreated.
        return portalDao.getCursorLoader();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw loader callback casts its data to Cursor and forwards it.
        onAppCursorLoaded(loader, (Cursor) data);
    }

    public void onAppCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters both presenters and the bus receiver that onCreateView registered.
        appCategoryPresenter.unregister(this);
        adPresenter.unregister(this);
        BusProvider.unregister(dredgeReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the banner when the fragment detaches; the null check covers a fragment whose
        // views were never created.
        if (bannerView != null) {
            bannerView.onDestroy();
        }
    }

    /**
     * Bus subscriber object whose handlers reach the outer fragment's presenter directly.
     */
    public class DredgeEventReceiver {
        @Subscribe
        public void onAppDredge(PortalHolder holder) {
            // Holder types 2 and 3 both reload recommendations, which in turn reload categories;
            // other types are ignored.
            switch (holder.getType()) {
                case 2:
                    if (appCategoryPresenter != null) {
                        appCategoryPresenter.loadRecommendApps();
                    }
                    break;
                case 3:
                    if (appCategoryPresenter != null) {
                        appCategoryPresenter.loadRecommendApps();
                    }
                    break;
                default:

                    break;
            }
        }

        @Subscribe
        public void onDredgeAppChange(AppIdHolder holder) {
            // Any app id change reloads recommendations and, through onRecommendLoaded,
            // categories.
            appCategoryPresenter.loadRecommendApps();
        }
    }
}
