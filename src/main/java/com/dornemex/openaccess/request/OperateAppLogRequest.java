/*
 * Reports one use of an app by sending the current user's id, open_eid as mid, and the appid as
 * parameters.
 */
package com.dornemex.openaccess.request;

import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

/**
 * App使用次数 打点
 */
public class OperateAppLogRequest extends BaseRequest {
    public String appid;

    @Override
    public Header[] getParams() {
        // The user values come from CurrentUser at the moment getParams runs, not when the request
        // is created.
        return Header.withHeader("personid", CurrentUser.get().id)
                .withHeader("mid",CurrentUser.get().open_eid)
                .withHeader("appid",appid).toArray();
    }

    @Override
    public void init() {
        setTypeAndPath(2,"/operateAppLog.action");
    }
}
