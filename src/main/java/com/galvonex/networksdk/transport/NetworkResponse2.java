/*
 * Holds the outcome of a parsed request: either a result or a NetworkException, created through
 * the success and error factories. The nested RequestCallback receives that outcome together with
 * the request's tag and passes it to onSuccess or onError unless the callback reports itself
 * canceled.
 */
package com.galvonex.networksdk.transport;

import android.support.annotation.Nullable;

import com.galvonex.networksdk.exception.NetworkException;

import java.io.Serializable;

public class NetworkResponse2<T> implements Serializable {

    public abstract static class RequestCallback<T> {

        /**
         * Holds the tag of the latest delivery so that onSuccess and onError can read it through
         * getTag.
         */
        private Object tag;

        /**
         * Called with the error when the request failed and the callback is not canceled.
         *
         * @param error Error details
         */
        protected abstract void onError(NetworkException error);

        /**
         * Always false by default; subclasses override it to silently drop deliveries, for example
         * after the screen that owns them has gone.
         */
        protected boolean isCanceled() {
            return false;
        }

        public void deliverError(Object tag, NetworkException error) {
            // The tag is stored before the cancel check, so getTag is current even when the
            // delivery is suppressed.
            this.tag = tag;
            if (!isCanceled()) {
                onError(error);
            }
        }

        protected abstract void onSuccess(T data);

        @Nullable
        protected Object getTag() {
            return tag;
        }

        public void deliverSuccess(Object tag, T data) {
            this.tag = tag;
            if (!isCanceled()) {
                onSuccess(data);
            }
        }
    }

    private T mResult;
    /**
     * Success is defined only by this field being null, so success(null) still counts as a
     * successful response.
     */
    private final NetworkException mError;

    private NetworkResponse2(NetworkException error) {
        mResult = null;
        mError = error;
    }

    public NetworkException getError() {
        return mError;
    }

    public T getResult() {
        return mResult;
    }

    private NetworkResponse2(T result) {
        mResult = result;
        mError = null;
    }

    public boolean isSuccess() {
        return mError == null;
    }

    public static <T> NetworkResponse2<T> error(NetworkException error) {
        return new NetworkResponse2<T>(error);
    }

    public static <T> NetworkResponse2<T> success(T result) {
        return new NetworkResponse2<T>(result);
    }

    /**
     * Lets a later step replace the result, which is why mResult is not final.
     */
    public void setResult(T mResult) {
        this.mResult = mResult;
    }
}
