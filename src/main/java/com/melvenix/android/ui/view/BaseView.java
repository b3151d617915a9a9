/*
 * View contract with two callbacks, one for a message string and one for an error string.
 */
package com.melvenix.android.ui.view;

public interface BaseView {

    void showMessage(String message);

    void showError(String error);
}
