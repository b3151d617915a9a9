/*
 * Fetches one GlideUrl as an InputStream over an OkHttp call. Glide calls loadData, which runs the
 * request synchronously. A cancel from another thread reaches the call through the volatile field,
 * and cleanup closes the stream and response body afterwards.
 */
package ru.truba.touchgallery.integration;

import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpStreamFetcher implements DataFetcher {
    private final Call.Factory callFactory;
    private final GlideUrl glideUrl;
    private InputStream stream;
    private ResponseBody responseBody;
    /**
     * Volatile so that cancel on another thread sees the call set by loadStream; before that,
     * cancel does nothing.
     */
    private volatile Call call;
    private String userAgent;

    public OkHttpStreamFetcher(Call.Factory callFactory, GlideUrl glideUrl, String userAgent) {
        this.callFactory = callFactory;
        this.glideUrl = glideUrl;
        this.userAgent = userAgent;
    }


    @Override
    public void cancel() {
        Call local = this.call;
        if (local != null) {
            local.cancel();
        }
    }

    @Override
    public void cleanup() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
        }

        if (responseBody != null) {
            responseBody.close();
        }
    }

    @Override
    public Object loadData(Priority priority) throws Exception {
        return loadStream(priority);
    }

    public InputStream loadStream(Priority priority) throws Exception {
        Request.Builder requestBuilder = new Request.Builder().url(glideUrl.toStringUrl());

        for (Map.Entry<String, String> headerEntry : glideUrl.getHeaders().entrySet()) {
            String key = headerEntry.getKey();
            // A configured non-empty user agent replaces the value of a User-Agent header already
            // present in the GlideUrl; if the URL carries no such header, none is added.
            if (("User-Agent").equals(key) && !TextUtils.isEmpty(userAgent)) {
                requestBuilder.addHeader(key, userAgent);
            } else {
                requestBuilder.addHeader(key, headerEntry.getValue());
            }
        }
        Request request = requestBuilder.build();
        Response response;
        call = callFactory.newCall(request);
        response = call.execute();
        // Stored before the status check so that cleanup still closes the body when the failure
        // below is thrown.
        responseBody = response.body();
        if (!response.isSuccessful()) {
            throw new IOException("Request failed with code: " + response.code());
        }

        long contentLength = responseBody.contentLength();
        // Wraps the body stream with the reported length, which OkHttp gives as -1 when the server
        // sends none.
        stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
        return stream;
    }

    @Override
    public String getId() {
        // Glide uses this as the cache identity, so two URLs with the same cache key share cached
        // data.
        return glideUrl.getCacheKey();
    }


}
