/*
 * Tip contract that can be dismissed, or can show an info string or an error string.
 */
package com.melvenix.android.ui.view;

public interface TipView {

    void dismiss();

    void showInfo(String info);

    void showError(String error);
}
