/*
 * Replies to a web page with the current network type under the key network_type, as given by
 * SystemUtils for the application context. The reply is built and dispatched synchronously. Any
 * exception while building the data leaves execute before dispatch.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import org.json.JSONObject;

public class GetNetworkType extends BaseOperation {

    public GetNetworkType(Activity activity) {
        super(activity);
    }

    @Override
    public void execute(JsRequest json, final JsResponse jsResponse) throws Exception {
        jsResponse.setKeepCallback(true);
        jsResponse.setSuccess(true);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("network_type", SystemUtils.getNetworkType(MelvenixApplication.getContext()));
        jsResponse.setData(jsonObject);
        jsResponse.dispatch();
    }

}
