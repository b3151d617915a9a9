package com.pelrofen.sdk;

/**
 * Writing a request's body failed.
 */
public class PostException extends BaseException {
    public PostException(int code, Throwable cause) {
        super(code, cause);
    }
}
