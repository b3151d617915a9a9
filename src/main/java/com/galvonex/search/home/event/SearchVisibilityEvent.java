/*
 * Event value carrying a View visibility constant, GONE unless the constructor supplies another.
 */
package com.galvonex.search.home.event;

import android.view.View;

public class SearchVisibilityEvent {

    public int visibility = View.GONE;

    public SearchVisibilityEvent(int visibility) {
        this.visibility = visibility;
    }
}
