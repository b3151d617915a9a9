/*
 * Asks a remote status endpoint whether the user is a CRM VIP and reports the answer to its
 * presenter. requestCrmVip sends a ThirdPartyStatusRequest asynchronously, and the callback parses
 * the JSON reply and hands the result to onCrmVipResult.
 */
package com.galvonex.checkin.mobilesign;

import com.galvonex.checkin.request.ThirdPartyStatusRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;

import org.json.JSONObject;

public class CrmVipLoader {
    private MobileSignAddRemarkPresenter owner = null;

    public CrmVipLoader(MobileSignAddRemarkPresenter owner) {
        this.owner = owner;
    }

    /**
     * Yields true only when the reply has success true and a data object whose crmVip is true; a
     * null reply, a missing key or any false step yields false.
     */
    private boolean parseCrmVip(JSONObject json) {
        boolean isVip = false;
        if (json != null) {
            boolean isSuccess = json.optBoolean("success", false);
            if (isSuccess) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    isVip = data.optBoolean("crmVip", false);
                }
            }
        }
        return isVip;
    }

    private NetworkResponse2.RequestCallback<JSONObject> responseCallback = new NetworkResponse2.RequestCallback<JSONObject>() {
        protected void handleResponse(JSONObject jsonObject) {
            boolean isVip = parseCrmVip(jsonObject);
            if (owner != null) {
                owner.onCrmVipResult(isVip);
            }

        }

        @Override
        protected void onSuccess(JSONObject data) {
            handleResponse(data);
        }

        @Override
        protected void onError(NetworkException error) {
            if (owner != null) {
                owner.onCrmVipResult(false);
            }
        }
    };

    public void requestCrmVip() {
        ThirdPartyStatusRequest request = new ThirdPartyStatusRequest(responseCallback);
        RequestManager.getInstance().executeAsync(request);
    }

}
