/*
 * Ends an audio recording for the JS page and returns the file's details. execute registers this
 * object as the recorder's callback and posts recorder.stop, passing the time execute ran. The
 * recorder then calls onRecordSuccess or onRecordError; each fills mResponse and unregisters this
 * object. Registration happens before stop is posted, so the callback is in place when results
 * arrive.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;

import com.melvenix.android.media.AudioRecorder;
import com.melvenix.android.media.MediaFactory;
import com.melvenix.android.media.manager.RecordManager;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordAudio extends BaseOperation implements AudioRecorder.RecordCallback {

    private RecordManager recorder;
    JSONObject jsonObject;

    public RecordAudio(Activity activity) {
        super(activity);
        recorder = MediaFactory.getRecorder();
    }

    @Override
    public void execute(JsRequest request, final JsResponse response) throws Exception{
        response.setKeepCallback(true);
        // Taken on the calling thread when execute runs, before the posted stop call.
        final long startTime = System.currentTimeMillis();
        recorder.register(this);
        post(new Runnable() {

            @Override
            public void run() {
                recorder.stop(false, startTime);
            }
        });
    }

    @Override
    public void onRecordSuccess(String res, long duration, String format, long size, boolean isShortAudio, int status) {
        // Reply fields: localId is the path string the recorder returns, len the duration, then
        // format and size.
        jsonObject = new JSONObject();
        try {
            jsonObject.put("localId", res);
            jsonObject.put("len",duration);
            jsonObject.put("format",format);
            jsonObject.put("size",size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A short recording dispatches no response, though the callback is still unregistered
        // below.
        if (!isShortAudio) {
            final List<String> resultList = new ArrayList<String>();
            resultList.add(res);
            mResponse.setSuccess(true);
            mResponse.setData(jsonObject);
            mResponse.dispatch();
        }

        recorder.unregister(this);
    }

    @Override
    public void onRecordError(AudioRecorder.RecordError code, String msg, boolean isWatch) {
        mResponse.setSuccess(false);
        mResponse.setError(msg);

        // Maps recorder errors to codes: permission 100, record 200, other 101; any other value
        // leaves the code unset.
        switch(code) {
        case PERMISSION_ERROR:
            mResponse.setErrorCode(100);
            break;
        case RECORD_ERROR:
            mResponse.setErrorCode(200);
            break;
        case OTHER_ERROR:
            mResponse.setErrorCode(101);
            break;
        }

        // When isWatch is true, the error is filled in but not dispatched.
        if (!isWatch) {
            mResponse.dispatch();
        }

        recorder.unregister(this);
    }
}
