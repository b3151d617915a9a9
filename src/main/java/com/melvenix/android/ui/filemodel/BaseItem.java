/*
 * Common parent of these list row models; each subclass returns an integer code naming its row
 * kind.
 */
package com.melvenix.android.ui.filemodel;

public abstract class BaseItem {
    public abstract int getItemType();
}
