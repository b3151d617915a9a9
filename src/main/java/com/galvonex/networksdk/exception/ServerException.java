package com.galvonex.networksdk.exception;

/**
 * The server answered with success=false: its errorCode, error message and "data" text.
 */
public class ServerException extends NetworkException {

    public ServerException(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }

    public ServerException(int errorCode, String errorMessage, String data) {
        super(errorCode, errorMessage);
        setDataJson(data);
    }
}
