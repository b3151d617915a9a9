/*
 * Single entry point for intercepting WebView image requests from the system kernel or the X5
 * kernel. A lazily created singleton owns one thread pool and shares it with both interceptors,
 * which hand each accepted request to a background load task. The request variants require the
 * Accept header to start with image/webp; the URL variants skip that check and load with GET.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.intercept;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 资源拦截器
 */
public class ResourceInterceptor {
    private final String TAG = getClass().getSimpleName();
    private ExecutorService executor;
    private AndroidInterceptor androidInterceptor;
    private TencentInterceptor tencentInterceptor;

    private ResourceInterceptor() {
        // With a SynchronousQueue nothing waits in line: each task takes an idle thread or a new
        // one up to 20, and once 20 are busy execute throws RejectedExecutionException, which
        // pipeResponse turns into a null response. Threads above the two core ones end after 50
        // idle seconds.
        executor = new ThreadPoolExecutor(2, 20, 50, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        androidInterceptor = new AndroidInterceptor(executor);
        tencentInterceptor = new TencentInterceptor(executor);
    }

    public static ResourceInterceptor getInstance() {
        return InterceptorHolder.instance;
    }

    private static class InterceptorHolder {
        private final static ResourceInterceptor instance = new ResourceInterceptor();
    }

    /**
     * 拦截腾讯内核的请求
     *
     * @param request 请求实体
     * @return WebResourceResponse
     */
    @Nullable
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse interceptRequest(@NonNull WebResourceRequest request) {
        // The X5 request is wrapped so the shared intercept logic, typed on the system request,
        // can read it.
        return tencentInterceptor.intercept(new RequestWrapper(request));
    }

    /**
     * 拦截系统内核的请求
     *
     * @param request 请求
     * @return android.webkit.WebResourceResponse
     */
    @Nullable
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    public android.webkit.WebResourceResponse interceptAndroidRequest(@NonNull android.webkit.WebResourceRequest request) {
        return androidInterceptor.intercept(request);
    }

    /**
     * 拦截系统内核的请求
     * <br>
     * 拦截规则：根据URL的后缀来判断
     *
     * @param url url
     * @return android.webkit.WebResourceResponse
     */
    @Nullable
    public android.webkit.WebResourceResponse interceptAndroidUrl(@NonNull String url) {
        // A null method makes the load task use GET.
        return androidInterceptor.buildImageResponse(url, null);
    }

    /**
     * 拦截腾讯内核的请求
     * <br>
     * 拦截规则：根据URL的后缀来判断
     *
     * @param url url
     * @return WebResourceResponse
     */
    @Nullable
    public WebResourceResponse interceptTencentUrl(@NonNull String url) {
        return tencentInterceptor.buildResponse(url, null);
    }
}
