/*
 * Loads app center app lists and search results into a local AppCenterDataHelper cache, and drives
 * the attached view's loading state. loadCategory and search each cancel their previous task and
 * start a RequestManager task. The task's run hook does a blocking network sync through one of the
 * sync methods and keeps the returned total in the callback. The success hook then reports that
 * total and, for categories, the first cached ad list. Category and search tasks keep separate
 * request ids, and onDestroy cancels both. attachView must be called before any load, because
 * every path calls the view without a null check.
 */
package com.melvenix.android.ui.fragment;

import android.text.TextUtils;
import android.view.View;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.AppCenterDataHelper;
import com.melvenix.android.dao.CommonAdCache;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.AppCategory;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.util.AdCache;
import com.dornemex.eas.eclite.model.CommonAdList;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.lightapp.AllAppListRequest;
import com.galvonex.lightapp.AppListByTagRequest;
import com.galvonex.lightapp.LightSearchRequest;
import com.galvonex.lightapp.RecommendAppListRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

import java.util.List;

public class AppCenterPresenterImpl implements AppCenterContract.AppCenterPresenter {

    private AppCenterContract.AppCenterView view;
    /**
     * Ids of the latest category and search tasks; each is cancelled before it is replaced, and
     * again in onDestroy.
     */
    private int categoryRequestId;
    private int searchRequestId;
    /**
     * Only the value 0 lets the first page of a category query the cached "appcenter" ads;
     * setShowType changes it.
     */
    private int showType = 0;

    /**
     * Fetches the recommended list with a blocking call and returns its size, or 0 on failure.
     * Position 1 wipes the cache before inserting, so the first page replaces the stored rows
     * while later positions append. A failed response leaves the cache untouched.
     */
    private int syncRecommendApps(int position, AppCenterDataHelper helper) {
        RecommendAppListRequest request = new RecommendAppListRequest(null);
        NetworkResponse2 response = com.galvonex.networksdk.transport.RequestManager.getInstance().executeSync(request);
        int total = 0;
        if (response.isSuccess()) {
            List apps = (List) response.getResult();
            if (helper != null && position == 1) {
                helper.deleteAll();
            }
            if (apps != null && !apps.isEmpty() && helper != null) {
                helper.bulkInsert(apps);
            }
            // The total is the size of this response, so 12 returned apps give 12.
            total = apps != null ? apps.size() : 0;
        }
        return total;
    }

    /**
     * Same flow as syncRecommendApps, but the request carries categoryId and position. The total
     * comes from the server's getTotal rather than the page size, so a page of 20 out of 135
     * returns 135.
     */
    private int syncCategoryApps(AppCategory category, int position, AppCenterDataHelper helper) {
        int total = 0;
        AppListByTagRequest request = new AppListByTagRequest(category.categoryId, position, null);
        NetworkResponse2 response = com.galvonex.networksdk.transport.RequestManager.getInstance().executeSync(request);
        if (response.isSuccess()) {
            if (helper != null && position == 1) {
                helper.deleteAll();
            }

            AppListByTagRequest.AppListByTagResult result = (AppListByTagRequest.AppListByTagResult) response.getResult();
            if (result.getApps() != null && !result.getApps().isEmpty() && helper != null) {
                helper.bulkInsert(result.getApps());
            }
            total = result.getTotal();
        }
        return total;
    }

    /**
     * An empty query returns 0 without a request. Otherwise the trimmed query is sent with the
     * current user's open_eid and login account.
     */
    private int syncSearchApps(String query, AppCenterDataHelper helper) {
        if (TextUtils.isEmpty(query)) {
            return 0;
        }

        LightSearchRequest request = new LightSearchRequest(null);
        request.setParams(CurrentUser.get().open_eid, UserPrefs.getLoginAccount(), query.trim());
        int total = 0;
        NetworkResponse2 response = com.galvonex.networksdk.transport.RequestManager.getInstance().executeSync(request);
        if (response.isSuccess()) {
            LightSearchRequest.LightSearchResult result = (LightSearchRequest.LightSearchResult) response.getResult();
            // The cache is replaced only when apps come back; an empty result keeps the stored
            // rows and returns 0.
            if (result.getApps() != null && !result.getApps().isEmpty()) {
                if (helper != null) {
                    helper.deleteAll();
                    helper.bulkInsert(result.getApps());
                }
                total = result.getApps().size();
            }
        }
        return total;
    }

    /**
     * Same shape as syncRecommendApps but uses AllAppListRequest; the total is again the size of
     * the returned list.
     */
    private int syncOpenedApps(int position, AppCenterDataHelper helper) {
        AllAppListRequest request = new AllAppListRequest(null);
        NetworkResponse2 response = com.galvonex.networksdk.transport.RequestManager.getInstance().executeSync(request);
        int total = 0;
        if (response.isSuccess()) {
            List apps = (List) response.getResult();
            if (helper != null && position == 1) {
                helper.deleteAll();
            }
            if (apps != null && !apps.isEmpty() && helper != null) {
                helper.bulkInsert(apps);
            }
            total = apps != null ? apps.size() : 0;
        }
        return total;
    }

