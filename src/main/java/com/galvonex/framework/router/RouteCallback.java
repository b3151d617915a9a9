package com.galvonex.framework.router;

/**
 * Receives the result of a route. callback is what the router calls; a delivered result reaches
 * onResult, and a url that nothing routes reaches onFailure.
 */
public interface RouteCallback<T> {

    void onResult(boolean isSuccess, T data);

    default void onFailure(Object error) {
    }

    default void onCancel(Object params) {
    }

    @SuppressWarnings("unchecked")
    default void callback(boolean isSuccess, Object data) {
        onResult(isSuccess, (T) data);
    }
}
