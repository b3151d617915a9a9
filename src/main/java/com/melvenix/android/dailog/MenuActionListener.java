/*
 * Callback contract with two hooks that an implementer supplies: a primary action and a secondary
 * action.
 */
package com.melvenix.android.dailog;

public interface MenuActionListener {
    public void onPrimaryAction();

    public void onSecondaryAction();
}
