package com.galvonex.networksdk.exception;

/**
 * The response body could not be parsed into the request's result.
 */
public class JsonParseException2 extends NetworkException {

    public JsonParseException2(Throwable cause) {
        super(cause);
    }
}
