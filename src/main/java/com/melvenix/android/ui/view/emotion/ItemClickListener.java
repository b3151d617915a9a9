/*
 * Callback for a tapped emoji item, with its view type and position.
 */
package com.melvenix.android.ui.view.emotion;

import android.view.View;

import com.melvenix.android.emoji.model.EmojiItem;

public interface ItemClickListener {
    void onClick(View view, int type, int pagePosition, EmojiItem item);
}
