/*
 * Plain holder pairing an integer command id with its raw byte payload.
 */
package com.galvonex.imsdk.mars.remote;

public class MarsCommand {
    public int cmdId;
    public byte[] buffer;

    public MarsCommand(int cmdId, byte[] buffer) {
        this.cmdId = cmdId;
        this.buffer = buffer;
    }
}
