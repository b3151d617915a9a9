/*
 * Launches business card recognition for a page's JavaScript call and returns the recognised card
 * as JSON. execute posts the launch with request code 35 and keeps the callback open.
 * onActivityResult parses the "INFO_CARD_JSON_DATA" string into the reply, and any other outcome
 * gets a failure reply.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.galvonex.scan.CameraFetureBizActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanBusinessCardOperation extends BaseOperation implements ActivityResultListener {

    public ScanBusinessCardOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception {
        mResponse.setKeepCallback(true);
        post(new Runnable() {
            
            @Override
            public void run() {
                CameraFetureBizActivity.launchPhotoRecognize(mActivity, RequestCodes.requestCode35);
            }
        });
    }
    
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or a non-OK result gets a failure reply in the else branch, so
        // this listener dispatches a reply for every result it receives.
        if(resultCode==Activity.RESULT_OK
                && requestCode == RequestCodes.requestCode35){
            String result = (String)data.getExtras().get("INFO_CARD_JSON_DATA");
            mResponse.setSuccess(true);
            mResponse.setError("");
            // Error code 1 is set on the success path too, together with an empty error text.
            mResponse.setErrorCode(1);
            try {
                // A string that is not valid JSON falls into the catch and turns the reply into a
                // failure.
                mResponse.setData(new JSONObject(result));
                mResponse.dispatch();
            } catch (JSONException e) {
                mResponse.setSuccess(false);
                mResponse.setError(SystemUtils.getString2(R.string.js_bridge_2));
                mResponse.setErrorCode(1);
                mResponse.dispatch();
                e.printStackTrace();
                
            }
        }else{
            mResponse.setSuccess(false);
            mResponse.setError(SystemUtils.getString2(R.string.js_bridge_2));
            mResponse.setErrorCode(1);
            mResponse.dispatch();
        }
        // Always returns false, whichever branch ran.
        return false;
    }

}
