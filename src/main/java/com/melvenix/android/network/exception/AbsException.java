package com.melvenix.android.network.exception;

/**
 * Error of a background request: a message, an optional cause and a code (0 unless given).
 */
public class AbsException extends Exception {

    private static final long serialVersionUID = 1L;

    private int errorCode;

    public AbsException() {
        super();
    }

    public AbsException(String message) {
        super(message);
    }

    public AbsException(String message, int code) {
        super(message);
        errorCode = code;
    }

    public AbsException(Exception cause) {
        super(cause);
    }

    public AbsException(String message, Exception cause) {
        super(message, cause);
    }

    public AbsException(String message, Exception cause, int code) {
        super(message, cause);
        errorCode = code;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
