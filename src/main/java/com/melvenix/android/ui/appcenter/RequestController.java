/*
 * Sends one BaseRequest through RequestManager on a task and reports the caller's response object
 * or a failure to an optional listener, tagged with the caller's request code. cancelRequest stops
 * the task whose id was stored.
 */
package com.melvenix.android.ui.appcenter;

import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetworkSender;

public class RequestController {
    private int requestId = 0;
    private int fallbackRequestId = 0;
    /**
     * Set through setListener; every callback checks it for null, so results are dropped while no
     * listener is set.
     */
    private RequestListener listener;

    public interface RequestListener {
        void onSuccess(BaseResponse response, Integer requestCode);

        void onFail(Integer requestCode);
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    /**
     * 发送请求
     */
    public void sendRequest(final BaseRequest request, final BaseResponse response, final int requestCode) {
        // A null request or response fails at once with the given code; no task starts and
        // requestId keeps its old value.
        if (request == null || response == null) {
            if (listener != null) {
                listener.onFail(requestCode);
            }
            return;
        }

        // The task data is the constant 0, so run and the handlers ignore it and report the
        // captured requestCode instead; sendRequest(r, resp, 5) ends in onSuccess(resp, 5) or
        // onFail(5).
        requestId = RequestManager.request(0, new RequestManager.RequestCallback() {
            private BaseResponse currentResponse = response;

            @Override
            public void run(Object data) throws AbsException {
                runRequest((Integer) data);
            }

            public void runRequest(Integer targetSpeed) throws AbsException {
                NetworkSender.send(request, currentResponse);
            }

            @Override
            public void success(Object data) {
                handleSuccess((Integer) data);
            }

            public void handleSuccess(Integer targetSpeed) {
                if (listener != null) {
                    listener.onSuccess(currentResponse, requestCode);
                }
            }

            @Override
            public void fail(Object data, AbsException error) {
                handleFail((Integer) data, error);
            }

            public void handleFail(Integer targetSpeed, AbsException error) {
                if (listener != null) {
                    listener.onFail(requestCode);
                }
            }
        });
    }

    /**
     * 取消所有请求
     */
    public void cancelRequest() {
        // Only the latest task id is kept, and only ids above 0 are cancelled, since 0 means no id
        // was stored.
        if (requestId > 0) {
            RequestManager.getInstance().getExecutor().cancelTask(requestId, true);
        }
        if (fallbackRequestId > 0) {
            RequestManager.getInstance().getExecutor().cancelTask(fallbackRequestId, true);
        }
    }
}
