/*
 * Loads the user's personal app list from the server, keeps a local copy in an AppCenterDataHelper
 * store, and can ask an admin to open an app. loadAllApps fetches the list, rewrites the store on
 * the UI handler, and raises GET_MORE_APP_SUCCESS or GET_MORE_APP_FAIL with the page. loadMoreApps
 * reads the stored copy back through RequestManager and raises LOAD_MORE_APP_SUCCESS or
 * LOAD_MORE_APP_FAIL. notifyAdmin raises NOTIFY_ADMIN_SUCCESS or NOTIFY_ADMIN_FAIL. Within this
 * class only loadAllApps writes the store, so loadMoreApps returns what the last successful
 * loadAllApps saved.
 */
package com.melvenix.android.ui.portal.appcenter;

import android.os.Message;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.AppCenterDataHelper;
import com.melvenix.android.dao.PortalModelDao;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.appcenter.WeakPresenter;
import com.dornemex.eas.eclite.message.openserver.lightapp.PersonalMoreAppListRequest;
import com.dornemex.eas.eclite.message.openserver.lightapp.PersonalMoreAppListResponse;
import com.dornemex.eas.eclite.message.openserver.lightapp.ToAdminOpenAppRequest;
import com.dornemex.eas.eclite.message.openserver.lightapp.ToAdminOpenAppResponse;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class AppManagePresenter extends WeakPresenter<AppManagePresenter.AppView, AppManagePresenter.AppManageEvent> {


    /**
     * loadAllApps writes this store and loadMoreApps reads it. Both go through this single
     * instance, which is created once per presenter.
     */
    private AppCenterDataHelper appCache = new AppCenterDataHelper(MelvenixApplication.getContext(), "app_tag_personal_app_list");


    public enum AppManageEvent {
        GET_MORE_APP_SUCCESS, GET_MORE_APP_FAIL,
        LOAD_MORE_APP_SUCCESS,LOAD_MORE_APP_FAIL,
        GET_MORE_APP_ALL_SUCCESS, GET_MORE_APP_ALL_FAIL,
        NOTIFY_ADMIN_SUCCESS, NOTIFY_ADMIN_FAIL
    }

    public interface AppView {

    }

    public interface MoreAppView extends AppView {

        void onMoreAppsLoaded(int page, List<PortalModel> list);

        void onMoreAppsFail(int page);

        void onLoadMoreLoaded(int page, List<PortalModel> list);

        void onLoadMoreFail(int page);
    }

    public interface AllAppView extends AppView {

        void onAllAppsLoaded(int page, List<PortalModel> list);

        void onAllAppsFail(int page);
    }

    public interface AdminNotifyView extends AppView {

        void onNotifySuccess();

        void onNotifyFail();
    }

    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void onDispatch(AppView view, AppManageEvent event, Object... args) {
        // Every event except the two NOTIFY_ADMIN ones expects args[0] to be the page as an
        // Integer, and the success events also expect args[1] to be the list. The casts are
        // unchecked, so the arrays built in the load methods must keep that order.
        switch (event) {
            case GET_MORE_APP_SUCCESS:
                if (view instanceof MoreAppView) {
                    ((MoreAppView) view).onMoreAppsLoaded((Integer) args[0], (List<PortalModel>) args[1]);
                }
                break;
            case GET_MORE_APP_FAIL:
                if (view instanceof MoreAppView) {
                    ((MoreAppView) view).onMoreAppsFail((Integer) args[0]);
                }
                break;

            case LOAD_MORE_APP_SUCCESS:
                if(view instanceof  MoreAppView){
                    ((MoreAppView) view).onLoadMoreLoaded((Integer) args[0], (List<PortalModel>) args[1]);
                }

                break;
            case LOAD_MORE_APP_FAIL:
                if(view instanceof MoreAppView){
                    ((MoreAppView) view).onLoadMoreFail((Integer) args[0]);
                }

                break;
            case GET_MORE_APP_ALL_SUCCESS:
                if(view instanceof AllAppView){
                    ((AllAppView) view).onAllAppsLoaded( (Integer) args[0],  (List<PortalModel>) args[1]);
                }

                break;
            case GET_MORE_APP_ALL_FAIL:
                if(view instanceof AllAppView){
                    ((AllAppView) view).onAllAppsFail((Integer) args[0]);
                }

                break;
            case NOTIFY_ADMIN_SUCCESS:
                if(view instanceof AdminNotifyView){
                    ((AdminNotifyView) view).onNotifySuccess();
                }

                break;

            case NOTIFY_ADMIN_FAIL:
                if(view instanceof AdminNotifyView){
                    ((AdminNotifyView) view).onNotifyFail() ;
                }

                break;
        }
    }


    /**
     * page is never put into the request. It is only echoed back in the event so the view knows
     * which page the result belongs to.
     */
    public void loadAllApps(final int page){
        PersonalMoreAppListRequest requst = new PersonalMoreAppListRequest();
        NetRequestHelper.execute2(requst, new PersonalMoreAppListResponse(), new ResultCallback<BaseResponse>() {
            @Override
            public void onResult(BaseResponse response) {
                if(response.isOk()){
                    final PersonalMoreAppListResponse appListResponse = (PersonalMoreAppListResponse) response;
                    // The store rewrite is posted to mUiHandler instead of running here, so it may
                    // finish after the listeners below are told. Calling deleteAll before
                    // bulkInsert leaves the store holding exactly the latest list.
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            appCache.deleteAll();
                            appCache.bulkInsert(appListResponse.appList);
                        }
                    });

                    // The copy holds the same PortalModel objects as appListResponse.appList. The
                    // reqStatus set below therefore lands on the very objects the posted runnable
                    // inserts.
                    List<PortalModel> list = new ArrayList<>();
                    list.addAll(appListResponse.appList);
                    //本地已有的应用标记请求状态
                    ArrayList<String> ids = new PortalModelDao("").findAllIds();
                    // findAllIds runs once before the loop, and a null result marks nothing.
                    // ids.contains scans the id list once for each app.
                    for (PortalModel pm: list) {
                        if(ids != null){
                            if (ids.contains(pm.getAppId())) {
                                pm.reqStatus = 2;
                            }
                        }
                    }
                    notifyListeners(AppManageEvent.GET_MORE_APP_SUCCESS, new Object[]{page, list});

                }else {
                    // A response that is not ok sends only the page, with no list.
                    notifyListeners(AppManageEvent.GET_MORE_APP_FAIL, new Object[]{page});
                }
            }
        });
    }


    /**
     * The page passes through RequestManager into run, success and fail, but queryAll never uses
     * it, so every page returns the whole stored list.
     */
    public void loadMoreApps(final int page) {
        RequestManager.request(page, new RequestManager.RequestCallback<Integer>() {
            // This list belongs to one callback. run fills it from the store and handleSuccess
            // hands the same list to the listeners, so no state is shared between calls.
            List<PortalModel> portalModels = new ArrayList<>();

            @Override
            public void run(Integer param) throws AbsException {
                loadFromCache(param);
            }

            @Override
            public void success(Integer param) {
                handleSuccess(param);
            }

            @Override
            public void fail(Integer param, AbsException e) {
                handleFail(param, e);
            }


            public void loadFromCache(Integer param) throws AbsException {
                List<PortalModel> list = appCache.queryAll();
                portalModels.addAll(list);
            }


            public void handleSuccess(Integer param) {
                notifyListeners(AppManageEvent.LOAD_MORE_APP_SUCCESS,new Object[]{param, portalModels});
            }

            // The AbsException is dropped and only the page reaches the view.
            public void handleFail(Integer param, AbsException e) {
                notifyListeners(AppManageEvent.LOAD_MORE_APP_FAIL, new Object[]{param});
            }

        });
    }

    /**
     * appId goes into the request unchanged. The result events carry no args, so a view waiting on
     * several notifyAdmin calls cannot tell which one finished.
     */
    public void notifyAdmin(String appId){
        ToAdminOpenAppRequest request = new ToAdminOpenAppRequest();
        request.setAppId(appId);
        NetRequestHelper.execute2(request, new ToAdminOpenAppResponse(), new ResultCallback<BaseResponse>() {
            @Override
            public void onResult(BaseResponse response) {
                    if(response.isOk()){
                        notifyListeners(AppManageEvent.NOTIFY_ADMIN_SUCCESS);
                    } else {
                        notifyListeners(AppManageEvent.NOTIFY_ADMIN_FAIL);
                    }
            }
        });
    }

}
