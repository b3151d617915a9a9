/*
 * Accepts any request and does nothing: execute sets no response fields and dispatches nothing.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;

import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

/**
 * 空操作
 *
 */
public class EmptyOperation extends BaseOperation {
    public EmptyOperation(Activity mContext) {
        super(mContext);
    }

    @Override
    public void execute(JsRequest jsRequest, JsResponse jsResponse) throws Exception {

    }

}
