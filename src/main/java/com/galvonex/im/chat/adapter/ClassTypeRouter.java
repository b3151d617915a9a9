/*
 * Keeps two parallel lists, registered classes and their providers, so a class's position in the
 * first is both its type index and its provider's slot in the second. ChatAdapter asks it for that
 * index, then for the provider at the decoded index.
 */
package com.galvonex.im.chat.adapter;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.ArrayList;

public final class ClassTypeRouter implements TypeRouter {
    private final String TAG = ClassTypeRouter.class.getSimpleName();

    private ArrayList<Class<?>> registeredTypes = new ArrayList<Class<?>>();
    private ArrayList<ItemViewProvider> providers = new ArrayList<ItemViewProvider>();

    @Override
    public int findTypeIndex(@NonNull Class<?> clazz) {
        // Exact match first; otherwise the first registered supertype in registration order wins.
        // Example: with Message2 registered before VoiceMessage, an OcrMessageItem gets Message2's
        // index. Returns -1 when nothing matches.
        int index = registeredTypes.indexOf(clazz);

        if (index < 0) {
            for (int i = 0; i < registeredTypes.size(); i++) {
                if (registeredTypes.get(i).isAssignableFrom(clazz)) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    @Override
    public void registerProvider(@NonNull Class<?> clazz, @NonNull ItemViewProvider provider) {
        // Re-registering a class replaces its provider in place, keeping its index, so view types
        // already handed out stay valid.
        if (!registeredTypes.contains(clazz)) {
            registeredTypes.add(clazz);
            providers.add(provider);
        } else {// 已经注册过，覆盖原有Provider
            int index = registeredTypes.indexOf(clazz);
            providers.set(index, provider);
            Log.w(TAG, "You have registered the " + clazz.getSimpleName() + " type. It will override the original provider.");
        }
    }

    @NonNull
    @Override
    public ItemViewProvider providerAt(int index) {
        return providers.get(index);
    }
}
