/*
 * View contract for setting a title text and a subtitle text.
 */
package com.melvenix.android.ui.view;

public interface ErrorView {
    void showTitle(String title);
    void showSubtitle(String subtitle);
}
