package com.galvonex.networksdk.exception;

import com.galvonex.networksdk.ResourceIds;
import com.galvonex.networksdk.util.AppResources;

/**
 * Base of every error a request reports. A server error carries its errorCode and message; other
 * errors fall back to a text resource for the message.
 */
public class NetworkException extends Exception {

    private int errorCode = -1;
    private String errorMessage;
    private String dataJson;

    public NetworkException() {
    }

    public NetworkException(String message) {
        super(message);
        this.errorMessage = message;
    }

    public NetworkException(Throwable cause) {
        super(cause);
    }

    public NetworkException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * The message meant for the user: the server's text, or the default text of this kind of error.
     */
    public String getErrorMessage() {
        if (errorMessage != null) {
            return errorMessage;
        }
        return AppResources.getString3(getDefaultMessageId());
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * The "data" part of a failed response, if the server sent one.
     */
    public String getDataJson() {
        return dataJson;
    }

    public void setDataJson(String dataJson) {
        this.dataJson = dataJson;
    }

    protected int getDefaultMessageId() {
        return ResourceIds.StringIds.ext_270;
    }
}
