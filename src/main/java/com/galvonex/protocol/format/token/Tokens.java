package com.galvonex.protocol.format.token;

/**
 * Byte sequences written by the tag-tree nodes, built on the printer's ESC/POS commands.
 */
public class Tokens {

    /**
     * Mode n scales the text by n+1; mode 0 is normal size.
     */
    public static byte[] modeBytes(int mode) {
        return com.galvonex.escpos.command.Tokens.setTextZoom(mode);
    }

    /**
     * 1 switches bold on, 0 switches it off.
     */
    public static byte[] toggleBytes(int on) {
        return on == 1 ? com.galvonex.escpos.command.Tokens.boldOn() : com.galvonex.escpos.command.Tokens.boldOff();
    }

    /**
     * Opens a centred block.
     */
    public static byte[] openBytes() {
        return com.galvonex.escpos.command.Tokens.setAlignment(1);
    }

    /**
     * Closes a centred block, back to left alignment.
     */
    public static byte[] closeBytes() {
        return com.galvonex.escpos.command.Tokens.setAlignment(0);
    }

    /**
     * Content is printed as a QR code.
     */
    public static byte[] contentBytes(String content) {
        return com.galvonex.escpos.command.Tokens.encodeQrCode(content);
    }

    public static byte[] separatorBytes() {
        return com.galvonex.escpos.command.Tokens.lineFeed();
    }
}
