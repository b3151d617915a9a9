package com.melvenix.android.network.error;

import com.melvenix.android.network.exception.AbsException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Turns an exception thrown by a request task into the message the task's error carries.
 */
public class ErrorMessages {

    public static String getExceptionMessage(Exception e) {
        if (e == null) {
            return "";
        }
        if (e instanceof AbsException) {
            return ((AbsException) e).getErrorMessage();
        }
        if (e instanceof SocketTimeoutException) {
            return "Network timeout";
        }
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return "Network unavailable";
        }
        return e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
    }
}
