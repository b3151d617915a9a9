/*
 * Tells a web page whether screen mirroring is active. It reads LinkManager's isMirroring flag and
 * answers synchronously through mResponse.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;

import com.hpplay.link.LinkManager;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetScreenCastState extends BaseOperation {
    public GetScreenCastState(Activity activity, Object... params) {
        super(activity, params);

    }

    @Override
    public void execute(JsRequest json, final JsResponse jsResponse) throws Exception {
        mResponse.setKeepCallback(true);
        JSONObject obj = new JSONObject();
        boolean connectedDevice = LinkManager.getInstance().isMirroring();
        // State codes are 1 while mirroring and 2 otherwise, so isMirroring false yields
        // {"state":2}.
        int state = connectedDevice ? 1 : 2;
        try {
            obj.put("state", state);
            mResponse.setData(obj);
            mResponse.setSuccess(true);
            mResponse.dispatch();
        } catch (JSONException e) {
            // A JSON error goes out through fail with the exception's message, then it is
            // dispatched.
            mResponse.fail(e.getMessage());
            mResponse.dispatch();
        }

    }

}
