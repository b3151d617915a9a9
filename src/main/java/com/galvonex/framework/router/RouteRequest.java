/*
 * Builder for one navigation: it carries the flags and the bundle, then starts routing. It
 * registers the callback, picks the newest matching provider, and lets the interceptor claim the
 * route either before the provider or in place of it.
 */
package com.galvonex.framework.router;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.galvonex.framework.router.cache.CacheRequest;

public class RouteRequest {
    private Context mContext;
    private String mUrl;
    private int flags;
    private Bundle bundle;
    private CacheRequest cacheRequest;

    RouteRequest(Context mContext, String mUrl) {
        this.mContext = mContext;
        this.mUrl = mUrl;
    }

    public boolean start(RouteCallback callback) {
        return startWithTag(callback, null);
    }

    public boolean startWithTag(RouteCallback callback, @Nullable Object tag) {
        RouteProvider provider = RouteBuilder.findProvider(mUrl);
        // The callback is registered before any routing, so the provider or interceptor can
        // receive its key and deliver to it later. When the callback is null, the key is null.
        String cbKey = CallbackCenter.register(mContext, callback, tag);
        String url = mUrl;
        RouteInterceptor interceptor = RouteBuilder.getInterceptor();
        boolean isSuccess = true;
        if (provider != null) {
            boolean intercepted = false;
            if (interceptor != null){
                intercepted = interceptor.onIntercept(mContext, url, bundle, cacheRequest,cbKey);
            }
            // When a matched provider exists, the result is true whether the interceptor took the
            // route or the provider did.
            if (!intercepted) {
                provider.route(mContext, url, flags, bundle,cbKey);
                if (interceptor != null) {
                    interceptor.onAfterRoute(mContext, url, bundle, cacheRequest,cbKey);
                }
            }
        } else {
            if (interceptor != null) {
                // 没有处理的provider，尝试用拦截器处理。若拦截器有处理，则返回true
                boolean intercepted = interceptor.onInterceptWithoutCache(mContext,url,bundle,cbKey);
                if (!intercepted){
                    isSuccess = false;
                }
            }else{
                isSuccess = false;
            }
            // On failure the key is removed first, so a late delivery for it finds nothing, and
            // then the callback is told at once with a message that contains the URL.
            if (!isSuccess){
                //无法处理，则提前移除储存的callback
                CallbackCenter.unregister(cbKey);
                if (callback != null){
                    String msg = "No route item for path:" + mUrl;
                    callback.onFailure(msg);
                }

            }

        }
        return isSuccess;
    }

    public boolean go() {
        return startWithTag(null, null);
    }

    public RouteRequest addFlags(int flags) {
        // Flags accumulate by OR. For example, addFlags(0x1) then addFlags(0x4) leaves 0x5.
        this.flags |= flags;
        return this;
    }

    public RouteRequest setBundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }



}
