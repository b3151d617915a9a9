/*
 * Adapts the system WebResourceResponse to ResponseWrapper so pipeResponse can set its stream,
 * encoding, MIME type and headers; each setter forwards straight to the wrapped response.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.intercept;

import android.os.Build;
import android.support.annotation.RequiresApi;

import java.io.InputStream;
import java.util.Map;

public class AndroidResponseWrapper extends ResponseWrapper<android.webkit.WebResourceResponse> {
    public AndroidResponseWrapper(android.webkit.WebResourceResponse response) {
        super(response);
    }

    @Override
    public void setData(InputStream in) {
        response.setData(in);
    }

    @Override
    public void setEncoding(String encoding) {
        response.setEncoding(encoding);
    }

    @Override
    public void setMimeType(String mimeType) {
        response.setMimeType(mimeType);
    }

    /**
     * The platform setter exists from API 21 only, so callers must check the SDK level first, as
     * pipeResponse does.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setResponseHeaders(Map<String, String> headers) {
        response.setResponseHeaders(headers);
    }
}
