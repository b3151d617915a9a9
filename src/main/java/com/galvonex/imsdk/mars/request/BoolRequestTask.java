/*
 * Turns a request outcome into a plain boolean: any success reports true and any error reports
 * false. The payload and error details are ignored, and a null callback is tolerated.
 */
package com.galvonex.imsdk.mars.request;

import com.galvonex.imsdk.facade.ResultCallback;
import com.galvonex.networksdk.request.ApiRequest;

public class BoolRequestTask extends SlicedRequestTask<Boolean> {
    public BoolRequestTask(ApiRequest request, ResultCallback<Boolean> callback) {
        super(request, callback);
    }

    @Override
    public void onError(int code, String message) {
        if (callback != null) {
            callback.onResult(false);
        }
    }

    @Override
    public void onSuccess(String data) {
        if (callback != null) {
            callback.onResult(true);
        }
    }
}
