/*
 * Response whose decodeBody only logs the raw reply JSON at debug level and keeps no fields.
 */
package com.dornemex.eas.eclite.message.openserver;

import android.util.Log;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class SetUploadScreenShotResp extends BaseResponse {
    @Override
    protected void decodeBody(JSONObject jsonObject) throws Exception {
        Log.d("SetUploadScreenShotResp", jsonObject.toString());
    }
}
