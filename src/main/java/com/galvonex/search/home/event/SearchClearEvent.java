package com.galvonex.search.home.event;

/**
 * Posted when the search box is cleared, so every result page drops its results.
 */
public class SearchClearEvent {
}
