package com.galvonex.im.group.event;

/**
 * Posted on the bus after the pinned public accounts were refreshed, so the message list reloads.
 */
public class ForceTopUpdateEvent {
}
