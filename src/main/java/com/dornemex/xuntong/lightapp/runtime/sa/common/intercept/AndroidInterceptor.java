/*
 * Intercepts image requests from the system WebView and answers them with a streamed response. The
 * Accept-header check in the inherited intercept leads to createResponse, which filters by URL
 * extension and lets pipeResponse attach a pipe that a background task fills.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.intercept;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import java.util.concurrent.ExecutorService;

/**
 * 系统webkit资源拦截器
 */
public class AndroidInterceptor extends ResourceInterceptor2<android.webkit.WebResourceResponse> {

    public AndroidInterceptor(ExecutorService executor) {
        super(executor);
    }

    @Override
    public WebResourceResponse createResponse(@NonNull String url, @Nullable String requestMethod) {
        return buildImageResponse(url, requestMethod);
    }

    /**
     * 从URL构建图片资源拦截响应
     */
    public android.webkit.WebResourceResponse buildImageResponse(@NonNull String url, @Nullable String requestMethod) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        if (!isImageUrl(url)) {
            return null;
        }

        // The response starts with no MIME type and no data; pipeResponse fills both before this
        // object is returned, and on failure it is dropped and null is returned.
        android.webkit.WebResourceResponse response = new android.webkit.WebResourceResponse(null, "UTF-8", null);
        if (!pipeResponse(new AndroidResponseWrapper(response), url, requestMethod)) {
            return null;
        }

        return response;
    }

}
