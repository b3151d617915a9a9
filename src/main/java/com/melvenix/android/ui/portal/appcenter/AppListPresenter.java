/*
 * Fetches two app lists over the network and sends each result to the view type that expects it.
 * loadCategoryApps and loadRecommendApps each start an async request. Its callback raises a
 * success event with the list as args[0], or a fail event with no args. onDispatch sends category
 * events only to CategoryAppView and recommend events only to RecommendAppView, so one view can
 * implement either interface or both. buildAppUrl is a static helper that turns a PortalModel into
 * an order URL with the app's details as query parameters.
 */
package com.melvenix.android.ui.portal.appcenter;

import android.os.Message;

import com.melvenix.android.ui.wrapper.category.AppCategoryEntity;
import com.melvenix.android.ui.appcenter.WeakPresenter;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.PortalModel;
import com.galvonex.lightapp.AppListWithCategoryRequest;
import com.galvonex.lightapp.RecommendAppListRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;

import java.util.List;

import okhttp3.HttpUrl;

public class AppListPresenter extends WeakPresenter<AppListPresenter.AppListView, AppListPresenter.AppListEvent> {

    public static enum AppListEvent {
        GET_APP_LIST_WITH_CATEGORY_SUCCESS,
        GET_APP_LIST_WITH_CATEGORY_FAIL,
        GET_APP_LIST_RECOMMEND_SUCCESS,
        GET_APP_LIST_RECOMMEND_FAIL;

    }

    public interface AppListView {

    }


    public interface CategoryAppView extends AppListView {

        void onCategoryLoaded(List<AppCategoryEntity> categories);

        void onCategoryFail();

        void onCategoryError();

        void onCategoryEmpty();
    }

    public interface RecommendAppView extends AppListView {

        void onRecommendLoaded(List<PortalModel> models);

        void onRecommendFail();
    }

    @Override
    protected void handleUiMessage(Message msg) {

    }

    public void loadCategoryApps() {
        RequestManager.getInstance().executeAsync(new AppListWithCategoryRequest(new NetworkResponse2.RequestCallback<List<AppCategoryEntity>>() {
            @Override
            protected void onError(NetworkException exception) {
                notifyListeners(AppListEvent.GET_APP_LIST_WITH_CATEGORY_FAIL);
            }

            @Override
            protected void onSuccess(List<AppCategoryEntity> appCategories) {
                // args[0] carries the list and onDispatch casts it back unchecked, so the list
                // must stay the first element.
                notifyListeners(AppListEvent.GET_APP_LIST_WITH_CATEGORY_SUCCESS, new Object[]{appCategories});
            }
        }));
    }


    public void loadRecommendApps() {
        RequestManager.getInstance().executeAsync(new RecommendAppListRequest(new NetworkResponse2.RequestCallback<List<PortalModel>>() {
            @Override
            protected void onError(NetworkException exception) {
                notifyListeners(AppListEvent.GET_APP_LIST_RECOMMEND_FAIL);
            }

            @Override
            protected void onSuccess(List<PortalModel> PortalModels) {
                notifyListeners(AppListEvent.GET_APP_LIST_RECOMMEND_SUCCESS, new Object[]{PortalModels});
            }
        }));
    }

    @Override
    protected void onDispatch(AppListView view, AppListEvent event, Object... args) {
        // A view that implements neither sub-interface ignores every event, because each case
        // checks the view's type before calling it.
        switch (event) {
            case GET_APP_LIST_WITH_CATEGORY_SUCCESS:
                if (view instanceof CategoryAppView) {
                    ((CategoryAppView) view).onCategoryLoaded((List<AppCategoryEntity>) args[0]);
                }
                break;
            case GET_APP_LIST_WITH_CATEGORY_FAIL:
                if (view instanceof CategoryAppView) {
                    ((CategoryAppView) view).onCategoryFail();
                }

                break;
            case GET_APP_LIST_RECOMMEND_SUCCESS:
                if (view instanceof RecommendAppView) {
                    ((RecommendAppView) view).onRecommendLoaded((List<PortalModel>) args[0]);
                }
                break;
            case GET_APP_LIST_RECOMMEND_FAIL:
                if (view instanceof RecommendAppView) {
                    ((RecommendAppView) view).onRecommendFail();
                }

                break;
        }
    }

    /**
     * orderUrl must normalize to a URL that HttpUrl.parse accepts. For any other string parse
     * returns null, and newBuilder then throws a NullPointerException.
     */
    public static String buildAppUrl(PortalModel portalModel) {
        HttpUrl.Builder builder = HttpUrl.parse(UrlHelper.normalizeUrl(portalModel.orderUrl)).newBuilder();
        builder.addQueryParameter("domainName", portalModel.domainName);
        builder.addQueryParameter("appId", portalModel.getAppId());
        builder.addQueryParameter("appName", portalModel.getAppName());
        builder.addQueryParameter("appLogo", portalModel.getAppLogo());
        // isTrial is the string "true" when orderState is 3 or 5 and "false" otherwise. For
        // example, orderState 5 gives isTrial=true and orderState 1 gives isTrial=false.
        builder.addQueryParameter("isTrial", (portalModel.orderState == 3 || portalModel.orderState == 5) + "");
        builder.addQueryParameter("appType", portalModel.getAppType() + "");
        // addQueryParameter percent-encodes each value, so an appName of "My App" comes out as
        // appName=My%20App.
        return builder.build().toString();

    }


}
