package com.galvonex.im.group.store;

/**
 * The stored group list changed (for example colleague unread counts were updated), so the
 * message list reloads what it shows.
 */
public class GroupStoreEvent {
}
