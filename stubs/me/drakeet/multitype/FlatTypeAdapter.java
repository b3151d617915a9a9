// Stand-in for MultiType 2.x (me.drakeet.multitype; not served): maps an item to the class its
// provider is registered under and to the item the provider binds.
package me.drakeet.multitype;

import android.support.annotation.NonNull;

public interface FlatTypeAdapter {

    @NonNull
    Class onFlattenClass(@NonNull Object item);

    @NonNull
    Object onFlattenItem(@NonNull Object item);
}
