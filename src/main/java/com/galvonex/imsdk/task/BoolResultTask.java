/*
 * Reduces any reply to a Boolean: the success body is ignored and true is reported, while any
 * error, whatever its status, reports false.
 */
package com.galvonex.imsdk.task;

import com.galvonex.networksdk.request.ApiRequest;

public class BoolResultTask extends ResponseTask<Boolean> {
    public BoolResultTask(ApiRequest request) {
        super(request);
        priority = PRIORITY_NORMAL;
    }

    @Override
    public void onError(int status, String error) {
        if (callback != null) {
            callback.onResult(false);
        }
    }

    @Override
    public void onSuccess(String message) {
        if (callback != null) {
            callback.onResult(true);
        }
    }
}