    /**
     * The callback owns a helper bound to key, plus the total and ad lists that loadData writes
     * and onLoaded reads. run, success and fail only cast their argument and forward it.
     */
    private void fetchCategory(AppCategory category, final int position, final String key) {
        view.setLoadState(LoadMoreView.LoadState.Loading);
        categoryRequestId = RequestManager.request(category, new RequestManager.RequestCallback() {
            List<CommonAdList> commonAdLists;
            AppCenterDataHelper helper = new AppCenterDataHelper(MelvenixApplication.getContext(), key);
            int total = 0;

            public void onLoadFailed(AppCategory category, AbsException e) {
                view.setLoadState(LoadMoreView.LoadState.TheEnd);
            }

            public void onLoaded(AppCategory category) {
                // The total is reported before any ad check, so it reaches the view even when
                // there are no ads. Every path ends in TheEnd.
                view.setTotalCount(total);
                if (commonAdLists == null || commonAdLists.isEmpty()) {
                    view.setLoadState(LoadMoreView.LoadState.TheEnd);
                    return;
                }

                // Only the first ad list is shown; any further lists are ignored.
                CommonAdList commonAdList = commonAdLists.get(0);
                if (commonAdList == null || commonAdList.ads == null) {
                    view.setLoadState(LoadMoreView.LoadState.TheEnd);
                    return;
                }
                view.showAds(commonAdList.ads);
                view.setLoadState(LoadMoreView.LoadState.TheEnd);
            }

            public void loadData(AppCategory category) throws AbsException {
                // Branches on the helper's category string: "app_recommend" and "app_opened" use
                // their own requests, and any other value uses the tag request with
                // category.categoryId.
                if ("app_recommend".equals(helper.getCategory())) {
                    total = syncRecommendApps(position, helper);
                } else if ("app_opened".equals(helper.getCategory())) {
                    total = syncOpenedApps(position, helper);
                } else {
                    total = syncCategoryApps(category, position, helper);
                }
                // Ads are queried only for showType 0 on the first page. A thrown exception is
                // printed and swallowed, which leaves commonAdLists null, so onLoaded just ends
                // loading.
                if (showType == 0) {
                    if (position == 1) {
                        try {
                            commonAdLists = CommonAdCache.getInstance().queryAds("appcenter", true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void fail(Object category, AbsException e) {
                onLoadFailed((AppCategory) category, e);
            }

            @Override
            public void run(Object category) throws AbsException {
                loadData((AppCategory) category);
            }

            @Override
            public void success(Object category) {
                onLoaded((AppCategory) category);
            }
        });
    }

    /**
     * An empty query returns before cancelling, so a search already running keeps going.
     */
    public void search(String query, final String key) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        RequestManager.getInstance().getExecutor().cancelTask(searchRequestId, true);
        view.setLoadState(LoadMoreView.LoadState.Loading);
        searchRequestId = RequestManager.request(query, new RequestManager.RequestCallback() {
            int total = 0;
            AppCenterDataHelper helper = new AppCenterDataHelper(MelvenixApplication.getContext(), key);

            public void onFailure(String query, AbsException e) {
                view.setLoadState(LoadMoreView.LoadState.TheEnd);
                // The footer is hidden when results exist. When total is still 0, as after a
                // failure or an empty search, it is made visible.
                view.setFooterVisibility(total > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void fail(Object query, AbsException e) {
                onFailure((String) query, e);
            }

            public void onLoaded(String query) {
                view.setLoadState(LoadMoreView.LoadState.TheEnd);
                view.setFooterVisibility(total > 0 ? View.GONE : View.VISIBLE);
            }

            public void loadSearchResults(String query) throws AbsException {
                if (helper != null) {
                    // Clears the helper's category before syncing, so search rows are stored
                    // without a category.
                    helper.clearCategory();
                }
                total = syncSearchApps(query, helper);
            }

            @Override
            public void run(Object query) throws AbsException {
                loadSearchResults((String) query);
            }

            @Override
            public void success(Object query) {
                onLoaded((String) query);
            }
        });

    }

    /**
     * page is used as the position, so page 1 resets the cache. AdCache.fetchAllAds runs right
     * after the task starts and does not wait for it.
     */
    public void loadCategory(AppCategory category, int page, String cacheKey) {
        RequestManager.getInstance().getExecutor().cancelTask(categoryRequestId, true);
        fetchCategory(category, page, cacheKey);
        AdCache.fetchAllAds("appcenter");
    }

    public void attachView(AppCenterContract.AppCenterView view) {
        this.view = view;
    }

    public void setShowType(int type) {
        this.showType = type;
    }

    public void onDestroy() {
        RequestManager.getInstance().getExecutor().cancelTask(categoryRequestId, true);
        RequestManager.getInstance().getExecutor().cancelTask(searchRequestId, true);
    }

    @Override
    public void start() {

    }

}
