/*
 * Hook that a RouteRequest consults: before routing to a matched provider, after that provider has
 * routed, and in place of a provider when none matches. It is initialized once by
 * RouteBuilder.init.
 */
package com.galvonex.framework.router;

import android.content.Context;
import android.os.Bundle;

import com.galvonex.framework.router.cache.CacheRequest;

public interface RouteInterceptor {

    boolean onIntercept(Context context, String path, Bundle bundle, CacheRequest cacheRequest, String responseKey);

    void onAfterRoute(Context context, String path, Bundle bundle, CacheRequest cacheRequest, String responseKey);

    void initialize(Context context);

    boolean onInterceptWithoutCache(Context context, String path, Bundle bundle,String responseKey);
}
