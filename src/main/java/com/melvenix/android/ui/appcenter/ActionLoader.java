/*
 * Sends two network requests, one for action undertaker parameters and one for an undertake URL,
 * and turns each result into one of four events for ActionLoadListener views. Each request's
 * callback checks response.isOk() and hands notifyListeners an event plus the typed payload from
 * the response. onDispatch then casts those arguments back and calls the matching listener method.
 * The argument count and order at each notifyListeners call must match the casts in onDispatch.
 */
package com.melvenix.android.ui.appcenter;

import android.os.Message;

import com.dornemex.eas.eclite.message.openapi.operation.GetActionUnderTakerResp;
import com.dornemex.eas.eclite.message.openapi.operation.GetActionUnderTakersReq;
import com.dornemex.eas.eclite.message.openapi.operation.GetUnderTakerUrlReq;
import com.dornemex.eas.eclite.message.openapi.operation.GetUnderTakerUrlResp;
import com.dornemex.eas.eclite.message.openapi.operation.params.GetActionUnderTakerParams;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;

public class ActionLoader extends WeakPresenter<ActionLoader.ActionLoadListener, ActionLoader.UndertakeEvent> {
    /**
     * Only the two success events carry arguments: the undertaker params, or the URL followed by
     * its extras.
     */
    public enum UndertakeEvent{
        GET_ACTION_UNDERTAKE_SUCCESS,
        GET_ACTION_UNDERTAKE_FAIL,
        GET_UNDERTAKE_URL_SUCCESS,
        GET_UNDERTAKE_URL_FAIL
    }

    public interface ActionLoadListener{
        void onActionUndertakeSuccess(GetActionUnderTakerParams params);
        void onActionUndertakeFail();
        void onUndertakeUrlSuccess(String url, String extras);
        void onUndertakeUrlFail();
    }

    @Override
    protected void onDispatch(ActionLoadListener view, UndertakeEvent event, Object... args) {
        // All four constants are handled, so every event reaches exactly one listener method.
        switch (event){
            case GET_ACTION_UNDERTAKE_SUCCESS:
                // args[0] must be a GetActionUnderTakerParams; notifying this event with no
                // argument would throw ArrayIndexOutOfBoundsException.
                view.onActionUndertakeSuccess((GetActionUnderTakerParams) args[0]);
                break;
            case GET_ACTION_UNDERTAKE_FAIL:
                view.onActionUndertakeFail();
                break;
            case GET_UNDERTAKE_URL_SUCCESS:
                // The URL comes first and the extras second, the order in which
                // requestUndertakeUrl passes resp.getUrl() and resp.getExtras().
                view.onUndertakeUrlSuccess((String)args[0], (String)args[1]);
                break;
            case GET_UNDERTAKE_URL_FAIL:
                view.onUndertakeUrlFail();
                break;
        }
    }

    /**
     * Message-based UI updates are not used here; results reach views only through onDispatch.
     */
    @Override
    protected void handleUiMessage(Message msg) {

    }

    /**
     * The three arguments are copied, in order, into the request's action, eid and appId fields.
     */
    public void sendActionUndertake(String eid, String appId, String serverId){
        GetActionUnderTakersReq getActionUnderTakersReq = new GetActionUnderTakersReq();
        getActionUnderTakersReq.setAction(eid);
        getActionUnderTakersReq.setEid(appId);
        getActionUnderTakersReq.setAppId(serverId);
        // The callback gets a BaseResponse, and the cast below relies on it being the
        // GetActionUnderTakerResp instance passed in here.
        NetRequestHelper.execute2(getActionUnderTakersReq, new GetActionUnderTakerResp(), new ResultCallback<BaseResponse>() {
            @Override
            public void onResult(BaseResponse response) {
                if(response.isOk()){
                    GetActionUnderTakerResp resp = (GetActionUnderTakerResp) response;
                    notifyListeners(UndertakeEvent.GET_ACTION_UNDERTAKE_SUCCESS, resp.getParams());
                }else{
                    notifyListeners(UndertakeEvent.GET_ACTION_UNDERTAKE_FAIL);
                }
            }
        });
    }

    /**
     * The arguments go, in order, into the request's id, sn and extras fields.
     */
    public void requestUndertakeUrl(String eid, String appId, String serverId){
        GetUnderTakerUrlReq urlReq = new GetUnderTakerUrlReq();
        urlReq.setId(eid);
        urlReq.setSn(appId);
        urlReq.setExtras(serverId);
        NetRequestHelper.execute2(urlReq, new GetUnderTakerUrlResp(), new ResultCallback<BaseResponse>() {
            @Override
            public void onResult(BaseResponse response) {
                if(response.isOk()){
                    GetUnderTakerUrlResp resp = (GetUnderTakerUrlResp) response;
                    notifyListeners(UndertakeEvent.GET_UNDERTAKE_URL_SUCCESS, resp.getUrl(), resp.getExtras());
                }else{
                    notifyListeners(UndertakeEvent.GET_UNDERTAKE_URL_FAIL);
                }

            }
        });
    }
}
