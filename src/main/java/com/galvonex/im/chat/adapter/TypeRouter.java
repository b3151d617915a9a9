/*
 * Contract ChatAdapter uses to map a message class to a type index, and that index to its
 * ItemViewProvider.
 */
package com.galvonex.im.chat.adapter;

import android.support.annotation.NonNull;

/**
 * 消息类类型处理
 */
public interface TypeRouter {

    int findTypeIndex(@NonNull Class<?> clazz);

    void registerProvider(@NonNull Class<?> clazz, @NonNull ItemViewProvider provider);

    @NonNull
    ItemViewProvider providerAt(int index);
}
