/*
 * Opens a light app identified by a tag string through LightAppNavigator. An empty tag dispatches
 * an error immediately; otherwise the navigator handles the lookup and the jump.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.LightAppNavigator;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import org.json.JSONObject;

/**
 * 通过Tag唯一标识获取应用的信息，并进行相应的跳转。
 */
public class OpenLightAppByTagOperation extends BaseOperation{

    public OpenLightAppByTagOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception {
        JSONObject params = request.getParams();
        // optString returns "" when the tag key is absent, so a missing key and an empty value
        // both take the error branch.
        String tag = params.optString("tag");
        if(StringUtils2.isEmpty(tag)){
            response.setError(CursorUtils.getString(R.string.params_empty));
            response.dispatch();
        }else{
            LightAppNavigator.openByTag(mActivity, tag);
        }
    }

}
