/*
 * Contract with a single setter for a checked state.
 */
package com.melvenix.android.ui.view;

public interface SwitchView {
    void setChecked(boolean toChecked);
}
