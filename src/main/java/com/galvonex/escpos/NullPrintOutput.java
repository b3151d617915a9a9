package com.galvonex.escpos;

/**
 * Output that writes nothing
 */
public class NullPrintOutput implements ByteWriter {
    @Override
    public boolean write(byte[] buf) {
        // Discards buf and reports failure. This is Printer's output until the constructor
        // replaces it.
        return false;
    }
}
