package com.galvonex.projection;

/**
 * Bus event: mirroring to a device has started.
 */
public class ProjectionState {
}
