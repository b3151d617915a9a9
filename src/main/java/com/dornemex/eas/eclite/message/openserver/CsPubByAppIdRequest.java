/*
 * Builds the lookup by appId against getCsPubByAppid, with mode 2 and type 3 set in init. The body
 * always has appId and adds type only when type is non-empty.
 */
package com.dornemex.eas.eclite.message.openserver;

import android.text.TextUtils;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

/**
 * 根据appid获取公众号详情
 * 
 */
public class CsPubByAppIdRequest extends BaseRequest {

    public String appId;

    /**
     * Null by default, which keeps the "type" key out of the body.
     */
    public String type = null;

    @Override
    public Header[] getParams() {
        return null;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject object = new JSONObject();
        object.put("appId", appId);
        // TextUtils.isEmpty treats null and "" alike, so both leave the key out.
        if (!TextUtils.isEmpty(type)) {
            object.put("type", type);
        }
        return object;
    }

    @Override
    public void init() {
        this.setMode(2);
        setTypeAndPath(3, "openaccess/lightapp/getCsPubByAppid");
    }

    @Override
    public boolean isStreaming() {
        return true;
    }
}
