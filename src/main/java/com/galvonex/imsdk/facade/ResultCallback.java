package com.galvonex.imsdk.facade;

/**
 * Result callback.
 *
 * @param <T> the generic type
 */
public interface ResultCallback<T> {

    /**
     * On result.
     *
     * @param item the item
     */
    void onResult(T item);
}
