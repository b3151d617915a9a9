/*
 * Pairs an IpcRequest callback with one payload: either a request Bundle, which ServiceStub queues
 * for synchronous requests, or serialized response bytes waiting to be delivered. Whichever
 * constructor is used leaves the other payload null.
 */
package com.galvonex.imsdk.service;

import android.os.Bundle;

import com.galvonex.imsdk.IpcRequest;

public class ServiceRequest {
    private IpcRequest callback;
    private Bundle properties;
    private byte[] requestBytes;

    public ServiceRequest(IpcRequest callback, Bundle properties) {
        this.callback = callback;
        this.properties = properties;
    }

    public ServiceRequest(IpcRequest callback, byte[] requestBytes) {
        this.callback = callback;
        this.requestBytes = requestBytes;
    }

    public IpcRequest getCallback() {
        return callback;
    }

    public byte[] getRequestBytes() {
        return requestBytes;
    }

    public Bundle getProperties() {
        return properties;
    }
}
