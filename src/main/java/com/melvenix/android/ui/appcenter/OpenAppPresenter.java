/*
 * Runs one asynchronous request per call to load org details, add or open an app for a user, and
 * write or read app authorisation. Most methods send their outcome to notifyListeners as an
 * OpenAppEvent, and onDispatch unpacks the arguments by position for OpenAppView. addAppForUser
 * goes through AccountChecks.applyForApp instead of NetRequestHelper and also shows a toast on
 * error. The two methods that read authorisation send the same request: one reports through events
 * and the other through its own callback.
 */
package com.melvenix.android.ui.appcenter;

import android.app.Activity;
import android.os.Message;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.AppCenterDataHelper;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.openaccess.request.OpenAppRequest;
import com.dornemex.eas.eclite.message.openserver.AppAuthInfoResponse;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse2;
import com.dornemex.eas.eclite.message.openserver.OpenAppAuthRequest;
import com.dornemex.eas.eclite.message.openserver.OpenAppAuthRequest2;
import com.dornemex.eas.eclite.message.openserver.OrgDetailResponse;
import com.dornemex.eas.eclite.message.openserver.OrgListRequest;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.galvonex.account.register.AccountChecks;

import java.util.List;

import org.json.JSONObject;

/**
 * Handles opening apps, setting and reading app authorisation, and loading org details. Results go
 * to OpenAppView through onDispatch, except fetchOpenAppAuth, which reports to the callback
 * given to it.
 */
public class OpenAppPresenter extends WeakPresenter<OpenAppPresenter.OpenAppView, OpenAppPresenter.OpenAppEvent> {
    /**
     * Argument types per event: SET_OPEN_APP_AUTH_SUCCESS carries the openType String,
     * SET_OPEN_APP_AUTH_FAIL an Integer error code unboxed into int, GET_ORG_DETAIL_SUCCESS the
     * org detail list, and GET_OPEN_APP_AUTH_SUCCESS an AuthInfo. The remaining events carry no
     * arguments.
     */
    @Override
    protected void onDispatch(OpenAppView view, OpenAppEvent event, Object... args) {
        switch (event){
            case SET_OPEN_APP_AUTH_SUCCESS:
                view.onSetAuthSuccess((String) args[0]);
                break;
            case SET_OPEN_APP_AUTH_FAIL:
                view.onSetAuthFail((Integer) args[0]);
                break;
            case OPEN_APP_FOR_USER_SUCCESS:
                view.onOpenAppSuccess();
                break;
            case OPEN_APP_FOR_USER_FAIL:
                view.onOpenAppFail();
                break;
            case ADD_APP_FOR_USER_SUCCESS:
                view.onAddAppSuccess();
                break;
            case ADD_APP_FOR_USER_FAIL:
                view.onAddAppFail();
                break;
            case GET_ORG_DETAIL_SUCCESS:
                view.onOrgDetailLoaded((List<OrgDetailResponse.OrgDetail>) args[0]);
                break;
            // The fail cases for org details and for reading authorisation both call onAuthFailed,
            // so the view cannot tell from the call which request failed.
            case GET_ORG_DETAIL_FAIL:
                view.onAuthFailed();
                break;
            case GET_OPEN_APP_AUTH_SUCCESS:
                view.onOpenAppAuthLoaded((AppAuthInfoResponse.AuthInfo) args[0]);
                break;
            case GET_OPEN_APP_AUTH_FAIL:
                view.onAuthFailed();
                break;
            default:
                break;
        }
    }

    public interface OpenAppView {
        void onSetAuthSuccess(String openType);
        void onSetAuthFail(int errorCode);
        void onOpenAppSuccess();
        void onOpenAppFail();
        void onAddAppSuccess();
        void onAddAppFail();
        void onOrgDetailLoaded(List<OrgDetailResponse.OrgDetail> orgDetailList);
        void onAuthFailed();
        void onOpenAppAuthLoaded(AppAuthInfoResponse.AuthInfo authInfo);

        /**
         * The default body does nothing, so existing OpenAppView implementations compile without
         * overriding it.
         */
        default void onOpenAppError(String error) {
        }
    }

    public enum OpenAppEvent{
        SET_OPEN_APP_AUTH_SUCCESS,
        SET_OPEN_APP_AUTH_FAIL,
        GET_OPEN_APP_AUTH_SUCCESS,
        GET_OPEN_APP_AUTH_FAIL,
        OPEN_APP_FOR_USER_SUCCESS,
        OPEN_APP_FOR_USER_FAIL,
        ADD_APP_FOR_USER_SUCCESS,
        ADD_APP_FOR_USER_FAIL,
        GET_ORG_DETAIL_SUCCESS,
        GET_ORG_DETAIL_FAIL,
    }

