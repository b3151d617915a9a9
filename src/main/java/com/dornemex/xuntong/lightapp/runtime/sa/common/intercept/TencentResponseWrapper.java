/*
 * Adapts the X5 WebResourceResponse to ResponseWrapper by forwarding each setter to it, so
 * pipeResponse can fill X5 responses like system ones.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.intercept;

import java.io.InputStream;
import java.util.Map;

public class TencentResponseWrapper extends ResponseWrapper<com.tencent.smtt.export.external.interfaces.WebResourceResponse> {
    public TencentResponseWrapper(com.tencent.smtt.export.external.interfaces.WebResourceResponse response) {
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
     * Carries no API-level annotation, yet pipeResponse only calls it from Lollipop on.
     */
    @Override
    public void setResponseHeaders(Map<String, String> headers) {
        response.setResponseHeaders(headers);
    }
}
