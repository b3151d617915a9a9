package com.welrirex.imagechoose.mvp;

import android.content.Context;

/**
 * A screen's presenter, told of its screen's lifecycle; each step does nothing unless the
 * presenter needs it.
 */
public interface Presenter {
    /** Starts loading the screen's data. */
    void initLoader();

    default void onCreate(Context context) {
    }

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onDestroyView() {
    }

    default void onDestroy() {
    }
}
