/*
 * Bridges a web page's speech recognition request to the shared RecognizeManager and streams each
 * recognition event back through one response. execute refuses to start while recognition is
 * already running; otherwise begin registers this operation as a listener, checks the record-audio
 * permission and starts listening. Each listener callback builds a fresh JSON object with a status
 * code (1 begin, 2 end, 3 volume, 4 error, 5 result) and sends it with succeed; onEndOfSpeech then
 * unregisters the operation.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.speech;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.BaseOperation;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.utils.PermissionHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音识别
 */
public class SpeechRecognizeOperation extends BaseOperation implements RecognizeCallback.Listener {
    /**
     * Rebuilt by putStatus for every event, then filled by the calling callback before it is sent.
     */
    private JSONObject jsonObject;

    public SpeechRecognizeOperation(Activity activity) {
        super(activity);
    }

    private void begin() {
        // Keeps the response open so the several succeed calls made by later events reach the same
        // caller.
        mResponse.setKeepCallback(true);
        post(new Runnable() {

            @Override
            public void run() {
                RecognizeManager.getInstance().register(SpeechRecognizeOperation.this);
                // From Android M, RECORD_AUDIO is a runtime permission; without it the request
                // dialog is shown but this call fails at once and unregisters, so no recognition
                // events follow.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionUtils.hasPermission(mActivity, Manifest.permission.RECORD_AUDIO)) {
                        RecognizeManager.getInstance().startListening();
                    } else {
                        //弹出授权申请框
                        PermissionUtils.requestPermission(mActivity, 1, Manifest.permission.RECORD_AUDIO);
                        //直接回调错误
                        RecognizeManager.getInstance().unregister(SpeechRecognizeOperation.this);
                        failNoPermission();
                    }
                } else {
                    if (PermissionHelper.hasPermission(null)) {
                        RecognizeManager.getInstance().startListening();
                    } else {
                        RecognizeManager.getInstance().unregister(SpeechRecognizeOperation.this);
                        failNoPermission();
                    }
                }
            }
        });
    }

    /**
     * Returns false only if the put throws, in which case the caller sends nothing for that event.
     */
    private boolean putStatus(int status) {
        boolean flag = true;
        jsonObject = new JSONObject();
        try {
            jsonObject.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    @Override
    public void onVolumeChanged(float volume) {
        if (putStatus(3)) {
            try {
                jsonObject.put("percent", volume);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mResponse.succeed(jsonObject);
        }
    }

    @Override
    public void execute(JsRequest request, final JsResponse response) throws Exception {
        if (RecognizeManager.getInstance().isListening()) {
            this.mResponse.setSuccess(false);
            // A second start while a session runs fails this request and leaves the running
            // session and its listener untouched.
            this.mResponse.setError("the speech recognize is listening");
        } else {
            begin();
        }
    }

    @Override
    public void onResult(String result, boolean isLast, String allResult) {
        if (putStatus(5)) {
            try {
                jsonObject.put("result", result);
                jsonObject.put("isLast", isLast);
                jsonObject.put("allResult", allResult);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mResponse.succeed(jsonObject);
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        if (putStatus(4)) {
            try {
                jsonObject.put("errorCode", "1");
                jsonObject.put("errorMessage", errorMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mResponse.succeed(jsonObject);
        }
    }

    @Override
    public void onBeginOfSpeech() {
        if (putStatus(1)) {
            mResponse.succeed(jsonObject);
        }
    }

    @Override
    public void onEndOfSpeech() {
        if (putStatus(2)) {
            mResponse.succeed(jsonObject);
        }
        // Unregisters after sending status 2 so later sessions do not report to this finished
        // operation.
        RecognizeManager.getInstance().unregister(this);
    }
}
