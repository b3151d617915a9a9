/*
 * Listener with one no-argument callback, onDisconnected, and no other members.
 */
package com.galvonex.im.client;

public interface DisconnectListener {
    void onDisconnected();
}
