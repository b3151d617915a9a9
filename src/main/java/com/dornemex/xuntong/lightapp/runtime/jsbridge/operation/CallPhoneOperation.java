/*
 * Dials a phone number requested by a web page: execute reads "phone" from the request parameters
 * and, when it is present, dials it on the activity's UI thread and then reports success with no
 * data. Missing parameters or an empty number report failure with a localized message instead.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.common.PhoneDialer;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import org.json.JSONObject;

public class CallPhoneOperation extends BaseOperation {
    public CallPhoneOperation(Activity mContext) {
        super(mContext);
    }

    @Override
    public void execute(JsRequest jsRequest, JsResponse jsResponse) throws Exception {
        // Keeps the callback open so the response can still be delivered after the posted dial has
        // run.
        this.mResponse.setKeepCallback(true);
        JSONObject obj = jsRequest.getParams();
        if (obj == null) {
            this.mResponse.onFail(SystemUtils.getString2(R.string.js_bridge_2));
        } else {
            final String phone = obj.optString("phone");
            // optString gives "" for a missing key, so an absent phone and an empty one both take
            // the failure branch.
            if (!StringUtils2.isEmpty(phone)) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PhoneDialer.dial(mActivity, phone);
                        CallPhoneOperation.this.mResponse.succeed(null);
                    }
                });

            } else {
                this.mResponse.onFail(SystemUtils.getString2(R.string.phone_is_empty));
            }
        }
    }
}
