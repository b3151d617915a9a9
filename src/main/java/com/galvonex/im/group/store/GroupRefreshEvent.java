package com.galvonex.im.group.store;

/**
 * Tells the open chat that its group changed, so the bottom bar is checked again.
 */
public class GroupRefreshEvent {
}
