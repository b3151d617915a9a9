/*
 * Intercepts image requests from the X5 WebView kernel the same way as the system interceptor:
 * non-image URLs get null, image URLs get a response whose body streams in from a background load
 * task.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.intercept;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.galvonex.utils.Logger;

import java.util.concurrent.ExecutorService;

/**
 * TX X5资源拦截器
 */
public class TencentInterceptor extends ResourceInterceptor2<WebResourceResponse> {
    /**
     * Holds the same value as the inherited TAG, as both use getClass().getSimpleName().
     */
    private final String TAG = getClass().getSimpleName();

    public TencentInterceptor(ExecutorService executor) {
        super(executor);
    }

    @Override
    public WebResourceResponse createResponse(@NonNull String url, @Nullable String requestMethod) {
        return buildResponse(url, requestMethod);
    }

    /**
     * 从URL构建图片资源拦截响应
     */
    public WebResourceResponse buildResponse(@NonNull String url, @Nullable String requestMethod) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        if (!isImageUrl(url)) {
            return null;
        }

        Logger.info(TAG, "intercept | url:" + url + "  reqMethod:" + requestMethod);
        // MIME type and data start empty; pipeResponse fills them, and a failure there drops this
        // object and returns null.
        WebResourceResponse response = new WebResourceResponse(null, "UTF-8", null);
        if (!pipeResponse(new TencentResponseWrapper(response), url, requestMethod)) {
            return null;
        }

        return response;
    }

}
