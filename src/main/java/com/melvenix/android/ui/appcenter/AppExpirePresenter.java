/*
 * Checks whether a paid app has expired, fetches a last-day value, posts an expiry note and loads
 * app detail, with one asynchronous request per call. Each result is passed to notifyListeners as
 * an AppExpireEvent plus positional arguments, and onDispatch unpacks those same arguments for the
 * view interface that owns the event. Three view interfaces share one presenter, so onDispatch
 * tests each view with instanceof and skips views that do not implement the interface for that
 * event. getAppDetail also writes a fetched PortalModel to local storage before reporting it.
 */
package com.melvenix.android.ui.appcenter;

import android.os.Message;

import com.melvenix.android.dao.PortalModelDao;
import com.dornemex.eas.eclite.message.openserver.ExpireByFeeAppRequest;
import com.dornemex.eas.eclite.message.openserver.ExpireInfoResponse;
import com.dornemex.eas.eclite.message.openserver.GetLastDayReq;
import com.dornemex.eas.eclite.message.openserver.GetLastDayResp;
import com.dornemex.eas.eclite.message.openserver.lightapp.NoteAppExpiredRequest;
import com.dornemex.eas.eclite.message.openserver.lightapp.NoteAppExpiredResponse;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.galvonex.lightapp.LightInfoRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;

public class AppExpirePresenter extends WeakPresenter<WeakPresenter.WeakPresenterCallback, AppExpirePresenter.AppExpireEvent> {

    /**
     * ExpireView does not extend WeakPresenterCallback, so a view only receives these events when
     * its class implements both interfaces.
     */
    public interface ExpireView{
        //付费应用回调
        void onGetLastDaySuccess(int link);
        void onGetLastDayFail();
        void onIsExpireByFeeSuccess(boolean byFeeApp, boolean isShow, boolean isAppExpired, int orderState, String validStartDate, String orderUrl);
        void onIsExpireByFeeFail();
        void onToAdminSuccess();
        void onToAdminFail();
    }

    public interface AppDetailView extends  WeakPresenterCallback{
        void onAppDetailLoaded(PortalModel portalModel);
        void onGetAppDetailFail();
    }

    public interface NoteExpiredView extends WeakPresenterCallback{
        void onNoteAppExpired();
        void onNoteAppExpiredFail();
    }


    /**
     * Each event belongs to exactly one view interface. Only the success events for the fee check,
     * the last day and the app detail carry arguments; every other event carries none.
     */
    public enum AppExpireEvent{
        IS_EXPIRE_BY_FEE_APP_SUCCESS,
        IS_EXPIRE_BY_FEE_APP_FAIL,
        TO_ADMIN_BY_EXPIRE_APP_SUCCESS,
        TO_ADMIN_BY_EXPIRE_APP_FAIL,
        GET_LAST_DAY_BY_EID_APP_SUCCESS,
        GET_LAST_DAY_BY_EID_APP_FAIL,
        GET_APP_DETAIL_SUCCESS,
        GET_APP_DETAIL_FAIL,
        NOTE_APP_EXPIRED_SUCCESS,
        NOTE_APP_EXPIRED_FAIL
    }

    @Override
    protected void onDispatch(WeakPresenterCallback view, AppExpireEvent event, Object... args) {
        switch (event){
            case IS_EXPIRE_BY_FEE_APP_SUCCESS:
                if (view instanceof ExpireView){
                    ((ExpireView)view).onIsExpireByFeeSuccess((Boolean) args[0],
                            (Boolean) args[1],
                            (Boolean) args[2],
                            (int) args[3],
                            (String) args[4],
                            (String) args[5]);
                }
                break;
            case IS_EXPIRE_BY_FEE_APP_FAIL:
                if (view instanceof ExpireView){
                    ((ExpireView)view).onIsExpireByFeeFail();
                }
                break;
            case TO_ADMIN_BY_EXPIRE_APP_SUCCESS:
                if (view instanceof ExpireView){
                    ((ExpireView)view).onToAdminSuccess();
                }
                break;
            case TO_ADMIN_BY_EXPIRE_APP_FAIL:
                if (view instanceof ExpireView){
                    ((ExpireView)view).onToAdminFail();
                }
                break;
            case GET_LAST_DAY_BY_EID_APP_SUCCESS:
                if (view instanceof ExpireView){
                    ((ExpireView)view).onGetLastDaySuccess((int)args[0]);
                }
                break;
            case GET_LAST_DAY_BY_EID_APP_FAIL:
                if (view instanceof ExpireView){
                    ((ExpireView)view).onGetLastDayFail();
                }
                break;
            case GET_APP_DETAIL_SUCCESS:
                // Detail events go only to AppDetailView and note events only to NoteExpiredView,
                // and both of these interfaces extend WeakPresenterCallback.
                if (view instanceof AppDetailView){
                    ((AppDetailView) view).onAppDetailLoaded((PortalModel) args[0]);
                }
                break;
            case GET_APP_DETAIL_FAIL:
                if (view instanceof AppDetailView){
                    ((AppDetailView) view).onGetAppDetailFail();
                }
                break;
            case NOTE_APP_EXPIRED_SUCCESS:
                if (view instanceof NoteExpiredView){
                    ((NoteExpiredView)view).onNoteAppExpired();
                }
                break;
            case NOTE_APP_EXPIRED_FAIL:
                if (view instanceof NoteExpiredView){
                    ((NoteExpiredView)view).onNoteAppExpiredFail();
                }
                break;
        }
    }

