/*
 * Checked error with only a message, used when print markup tags fail to pair.
 */
package com.galvonex.escpos;

/**
 * 打印异常
 */
public class PrintException extends Exception {

    public PrintException(String msg) {
        super(msg);
    }
}
