/*
 * Same two session methods as the Binder callback, without remote exceptions.
 */
package com.galvonex.imsdk.mars.remote;

public interface SessionCallback {
    int onOpenSession(int sessionId, String user);
    void notifyBackground(int sessionId, int state);
}
