package com.galvonex.search.ingroup;

/**
 * Posted when a search inside a group is reset; visibility is the View visibility of the quick
 * search row.
 */
public class SearchGroupResetEvent {

    public int visibility;

    public SearchGroupResetEvent(int visibility) {
        this.visibility = visibility;
    }
}
