/*
 * Builds and sends the answer to one bridge call. An operation fills in success, error, error code
 * and data. Then dispatch serializes them with toJsonString and hands the string, with the
 * callback id, to JsCallDispatcher for the given WebViewBridge. succeed and onFail set fields and
 * dispatch in one step, while fail only sets them.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.webclient;

import android.util.Log;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsCallDispatcher;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.ActivityResultModel;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.BaseOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.WebViewBridge;

import org.json.JSONObject;

public class JsResponse {
    private static final String TAG = JsResponse.class.getSimpleName();
    private String callbackId;
    private boolean keepCallback = false;
    private boolean autoDispatch = true;
    private boolean success = true;
    private WebViewBridge webView;
    private BaseOperation operation;
    private ActivityResultModel resultListener;
    private String error;
    /**
     * Starts at 1 and changes only through setErrorCode; both fail paths reset it to 1.
     */
    private int errorCode = 1;
    private JSONObject data;

    public JsResponse(WebViewBridge webView) {
        this.webView = webView;
    }

    /**
     * Same JSON shape as toJsonString, but the caller supplies errorCode as a string and any
     * exception is ignored.
     */
    public static String encodeResult(boolean success, String error, String errorCode, JSONObject data) {
        JSONObject object = new JSONObject();
        try {
            // success is written as the string "true" or "false", not as a boolean.
            object.put("success", String.valueOf(success));
            object.put("error", error);
            object.put("errorCode", errorCode);
            object.put("data", data);
        } catch (Exception e) {

        }
        return object.toString();
    }

    public void succeed(JSONObject object) {
        setData(object);
        setSuccess(true);
        // Only data and success change; error and errorCode keep their earlier values, so a caller
        // that wants error "0" sets it first.
        dispatch();
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public String toJsonString() {
        JSONObject object = new JSONObject();
        try {
            object.put("success", String.valueOf(success));
            object.put("error", error);
            object.put("errorCode", errorCode);
            // With org.json, putting a null value removes the key, so a null error or null data
            // leaves that key out of the output.
            object.put("data", data);
        } catch (Exception e) {
            fail(CursorUtils.getString(R.string.return_result_encode_error));
        }
        String resultString = object.toString();
        Log.d(TAG, "encode: " + resultString);

        return resultString;
    }

    public void setResultListener(ActivityResultModel tempListener) {
        this.resultListener = tempListener;
    }

    public void setOperation(BaseOperation operation) {
        this.operation = operation;
    }

    public void dispatch() {
        // the operation no longer needs activity results once its response is sent
        if (autoDispatch && this.resultListener != null && this.operation != null && this.operation instanceof
                ActivityResultListener) {
            this.resultListener.removeListener((ActivityResultListener) this.operation);
        }
        // callbackId must be set beforehand, or the dispatcher receives null.
        JsCallDispatcher.getInstance().handleMessageFromXT(webView, this.callbackId, this.toJsonString());
    }

    public boolean isKeepCallback() {
        return keepCallback;
    }

    public boolean isAutoDispatch() {
        return this.autoDispatch;
    }

    /**
     * Marks failure without dispatching; onFail does the same and sends at once.
     */
    public void fail(String error) {
        this.success = false;
        this.errorCode = 1;
        this.error = error;
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public void onFail(String error) {
        this.setSuccess(false);
        this.setError(error);
        this.setErrorCode(1);
        this.dispatch();
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
