package com.galvonex.networksdk.transport;

import android.os.Handler;

import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.request.ApiRequest;

import java.util.concurrent.Executor;

public class ExecutorDelivery implements RequestListener{
    /** Used for posting responses, typically to the main thread. */
    private final Executor executor;
    /**
     * Creates a new response delivery interface.
     *
     * @param handler {@link Handler} to post responses on
     */
    public ExecutorDelivery(final Handler handler) {
        // Every callback runs on the handler's thread. RequestManager passes the main looper.
        executor = new Executor() {
            @Override
            public void execute(Runnable command) {
               handler.post(command);
            }
        };
    }

    /**
     * @param request 请求
     * @param response 响应
     * @param runnable 任务
     */
    public void postResponse(ApiRequest<?> request, NetworkResponse2<?> response, Runnable runnable) {
        executor.execute(new ResponseDispatcher(request, response, runnable));
    }

    @Override
    public void onError(ApiRequest<?> request, NetworkException exception) {
        // Errors are wrapped as a failed response so that they share the dispatch path below.
        NetworkResponse2<?> response = NetworkResponse2.error(exception);
        executor.execute(new ResponseDispatcher(request, response, null));
    }

    @Override
    public void onResponse(ApiRequest<?> request, NetworkResponse2<?> response) {
        this.postResponse(request, response, null);
    }
    /**
     * A Runnable used for delivering network responses to a listener on the
     * main thread.
     */
    @SuppressWarnings("rawtypes")
    private static class ResponseDispatcher implements Runnable {
        private final ApiRequest request;
        private final NetworkResponse2 response;
        //结束时调用
        private final Runnable mRunnable;

        public ResponseDispatcher(ApiRequest request, NetworkResponse2 response, Runnable runnable) {
            super();
            this.request = request;
            this.response = response;
            this.mRunnable = runnable;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            // A request cancelled before dispatch gets neither callback, only finish(). The extra
            // runnable is skipped too.
            if (request.isCanceled()) {
                request.finish();
                return;
            }
            if (response.isSuccess()) {
                request.deliverResponse(response.getResult());
            } else {
                request.deliverError(response.getError());
            }
            // finish() runs after delivery, and the optional runnable runs last.
            request.finish();

            if (mRunnable != null) {
                mRunnable.run();
            }
        }
    }
}
