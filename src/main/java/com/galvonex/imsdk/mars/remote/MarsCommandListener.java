/*
 * Callback that receives each command object delivered as a packet.
 */
package com.galvonex.imsdk.mars.remote;

public interface MarsCommandListener {

    void onPacket(MarsCommand command);
}
