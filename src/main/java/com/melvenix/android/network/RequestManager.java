package com.melvenix.android.network;

import android.content.Context;

import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.task.ActionCallback;
import com.melvenix.android.task.RequestExecutor;
import com.melvenix.android.util.SystemUtils;

/**
 * Runs a job off the UI thread on the task scheduler and reports it on the UI thread:
 * {@code RequestManager.request(data, new RequestCallback<T>() {run, success, fail})}.
 * The returned id cancels it through {@code getInstance().getExecutor().cancelTask(id, true)}.
 */
public class RequestManager {

    private static RequestManager instance;

    private final RequestExecutor executor = RequestExecutor.create(5);

    private RequestManager() {
    }

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public RequestExecutor getExecutor() {
        return executor;
    }

    /**
     * run(data) goes on a worker thread, then success(data) or fail(data, error) on the UI thread.
     */
    public static <T> int request(T data, RequestCallback<T> callback) {
        return getInstance().executor.submit(new CallbackAction<T>(data, callback), SystemUtils.getContext());
    }

    /**
     * Each step is empty unless overridden, so a callback names only the steps it needs.
     */
    public static abstract class RequestCallback<T> {

        public void run(T data) throws AbsException {
        }

        public void success(T data) {
        }

        public void fail(T data, AbsException exception) {
        }
    }

    private static class CallbackAction<T> extends ActionCallback<T> {

        private final RequestCallback<T> callback;

        CallbackAction(T data, RequestCallback<T> callback) {
            super(data);
            this.callback = callback;
        }

        @Override
        public void runTask(T d, Context context) throws AbsException {
            callback.run(d);
        }

        @Override
        public void onSuccess(int id, T d) {
            callback.success(d);
        }

        @Override
        public void onErrorData(int id, T d, AbsException exception) {
            callback.fail(d, exception);
        }
    }
}
