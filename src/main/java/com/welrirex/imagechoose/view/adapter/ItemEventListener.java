/*
 * Callback through which adapters report a view event: a type code, the adapter position, and
 * optional extra values.
 */
package com.welrirex.imagechoose.view.adapter;

import android.view.View;

/**
 * ItemEventListener
 */
public interface ItemEventListener {
    void onItemEvent(View view, int eventType, int position, Object... values);
}
