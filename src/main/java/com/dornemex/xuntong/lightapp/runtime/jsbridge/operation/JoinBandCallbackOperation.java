/*
 * Handles the page's report on joining a band. On success with a non-empty eId in data, it closes
 * the home screen and switches to that company; in both branches it then finishes the current
 * activity.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;

import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import org.json.JSONObject;

/**
 * Description: The type Join band callback operation.
 *
 */
public class JoinBandCallbackOperation extends BaseOperation {
    /**
     * Instantiates a new Join band callback operation.
     *
     * @param activity the activity
     */
    public JoinBandCallbackOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception {

        JSONObject json = request.getParams();
        // The opt getters give false, an empty string and 0 for missing keys, so a missing success
        // flag takes the else branch and just finishes the activity.
        boolean success = json.optBoolean("success");
        String error = json.optString("error");
        int errorCode = json.optInt("errorCode");
        if (success) {
            JSONObject data = json.optJSONObject("data");
            String eId = data.optString("eId");
            if (!StringUtils2.isEmpty(eId)) {
                HomeMainFragmentActivity.finishHomeMain();
                IntentHelper.switchCompany(mActivity, eId);
            }
            mActivity.finish();
        } else {
            mActivity.finish();

        }
    }
}
