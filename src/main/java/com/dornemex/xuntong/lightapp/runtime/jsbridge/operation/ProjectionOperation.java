/*
 * Starts the projection screen at a web page's request. execute marks the response successful at
 * once and posts the start of ProjectionActivity, so success is set before the screen opens. The
 * request's parameters are not read.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;

import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.galvonex.projection.ProjectionActivity;

public class ProjectionOperation extends BaseOperation {

    public ProjectionOperation(Activity mContext, Object... params) {
        super(mContext, params);
    }

    @Override
    public void execute(JsRequest jsRequest, JsResponse jsResponse) throws Exception {

        jsResponse.setSuccess(true);

        post(new Runnable() {
            @Override
            public void run() {
                ProjectionActivity.start(mActivity, true);
            }
        });
    }
}
