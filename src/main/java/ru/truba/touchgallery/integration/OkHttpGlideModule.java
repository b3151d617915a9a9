/*
 * Glide module that routes GlideUrl loads through OkHttp with download progress reporting. The
 * client's network interceptor wraps every response body in a ProgressResponseBody. Reading that
 * body reports byte counts to a ProgressDispatcher, which looks up listeners registered by URL.
 */
package ru.truba.touchgallery.integration;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.galvonex.networksdk.util.HttpClientFactory;
import com.galvonex.networksdk.util.UserAgentHolder;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ru.truba.touchgallery.util.DownloadListener2;

public class OkHttpGlideModule implements GlideModule {
    private static OkHttpClient buildProgressClient(DownloadListener2 listener) {

        final DownloadListener2 finalListener = listener;
        // Derived from the shared client through newBuilder, so it keeps that client's settings
        // and only adds the interceptor.
        return HttpClientFactory.getHttpClient()
                .newBuilder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Response response = chain.proceed(request);
                        return response.newBuilder()
                                .body(new ProgressResponseBody(request.url(), response.body(), finalListener))
                                .build();
                    }

                    @Override
                    public String toString() {
                        return "R" + OkHttpGlideModule.class.getSimpleName()
                                +
                                "$Interceptor@" + Integer
                                .toHexString(hashCode());
                    }
                }).build();

    }


    private OkHttpClient createClient() {
        // A new dispatcher each time, but its listener maps are static, so every instance sees the
        // same registrations.
        return buildProgressClient(new ProgressDispatcher());
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

        // Replaces Glide's GlideUrl-to-InputStream loader with one that carries the user agent
        // string.
        glide.register(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(createClient(), UserAgentHolder.getUserAgent2()));

    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

    }

}