    /**
     * Sends appId in an ExpireByFeeAppRequest and answers with either IS_EXPIRE_BY_FEE_APP_SUCCESS
     * plus six values, or IS_EXPIRE_BY_FEE_APP_FAIL with no values.
     */
    public void checkExpireByFeeApp(String appId){
        //执行是否有应用到期
        ExpireByFeeAppRequest feeAppRequest = new ExpireByFeeAppRequest();
        feeAppRequest.setAppId(appId);
        NetRequestHelper.execute2(feeAppRequest,new ExpireInfoResponse(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handleResponse((BaseResponse) result);
            }

            public void handleResponse(BaseResponse result) {
                if (result.isOk()) {
                    // The cast relies on execute2 handing back the ExpireInfoResponse instance
                    // that was passed in.
                    ExpireInfoResponse response = (ExpireInfoResponse)result;
                    // Both branches send the same six values in the same order, so listeners see
                    // no difference when isNull() holds.
                    if(response.isNull()){
                        notifyListeners(AppExpireEvent.IS_EXPIRE_BY_FEE_APP_SUCCESS, response.isExpired(), response.isToAdmin(),response.isAppExpiredNoticed(),response.getOrderState(),response.getStartDate(), response.getOrderUrl());
                    }
                    else {
                        notifyListeners(AppExpireEvent.IS_EXPIRE_BY_FEE_APP_SUCCESS, response.isExpired(), response.isToAdmin(),response.isAppExpiredNoticed(),response.getOrderState(),response.getStartDate(), response.getOrderUrl());
                    }
                } else {
                    notifyListeners(AppExpireEvent.IS_EXPIRE_BY_FEE_APP_FAIL);
                }
            }
        });
    }


    /**
     * Reports the server's last-day value as a single argument. onDispatch casts it with (int), so
     * it must arrive boxed as an Integer.
     */
    public void getLastDayByEid(String appId){
        GetLastDayReq lastDayReq = new GetLastDayReq();
        lastDayReq.setAppId(appId);
        NetRequestHelper.execute2(lastDayReq, new GetLastDayResp(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handleResponse((BaseResponse) result);
            }

            public void handleResponse(BaseResponse result) {
                if (result.isOk()) {
                    GetLastDayResp response = (GetLastDayResp)result;
                    notifyListeners(AppExpireEvent.GET_LAST_DAY_BY_EID_APP_SUCCESS, response.getLastDay());
                }else{
                    notifyListeners(AppExpireEvent.GET_LAST_DAY_BY_EID_APP_FAIL);
                }
            }
        });
    }

    /**
     * Posts a NoteAppExpiredRequest for appId through execute2, with its own
     * NoteAppExpiredResponse.
     */
    public void toAdminByExpireApp(String appId){
        NoteAppExpiredRequest request = new NoteAppExpiredRequest();
        final NoteAppExpiredResponse response = new NoteAppExpiredResponse();
        request.setAppId(appId);
        NetRequestHelper.execute2(request,response, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handleResponse((BaseResponse) result);
            }

            public void handleResponse(BaseResponse result) {
                if (result.isOk()) {
                }
            }
        });
    }

    /**
     * Loads one portal's detail through the networksdk RequestManager rather than
     * NetRequestHelper. onSuccess casts the payload to PortalModel and hands it to handleDetail,
     * and onError sends GET_APP_DETAIL_FAIL.
     */
    public void getAppDetail(String portalId){
        LightInfoRequest requestData = new LightInfoRequest(portalId, new NetworkResponse2.RequestCallback() {
            @Override
            protected void onError(NetworkException e) {
                notifyListeners(AppExpireEvent.GET_APP_DETAIL_FAIL);
            }

            protected void handleDetail(PortalModel portalModel) {
                // Only a non-null model is written through a new PortalModelDao, but the success
                // event fires either way, so onAppDetailLoaded can receive null.
                if (portalModel != null){
                    PortalModelDao portalModelDao = new PortalModelDao("");
                    portalModelDao.updateItem(portalModel);
                }
                notifyListeners(AppExpireEvent.GET_APP_DETAIL_SUCCESS, portalModel);
            }

            @Override
            protected void onSuccess(Object portalModel) {
                handleDetail((PortalModel) portalModel);
            }
        });

        com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(requestData);
    }


    @Override
    protected void handleUiMessage(Message msg) {

    }
}
