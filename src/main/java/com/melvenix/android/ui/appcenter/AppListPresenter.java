/*
 * Loads the enterprise app list, removes an app and saves a new app order, each through one
 * asynchronous request. The full list is fetched with the networksdk RequestManager and then
 * passed through a second step on the app's own RequestManager. That step's run marks apps already
 * held in the local PortalModelDao, and success or fail then reports the outcome. Remove and sort
 * post through NetRequestHelper and echo the caller's own objects back on success.
 */
package com.melvenix.android.ui.appcenter;

import android.os.Message;

import com.hqy.yzj.R;
import com.melvenix.android.dao.PortalModelDao;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.dornemex.openaccess.request.RemoveAppRequest;
import com.dornemex.openaccess.request.CustAppOrderRequest;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse2;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.lightapp.AllAppListRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;

import java.util.List;

/**
 * Presenter for the app list screen: each request result is turned into an AppListEvent and routed
 * to the registered views through onDispatch.
 */
public class AppListPresenter extends WeakPresenter<AppListPresenter.AppListView, AppListPresenter.AppListEvent> {

    public interface AppListView{
        void onAllAppsLoaded(List<PortalModel> empAppList);
        void onLoadAllAppsError(String errorMsg);
        void onAppRemoved(PortalModel portalModel);
        void onRemoveAppError(String errorMsg);
        void onAppsSorted(List<PortalModel> empAppList);
        void onSortAppsError(String errorMsg);
        void onRecommendAppListLoaded(List<PortalModel> recommendAppList);
        void onRecommendAppListError(String errorMsg);
    }

    /**
     * Each event carries at most one argument, and onDispatch casts args[0] to the type its
     * view method expects, so a new notifyListeners call must pass exactly that type.
     */
    public enum AppListEvent{
        TYPE_LOAD_ALL_ENTERPRISE_APP_SUCCESS,
        TYPE_LOAD_ALL_ENTERPRISE_APP_ERROR,
        TYPE_REMOVE_APP_SUCCESS,
        TYPE_REMOVE_APP_ERROR,
        TYPE_SORT_APPS_SUCCESS,
        TYPE_SORT_APPS_ERROR,
        TYPE_LOAD_RECOMMEND_APP_LIST_SUCCESS,
        TYPE_LOAD_RECOMMEND_APP_LIST_ERROR
    }

