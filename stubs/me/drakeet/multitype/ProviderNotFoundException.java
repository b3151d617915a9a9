// Stand-in for MultiType 2.x (me.drakeet.multitype; not served): thrown when no provider is
// registered for an item's class.
package me.drakeet.multitype;

import android.support.annotation.NonNull;

public class ProviderNotFoundException extends RuntimeException {

    public ProviderNotFoundException(@NonNull Class<?> clazz) {
        super("Do you have registered the provider for {className}.class in the adapter/Items?"
                .replace("{className}", clazz.getSimpleName()));
    }
}
