/*
 * Lets pipeResponse fill a response without knowing which kernel's type it is; each subclass
 * forwards these four setters to the wrapped response object.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.intercept;

import java.io.InputStream;
import java.util.Map;

/**
 * WebResourceResponse wrapper
 */
public abstract class ResponseWrapper<ResResponse> {
    protected ResResponse response;

    public ResponseWrapper(ResResponse response) {
        this.response = response;
    }

    public abstract void setData(InputStream in);

    public abstract void setEncoding(String encoding);

    public abstract void setMimeType(String mimeType);

    public abstract void setResponseHeaders(Map<String, String> headers);

}
