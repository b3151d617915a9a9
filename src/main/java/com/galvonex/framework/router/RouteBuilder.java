/*
 * Static entry point of the router. Providers are collected here, then request builds a
 * RouteRequest, which asks findProvider for a provider and asks getInterceptor for the
 * interceptor. Later, deliverSuccess and deliverResult take the pending callback out of
 * CallbackCenter by its key and invoke it. Because unregister removes the key, a second delivery
 * for the same key does nothing.
 */
package com.galvonex.framework.router;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class RouteBuilder {
    /**
     * A plain static list with no synchronization. Providers are appended in the order they are
     * added and never removed.
     */
    private static List<RouteProvider> providers = new ArrayList<>();
    private static RouteInterceptor interceptor;

    private static volatile boolean initialized = false;

    public static void addProvider(RouteProvider provider) {
        if (provider != null) {
            providers.add(provider);
        }
    }

    public static void setInterceptor(RouteInterceptor interceptor) {
        RouteBuilder.interceptor = interceptor;
    }

    // the most recently added provider that matches wins
    static RouteProvider findProvider(String path) {
        RouteProvider provider = null;
        // The iterator starts past the last element and walks backward. For example, if providers
        // A then B both match a path, B is returned. Null means no provider matches.
        ListIterator<RouteProvider> iterator = providers.listIterator(providers.size());
        while (iterator.hasPrevious()) {
            RouteProvider candidate = iterator.previous();
            if (candidate.matches(path)) {
                provider = candidate;
                break;
            }
        }
        return provider;
    }

    static RouteInterceptor getInterceptor(){
        return interceptor;
    }

    public static void init(Context context) {
        // Runs only once, for the first non-null context. The interceptor must be set before that
        // call, or its initialize is never run.
        if (context != null && !initialized) {
            // The application context is passed to the interceptor, so it does not hold on to an
            // Activity.
            context = context.getApplicationContext();
            initialized = true;
            if (interceptor != null) {
                interceptor.initialize(context);
            }
        }
    }

    /**
     * Registers the providers of a route table, in its order.
     */
    public static void init(Iterable<? extends RouteProvider> table) {
        for (RouteProvider provider : table) {
            addProvider(provider);
        }
    }

    public static RouteRequest request(Context context, String url) {
        // Each request calls init, so the first request with a non-null context also initializes
        // the router.
        init(context);
        return new RouteRequest(context, url);

    }

    public static void deliverSuccess(String key, String json) {
        // Removing the callback before invoking it means a repeated key, or one already cleared by
        // removeByTag, delivers nothing.
        RouteCallback cb = CallbackCenter.unregister(key);
        if (cb != null) {
            // For a CallbackAdapter, callback(true, ...) only calls onSuccess, so this json never
            // reaches onComplete.
            cb.callback(true,json);
        }
    }

    public static RouteCallback getCallback(String key) {
        // This also removes the registration, so a later deliver call with the same key finds
        // nothing.
        return CallbackCenter.unregister(key);
    }



    public static <CallbackData> void deliverResult(boolean isSuccess,String key, CallbackData data) {
        RouteCallback cb = CallbackCenter.unregister(key);
        if (cb != null){
            // An adapter gets onSuccess before onComplete on success. On failure it gets only
            // onComplete(false, data), never onFailure.
            if (cb instanceof CallbackAdapter){
                if (isSuccess) {
                    ((CallbackAdapter) cb).onSuccess();
                }
                ((CallbackAdapter) cb).onComplete(isSuccess,data);
            }else {
                cb.callback(isSuccess,data);
            }
        }
    }

}
