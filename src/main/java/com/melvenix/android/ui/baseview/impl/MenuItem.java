package com.melvenix.android.ui.baseview.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * One row of a popup or action-sheet menu: its title (and the string resource it came from), an
 * optional icon, a red dot and a check mark. Menus that a web page adds carry the page's callback
 * id.
 */
public class MenuItem {
    /** The title's string resource; menus switch on it to tell the rows apart. */
    public int titleResId;
    public CharSequence mTitle;
    public Drawable mDrawable;
    public boolean hasRedCircle;
    public boolean checked;
    public int type;
    public String callbackId;

    public MenuItem() {
    }

    public MenuItem(Context context, int titleResId) {
        this.titleResId = titleResId;
        this.mTitle = context.getText(titleResId);
    }

    public MenuItem(Context context, int titleResId, int drawableResId) {
        this(context, titleResId);
        this.mDrawable = ContextCompat.getDrawable(context, drawableResId);
    }
}
