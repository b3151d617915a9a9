/*
 * Opens the enterprise authentication screen for a result and answers the JS call when that result
 * returns. execute keeps the callback open and starts the activity with
 * RequestCodes.enterpriseAuthRequestCode. onActivityResult matches that code and replies with
 * success and an empty data object.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melvenix.android.ui.activity.EnterpriseAuthTypeActivity;
import com.melvenix.android.util.IntentHelper;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;

import org.json.JSONObject;

public class EnterpriseAuthOperation extends BaseOperation implements ActivityResultListener {

    public EnterpriseAuthOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void execute(JsRequest request, JsResponse cb) throws Exception {
        cb.setKeepCallback(true);
        Bundle bundle = new Bundle();
        IntentHelper.startActivityForResultWithBundle(mActivity, EnterpriseAuthTypeActivity.class, bundle, RequestCodes.enterpriseAuthRequestCode);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Success is reported for any result code, including a cancelled screen. The method
        // returns false for every request code.
        if (requestCode == RequestCodes.enterpriseAuthRequestCode) {
            mResponse.setData(new JSONObject());
            mResponse.setSuccess(true);
            mResponse.dispatch();
        }
        return false;
    }
}
