package com.pelrofen.sdk;

import java.net.HttpURLConnection;

/**
 * One request of BaseAPI.operation: post writes the request (a GET writes nothing) and
 * onResponseOk reads an answer of status 200.
 */
public abstract class Ope {

    public void post(HttpURLConnection conn) throws PostException {
    }

    public abstract void onResponseOk(HttpURLConnection conn, int responseCode) throws BaseException;
}
