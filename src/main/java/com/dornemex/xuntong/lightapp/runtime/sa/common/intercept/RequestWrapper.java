/*
 * Presents an X5 WebResourceRequest as a system WebResourceRequest so one intercept routine serves
 * both WebView kernels; each method forwards to the wrapped request except isRedirect.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.intercept;

import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.webkit.WebResourceRequest;

import java.util.Map;

/**
 * Needed because the system request interface exists from API 21.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
public class RequestWrapper implements WebResourceRequest {
    private com.tencent.smtt.export.external.interfaces.WebResourceRequest request;

    public RequestWrapper(com.tencent.smtt.export.external.interfaces.WebResourceRequest request) {
        this.request = request;
    }

    @Override
    public Uri getUrl() {
        return request.getUrl();
    }

    @Override
    public boolean isForMainFrame() {
        return request.isForMainFrame();
    }

    @Override
    public boolean isRedirect() {
        // Always false, whatever the wrapped request reports; intercept never reads this value.
        return false;
    }

    @Override
    public boolean hasGesture() {
        return request.hasGesture();
    }

    @Override
    public String getMethod() {
        return request.getMethod();
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        return request.getRequestHeaders();
    }

}
