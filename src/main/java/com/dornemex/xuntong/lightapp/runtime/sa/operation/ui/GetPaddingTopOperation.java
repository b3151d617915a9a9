/*
 * Reports the provider's top padding to the caller as {"paddingTop": height}, without reading the
 * incoming payload. When the provider is null, no callback of either kind is sent.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.ui;

import com.dornemex.xuntong.lightapp.runtime.iinterface.PaddingProvider;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.ActivityJsOperation;
import com.galvonex.request.IProguardKeeper;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPaddingTopOperation extends ActivityJsOperation<IProguardKeeper, PaddingProvider>{
    @Override
    protected void handleData(IProguardKeeper data, PaddingProvider controller) {
        if (controller != null) {
            int height = controller.getPaddingTop();
            JSONObject resultObj = new JSONObject();
            try {
                resultObj.put("paddingTop", height);
            } catch (JSONException e) {
                // A JSON error is only logged, and the success callback below still runs with
                // whatever the object holds.
                e.printStackTrace();
            }
            callbackSuccess(resultObj);
        }
    }
}
