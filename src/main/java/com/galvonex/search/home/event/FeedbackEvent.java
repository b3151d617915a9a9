package com.galvonex.search.home.event;

/**
 * Asks the search screen to show the feedback popup.
 */
public class FeedbackEvent {
}
