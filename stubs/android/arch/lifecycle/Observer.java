// Stand-in for android.arch.lifecycle:livedata-core (not served): the observer of a LiveData.
package android.arch.lifecycle;

import android.support.annotation.Nullable;

public interface Observer<T> {
    void onChanged(@Nullable T t);
}
