/*
 * Signed request that withdraws a join application by posting the current user's id and networkid
 * to joinRequestCancel, with mode 2 and type 3.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

/**
 * 取消申请加入公司
 *
 */
public class JoinRequestCancelRequest extends SignedRequest {
    public String networkid;

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject object = new JSONObject();
        // The user id comes from CurrentUser at body-build time, as in the apply request.
        object.put("userid", CurrentUser.get().getUserId());
        object.put("networkid", networkid);
        return object;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/joinRequestCancel");
    }

}
