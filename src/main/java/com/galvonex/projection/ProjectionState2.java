/*
 * States the projection presenter reports to its view for each device: not connected, connecting,
 * or connected.
 */
package com.galvonex.projection;

public enum ProjectionState2 {
    NO_CONNECT,
    CONNECTING,
    CONNECTED
}
