/*
 * Switches the app to the company whose id arrives as "eid" in the JS request, then finishes the
 * home screen. A missing parameter object or a blank eid gives a failed response with the generic
 * bridge error text.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;

import com.hqy.yzj.R;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import org.json.JSONObject;

public class OpenChat extends BaseOperation {



    public OpenChat(Activity activity) {
        super(activity);
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception{

        JSONObject params = request.getParams();
        if (params == null) {
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
            return;
        }

        // optString gives "" when the key is absent, so a missing eid falls into the blank branch.
        String eid = params.optString("eid");
        if (!StringUtils2.isBlank(eid)) {
            IntentHelper.switchCompany(mActivity, eid);
            // On success, no response field is set in this method.
            HomeMainFragmentActivity.finishHomeMain();
        } else {
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
        }
    }

}
