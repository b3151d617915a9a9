package com.galvonex.networksdk.http;

import android.text.TextUtils;

import com.galvonex.networksdk.SdkConfig;
import com.galvonex.networksdk.util.UserAgentHolder;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the app's User-Agent and, once logged in, the openToken header to calls of the shared
 * client, the same headers that ApiRequest calls carry.
 */
public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        String userAgent = UserAgentHolder.getUserAgent2();
        if (!TextUtils.isEmpty(userAgent)) {
            builder.header("User-Agent", userAgent);
        }
        String openToken = SdkConfig.getInstance().getOpenToken();
        if (!TextUtils.isEmpty(openToken)) {
            builder.header("openToken", openToken);
        }
        return chain.proceed(builder.build());
    }
}
