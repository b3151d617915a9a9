package com.galvonex.ui.common;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * List row whose tag views, with the search keyword highlighted, PortalActions fills into
 * tagLayout.
 */
public abstract class HighlightTagHolder extends ListItemHolder {

    public LinearLayout tagLayout;

    public HighlightTagHolder(Context context) {
        super(context);
    }
}