    /**
     * Sends idList as given, through execute4 with the activity, and reports getOrderDetails from
     * the response on success.
     */
    public void fetchOrgDetail(Activity activity, List<String> idList) {
        OrgListRequest orgListRequest = new OrgListRequest();
        orgListRequest.setOrgIds(idList);
        NetRequestHelper.execute4(activity, orgListRequest, new OrgDetailResponse(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handleResponse((BaseResponse) result);
            }

            public void handleResponse(BaseResponse result) {
                if (result.isOk()){
                    OrgDetailResponse orgDetailResponse = (OrgDetailResponse) result;
                    notifyListeners(OpenAppEvent.GET_ORG_DETAIL_SUCCESS, orgDetailResponse.getOrgDetails());
                }else{
                    notifyListeners(OpenAppEvent.GET_ORG_DETAIL_FAIL);
                }
            }
        });
    }

    public void addAppForUser(PortalModel portal, String currentGroupId) {
        // The portal passed in is changed in place before the apply call, so the caller's object
        // keeps deleted set to true whatever the outcome.
        portal.setDeleted(true);
        AppCenterDataHelper notLightAppPortalModelDao = null;
        // With a null currentGroupId, no AppCenterDataHelper is built and applyForApp receives
        // null in its place.
        if (currentGroupId != null) {
            notLightAppPortalModelDao = new AppCenterDataHelper(
                    MelvenixApplication.getContext(), currentGroupId);
        }
        // The instance returned here is discarded, because applyForApp is called statically.
        AccountChecks.getInstance();
        AccountChecks.applyForApp(MelvenixApplication.getContext(), portal,
                notLightAppPortalModelDao, new AccountChecks.AppApplyCallback() {
                    @Override
                    public void onError(String msg) {
                        // Errors only show a toast. No event is sent, so views are not told of
                        // this failure through onDispatch.
                        ToastUtils.showShortToast(MelvenixApplication.getContext(), msg);
                    }

                    @Override
                    public void onAppReady(SendMessageItem item) {

                    }

                    @Override
                    public void onApplied(boolean isAccept) {
                        // isAccept picks between the two add events, and neither event carries
                        // arguments.
                        if (isAccept){
                            notifyListeners(OpenAppEvent.ADD_APP_FOR_USER_SUCCESS);
                        }else{
                            notifyListeners(OpenAppEvent.ADD_APP_FOR_USER_FAIL);
                        }
                    }
                });
    }

    /**
     * onFail receives both the numeric error code and the error text from the response.
     */
    public interface OpenAppAuthCallback{
        void onSuccess(AppAuthInfoResponse.AuthInfo authInfo);
        void onFail(int errorCode, String error);
    }

    /**
     * Sends the same request as getOpenAppAuth, but the result goes only to the given callback and
     * never to registered views.
     */
    public void fetchOpenAppAuth(String appId, final OpenAppAuthCallback callback) {
        OpenAppAuthRequest request = new OpenAppAuthRequest();
        request.setAppId(appId);
        final AppAuthInfoResponse response = new AppAuthInfoResponse();
        NetRequestHelper.execute2(request, response, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handleResponse((BaseResponse) result);
            }

            public void handleResponse(BaseResponse result) {
                if (callback!= null){
                    if (result.isOk()) {
                        // The auth info is read from the response object created above, not from
                        // result, which relies on execute2 filling that same instance.
                        callback.onSuccess(response.getAuthInfo());
                    } else {
                        callback.onFail(result.getErrorCode(), result.getError());
                    }
                }
            }
        });
    }

    /**
     * All eight arguments are copied into OpenAppAuthRequest2 unchanged. The response is an
     * anonymous BaseResponse whose decodeBody reads nothing, so only isOk() and the error code are
     * used.
     */
    public void setOpenAppAuth(final String openType,
                               String eid,
                               String appId,
                               String orgIds,
                               String personIds,
                               String roleIds,
                               int state,
                               int auto){
        OpenAppAuthRequest2 openAppAuthRequest = new OpenAppAuthRequest2();
        openAppAuthRequest.setOpenType(openType);
        openAppAuthRequest.setEId(eid);
        openAppAuthRequest.setAppId(appId);
        openAppAuthRequest.setOrgIds(orgIds);
        openAppAuthRequest.setPersonIds(personIds);
        openAppAuthRequest.setRoleIds(roleIds);
        openAppAuthRequest.setState(state);
        openAppAuthRequest.setAuto(auto);
        NetRequestHelper.execute2(openAppAuthRequest, new BaseResponse() {
            @Override
            protected void decodeBody(JSONObject bodyJson) throws Exception {

            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handleResponse((BaseResponse) result);
            }

            public void handleResponse(BaseResponse result) {
                if (result.isOk()){
                    // openType is echoed from the caller rather than read from the server.
                    notifyListeners(OpenAppEvent.SET_OPEN_APP_AUTH_SUCCESS, openType);
                }else{
                    // onDispatch casts this value to Integer, so getErrorCode() must yield an int
                    // or an Integer.
                    notifyListeners(OpenAppEvent.SET_OPEN_APP_AUTH_FAIL, result.getErrorCode());
                }
            }
        });
    }

    /**
     * Sends only appId, with an EmptyResponse2, so the two events carry no data beyond success or
     * failure.
     */
    public void openAppForUser(Activity activity, String appId) {
        OpenAppRequest request = new OpenAppRequest();
        request.appId = appId;
        NetRequestHelper.execute4(activity, request, new EmptyResponse2(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handleResponse((BaseResponse) result);
            }

            public void handleResponse(BaseResponse result) {
                if (result.isOk()) {
                    notifyListeners(OpenAppEvent.OPEN_APP_FOR_USER_SUCCESS);
                } else {
                    notifyListeners(OpenAppEvent.OPEN_APP_FOR_USER_FAIL);
                }
            }
        });
    }

    /**
     * Works like fetchOpenAppAuth but reports through events. Success carries getAuthInfo() from
     * the response created above, and failure carries no error code or text.
     */
    public void getOpenAppAuth(String appId) {
        OpenAppAuthRequest request = new OpenAppAuthRequest();
        request.setAppId(appId);
        final AppAuthInfoResponse response = new AppAuthInfoResponse();
        NetRequestHelper.execute2(request, response, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handleResponse((BaseResponse) result);
            }

            public void handleResponse(BaseResponse result) {
                if (result.isOk()) {
                    notifyListeners(OpenAppEvent.GET_OPEN_APP_AUTH_SUCCESS, response.getAuthInfo());
                }else{
                    notifyListeners(OpenAppEvent.GET_OPEN_APP_AUTH_FAIL);
                }
            }
        });
    }

    @Override
    protected void handleUiMessage(Message msg) {

    }
}
