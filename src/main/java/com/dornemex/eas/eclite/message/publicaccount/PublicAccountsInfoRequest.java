/*
 * Looks up details for several public accounts. The caller sets publicIds, and getJsonBody sends
 * them under ids in a mode 2, type 1 request.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询公众号信息
 */
public class PublicAccountsInfoRequest extends BaseRequest {
    public String publicIds = null;

    @Override
    public Header[] getParams() {
        return null;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        Map<String, Object> m = new HashMap<String, Object>();
        // publicIds must be JSON array text such as ["p1","p2"]; the JSONArray constructor parses
        // it and throws JSONException for any other text.
        m.put("ids", new JSONArray(publicIds));
        return new JSONObject(m);
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(1, "ecLite/convers/pubacct/publicAccountsInfo.action");
    }

}
