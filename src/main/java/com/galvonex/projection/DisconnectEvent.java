package com.galvonex.projection;

/**
 * Bus event: the projection has ended.
 */
public class DisconnectEvent {
}
