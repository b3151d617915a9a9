/*
 * A PopupWindow subclass with no members of its own, so it behaves as PopupWindow.
 */
package com.melvenix.android.ui;

import android.widget.PopupWindow;

public class CustomPopupWindow extends PopupWindow
{
}
