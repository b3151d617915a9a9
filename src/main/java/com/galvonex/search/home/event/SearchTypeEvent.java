package com.galvonex.search.home.event;

/**
 * Posted by a "more" row of one result type; searchType says which type to show in full.
 */
public class SearchTypeEvent {

    public int searchType;

    public SearchTypeEvent(int searchType) {
        this.searchType = searchType;
    }
}
