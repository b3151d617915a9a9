/*
 * Reports a language tag to a web page: the fixed value zh-CN, not the device locale, sent at once
 * through mResponse without posting.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;

import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import org.json.JSONObject;

public class GetLanguage extends BaseOperation {

    public GetLanguage(Activity activity) {
        super(activity);
    }

    @Override
    public void execute(JsRequest json, final JsResponse jsResponse) throws Exception {
        jsResponse.setKeepCallback(true);
        try {
            JSONObject jb = new JSONObject();
            jb.put("language","zh-CN");
            mResponse.setSuccess(true);
            mResponse.setData(jb);
            mResponse.dispatch();
        } catch (Exception e) {
            mResponse.setSuccess(false);
            mResponse.setData(null);
            mResponse.dispatch();
        }
    }
}
