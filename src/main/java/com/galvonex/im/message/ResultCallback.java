/*
 * Generic one-method callback that delivers a single result of type T.
 */
package com.galvonex.im.message;

public interface ResultCallback<T> {

    void onResult(T result);
}
