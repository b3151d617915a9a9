package com.pelrofen.sdk;

/**
 * A failed request to the card service, with its code (an HTTP status, the service's code, or a
 * negative local one).
 */
public class BaseException extends Exception {
    private final int code;

    public BaseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public BaseException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
