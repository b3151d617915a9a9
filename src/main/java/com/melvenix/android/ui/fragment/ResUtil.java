package com.melvenix.android.ui.fragment;

/**
 * Page host calls of the light-app fragment (HybridAppFragment): reload its page and take a
 * result object.
 */
interface ResUtil {

    void reloadPage();

    void onResult(Object obj);
}
