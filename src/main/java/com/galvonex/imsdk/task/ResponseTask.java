/*
 * Task whose reply is a serialized NetworkResponse2 holding a string body. The reply is decoded
 * off the caller's thread on the shared executor and routed to onSuccess or onError, which
 * subclasses implement to build and deliver a typed result through callback.
 */
package com.galvonex.imsdk.task;

import android.os.RemoteException;

import com.galvonex.imsdk.facade.ResultCallback;
import com.galvonex.imsdk.util.Utils;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

public abstract class ResponseTask<T> extends BaseTask {

    public ResponseTask(ApiRequest request) {
        super();
        this.request = request;
        // Utils.serialize returns null on failure, which leaves request_byte null.
        properties.putByteArray("request_byte", Utils.serialize(request));
    }

    public ResultCallback<T> callback;
    public ApiRequest request;

    public void setCallback(ResultCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(final byte[] result) throws RemoteException {
        // With no callback the reply is dropped unread.
        if (callback != null) {
            Utils.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        NetworkResponse2<String> response = (NetworkResponse2<String>) Utils.deserialize(result);
                        if (response.isSuccess()) {
                            onSuccess(response.getResult());
                        } else {
                            onError(response.getError().getErrorCode(), response.getError().getErrorMessage());
                        }
                    } catch (Exception e) {
                        // Also reached for a failed decode: deserialize returns null, the
                        // isSuccess call then throws, and onError gets ERROR_UNKNOWN 233.
                        // Exceptions thrown inside onSuccess land here as well.
                        onError(ERROR_UNKNOWN, e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public abstract void onSuccess(String result);

    public abstract void onError(int status, String error);
}
