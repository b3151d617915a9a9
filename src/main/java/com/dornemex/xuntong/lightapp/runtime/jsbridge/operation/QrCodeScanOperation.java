/*
 * Starts the QR code scanner for a page's JavaScript call and, when the page asks for it, sends
 * the scanned text back. execute fails at once when there are no params. With needResult 1 it
 * launches the scanner with request code 8 and the reply waits for onActivityResult; otherwise it
 * just opens the scanner and no reply follows. closeWebView 1 finishes the host activity right
 * after the launch.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hqy.yzj.R;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.galvonex.scan.CameraFetureBizActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码操作
 */
public class QrCodeScanOperation extends BaseOperation implements ActivityResultListener{

    public QrCodeScanOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception {
        JSONObject param = request.getParams();
        response.setKeepCallback(true);
        if(param == null){
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
            response.dispatch();
        }else{
            // optInt gives 0 when the key is absent, so a result is only awaited for an explicit
            // 1.
            int needResult = param.optInt("needResult");
            int closeWebView = param.optInt("closeWebView",0);
            if(needResult == 1){
                Bundle b = new Bundle();
                // The launch is marked as coming from a light app; only the result-waiting branch
                // sets this extra.
                b.putString("intent_is_from_type_key","is_from_lightapp");
                IntentHelper.startActivityForResultWithBundle(mActivity, CameraFetureBizActivity.class,b,
                        RequestCodes.requestCode08);
            }else {
                IntentHelper.startActivity2(mActivity, CameraFetureBizActivity.class);
            }

            if(closeWebView ==1){
                // Finishing runs after the launch call, so the scanner has already been requested
                // when this activity closes.
                mActivity.finish();
            }
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isHandler = false;
        if (requestCode == RequestCodes.requestCode08) {
            handleScanResult(resultCode,data);
        }
        // Returns false whether or not the request code matched, since isHandler is never changed.
        return isHandler;
    }

    private void handleScanResult(int resultCode, Intent data){
        if(resultCode == Activity.RESULT_OK) {
            // 扫二维码返回结果
            String str = data.getStringExtra("qrcode_string_data");
            // An empty or missing scan string returns without dispatching any reply.
            if(StringUtils2.isEmpty(str)){
                return;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("qrcode_str",str);
                mResponse.setData(jsonObject);
                mResponse.setSuccess(true);
            }catch (JSONException e){
                mResponse.fail(e.getMessage());
            }
            mResponse.dispatch();
        } else {
            // A result code other than OK, such as RESULT_CANCELED, is reported as a failure with
            // error code 1.
            mResponse.setErrorCode(1);
            mResponse.setSuccess(false);
            mResponse.dispatch();
        }
    }
}
