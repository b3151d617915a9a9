package com.melvenix.android.ui.presenter;

/**
 * Lifecycle of a presenter, called by the screen that owns it. Attaching, detaching and bus
 * registration are optional, so a presenter overrides only those it needs.
 */
public interface BaseView {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onDestroyView();

    default void onAttach() {
    }

    default void onDetach() {
    }

    default void registerBus() {
    }

    default void onBackPressed() {
    }

    default void onCreateView() {
    }

    default void onActivityCreated() {
    }

    default void onLeave() {
    }

    default void onEnter() {
    }
}
