/*
 * Response that keeps nothing from the reply and only writes its JSON to the Android debug log.
 */
package com.dornemex.eas.eclite.message;

import android.util.Log;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class RecordScreenshotResponse extends BaseResponse {
    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        Log.d("ScreenResponse", json.toString());
    }
}