    /**
     * This works in two stages. The network callback receives the list, then
     * RequestManager.request, given a null request object, runs the lookups in run() and reports
     * through success or fail.
     */
    public void loadAllEnterpriseApps(){
        com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(new AllAppListRequest(new NetworkResponse2.RequestCallback<List<PortalModel>>() {
            @Override
            protected void onSuccess(final List<PortalModel> empAppList) {
                RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
                    // One DAO is created per callback instance and reused for every lookup in the
                    // loop.
                    PortalModelDao portalModelDao = new PortalModelDao("");
                    @Override
                    public void run(Object request) throws AbsException {
                        // 判断应用是否已被添加
                        if (empAppList != null && !empAppList.isEmpty()) {
                            for (PortalModel entity : empAppList) {
                                // findByAppId is called once per entry, so the number of lookups
                                // equals the list length.
                                PortalModel portal = portalModelDao.findByAppId(entity.getAppId());
                                if (portal != null) {
                                    entity.reqStatus = 2;
                                }
                            }
                        }

                    }

                    @Override
                    public void success(Object request) {
                        // A null list becomes an error carrying the app_center_3 resource string.
                        // An empty but non-null list is reported as a success with no entries.
                        if (empAppList != null){
                            notifyListeners(AppListEvent.TYPE_LOAD_ALL_ENTERPRISE_APP_SUCCESS, empAppList);
                        }else{
                            notifyListeners(AppListEvent.TYPE_LOAD_ALL_ENTERPRISE_APP_ERROR, CursorUtils.getResString(R.string.app_center_3));
                        }
                    }

                    @Override
                    public void fail(Object request, AbsException error) {
                        // Fails when run throws an AbsException, for example from a database
                        // lookup; error.getErrorMessage() becomes the message shown to the view.
                        notifyListeners(AppListEvent.TYPE_LOAD_ALL_ENTERPRISE_APP_ERROR, error.getErrorMessage());
                    }
                });
            }


            @Override
            protected void onError(NetworkException e) {
                // Network failures use the exception's own message as the error text.
                notifyListeners(AppListEvent.TYPE_LOAD_ALL_ENTERPRISE_APP_ERROR, e.getErrorMessage());
            }
        }));
    }

    /**
     * Only appId goes to the server. portalModel is kept in the callback and handed back to the
     * view unchanged on success.
     */
    public void removeApp(String appId, final PortalModel portalModel){
        RemoveAppRequest requestData = new RemoveAppRequest();
        requestData.appId = appId;
        NetRequestHelper.execute2(requestData, new EmptyResponse2(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handleResponse((BaseResponse) result);
            }

            public void handleResponse(BaseResponse response) {
                if (response.isOk()){
                    notifyListeners(AppListEvent.TYPE_REMOVE_APP_SUCCESS, portalModel);
                }else{
                    // A failed removal reports an empty string rather than the server's error
                    // text.
                    notifyListeners(AppListEvent.TYPE_REMOVE_APP_ERROR, "");
                }
            }
        });
    }

    /**
     * The server receives only the app ids, in list order: apps X, Y and Z become the array
     * [X.getAppId(), Y.getAppId(), Z.getAppId()]. A null list throws at size() before any request
     * is made, and an empty list sends an empty array.
     */
    public void sortApps(final List<PortalModel> empAppList){
        CustAppOrderRequest requestData = new CustAppOrderRequest();
        String[] appIdDatas = new String[empAppList.size()];
        for(int i = 0; i< empAppList.size(); i++){
            PortalModel portal = empAppList.get(i);
            appIdDatas[i] = portal.getAppId();
        }
        requestData.apps = appIdDatas;
        NetRequestHelper.execute2(requestData,new EmptyResponse2(),new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handleResponse((BaseResponse) result);
            }

            public void handleResponse(BaseResponse response) {
                if (response.isOk()) {
                    // Success returns the same list object the caller passed in, not a copy.
                    notifyListeners(AppListEvent.TYPE_SORT_APPS_SUCCESS, empAppList);
                }else{
                    notifyListeners(AppListEvent.TYPE_SORT_APPS_ERROR, response.getError());
                }
            }
        });
    }

    /**
     * Casting to List<PortalModel> only checks that the argument is a List. A wrong element type
     * fails later, where the view reads the entries.
     */
    @Override
    protected void onDispatch(AppListView view, AppListEvent event, Object... args) {
        switch (event){
            case TYPE_LOAD_ALL_ENTERPRISE_APP_SUCCESS:
                view.onAllAppsLoaded((List<PortalModel>) args[0]);
                break;
            case TYPE_LOAD_ALL_ENTERPRISE_APP_ERROR:
                view.onLoadAllAppsError((String) args[0]);
                break;
            case TYPE_REMOVE_APP_SUCCESS:
                view.onAppRemoved((PortalModel) args[0]);
                break;
            case TYPE_REMOVE_APP_ERROR:
                view.onRemoveAppError((String) args[0]);
                break;
            case TYPE_SORT_APPS_SUCCESS:
                view.onAppsSorted((List<PortalModel>) args[0]);
                break;
            case TYPE_SORT_APPS_ERROR:
                view.onSortAppsError((String) args[0]);
                break;
            case TYPE_LOAD_RECOMMEND_APP_LIST_SUCCESS:
                view.onRecommendAppListLoaded((List<PortalModel>) args[0]);
                break;
            case TYPE_LOAD_RECOMMEND_APP_LIST_ERROR:
                view.onRecommendAppListError((String) args[0]);
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {

    }
}
