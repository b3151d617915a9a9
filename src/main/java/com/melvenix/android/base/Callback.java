/*
 * Generic single-method interface for handing back a result of type T.
 */
package com.melvenix.android.base;

public interface Callback<T> {
    void onResult(T t);
}
