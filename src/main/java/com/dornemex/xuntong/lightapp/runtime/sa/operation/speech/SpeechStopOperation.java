/*
 * Stops the shared speech recognizer for a web page request and reports success once the stop
 * returns, even when no recognizer exists and the stop does nothing.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.speech;

import android.app.Activity;

import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.BaseOperation;

/**
 * 语音识别停止
 */
public class SpeechStopOperation extends BaseOperation {
    public SpeechStopOperation(Activity activity) {
        super(activity);
    }


    @Override
    public void execute(JsRequest request, final JsResponse response) throws Exception {
        RecognizeManager.getInstance().stopListening();
        response.setSuccess(true);
    }
}
