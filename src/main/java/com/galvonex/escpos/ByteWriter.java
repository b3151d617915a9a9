package com.galvonex.escpos;

/**
 * Output for print
 */
public interface ByteWriter {

    /**
     * Returns whether buf was written. Printer ignores the result.
     */
    boolean write(byte[] buf);
}
