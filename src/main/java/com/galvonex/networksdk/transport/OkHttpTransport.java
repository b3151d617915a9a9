/*
 * Sends ApiRequest objects over OkHttp, asynchronously through enqueue2 or blocking through
 * execute5. Two clients are built with the same interceptors, dispatcher and DNS: one with
 * 10-second timeouts for ordinary requests and one with 90-second timeouts for multipart uploads.
 * The Long tag of each request doubles as the id that enqueue2 returns and setTimeout uses to
 * cancel it. Failures are mapped through ExceptionMapper and recorded as network log entries.
 */
package com.galvonex.networksdk.transport;

import android.os.SystemClock;
import android.text.TextUtils;

import com.galvonex.logsdk.LogSdk2;
import com.galvonex.logsdk.NetworkLogEntry;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.request.MultipartRequest;
import com.galvonex.networksdk.util.HttpClientFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpTransport implements HttpEngine {

    private static final String TAG = OkHttpTransport.class.getSimpleName();

    private String userAgent;
    /**
     * Supplies the tag for each built request through getRequestTag; that tag becomes the request
     * id.
     */
    private RequestTag sessionConfig;

    private OkHttpClient longClient;
    private OkHttpClient shortClient;

    public OkHttpTransport(DnsResolver dnsResolver,
                           List<Interceptor> interceptors,
                           List<Interceptor> networkInterceptors,
                           String userAgent,
                           RequestTag sessionConfig) {
        shortClient = buildClient(dnsResolver, interceptors, networkInterceptors, 10, 10, 10);
        longClient = buildClient(dnsResolver, interceptors, networkInterceptors, 90, 90, 90);
        this.userAgent = userAgent;
        this.sessionConfig = sessionConfig;
    }

    private NetworkResponse parseResponse(Response resp) throws IOException {
        Map<String, String> headers = new HashMap<>();
        // OkHttp's header(name) returns the last value, so a repeated header keeps only its last
        // value.
        for (String name : resp.headers().names()) {
            headers.put(name, resp.header(name));
        }
        // The body is passed on as an unread stream, so whoever consumes the NetworkResponse must
        // read and close it.
        return new NetworkResponse(resp.code(), resp.body().byteStream(), headers);
    }

    private OkHttpClient buildClient(DnsResolver dnsResolver,
                                     List<Interceptor> interceptors,
                                     List<Interceptor> networkInterceptors,
                                     int connectTime, int readTime, int writeTime) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (interceptors != null && !interceptors.isEmpty()) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        if (networkInterceptors != null && !networkInterceptors.isEmpty()) {
            for (Interceptor interceptor : networkInterceptors) {
                builder.addNetworkInterceptor(interceptor);
            }
        }
        // Both clients share this dispatcher, so its concurrency limits apply to short and long
        // requests together.
        builder.dispatcher(HttpClientFactory.getDispatcher());
        if (dnsResolver != null) {
            builder.dns(new Dns() {
                @Override
                public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                    return dnsResolver.lookup(hostname);
                }
            });
        } else {
            builder.dns(HttpClientFactory.httpDns);
        }
        builder.connectTimeout(connectTime, TimeUnit.SECONDS);
        builder.readTimeout(readTime, TimeUnit.SECONDS);
        builder.writeTimeout(writeTime, TimeUnit.SECONDS);
        return builder.build();
    }


    private void logRequest(Request request, int code, int spendTime, String funcName) {
        NetworkLogEntry entry = new NetworkLogEntry();
        //version
        entry.setVersion("7");
        // Nothing is logged when the request was never built, as when execute5 fails inside
        // buildRequest.
        if (request != null && request.url() != null) {
            entry.setUrl(request.url().toString());
            //request tag
            String tag = request.tag().toString();
            // With no tag set, OkHttp 3 returns the request itself, whose string form contains
            // "Request", so such entries are logged as "-1".
            entry.setTag((TextUtils.isEmpty(tag) || tag.contains("Request")) ? "-1" : tag);
            //request result
            entry.setEvent(TextUtils.isEmpty(String.valueOf(code)) ? "0" : String.valueOf(code));
            //提供者
            entry.setFileName(getClass().getSimpleName());
            //方法名
            entry.setFuncName(funcName);
            // A request without a body makes contentLength throw here, which logs "0".
            try {
                entry.setExtra1(String.valueOf(request.body().contentLength()));
            } catch (Exception e) {
                entry.setExtra1("0");
            }
            entry.setExtra2(String.valueOf(spendTime));
            entry.setExtra3("-1");
            LogSdk2.logNetwork("", entry);
        }
    }

    @Override
    public long enqueue2(
            final ApiRequest<?> apiRequest, final ResponseListener listener) {
        long retValue = 0;

        OkHttpClient callClient;
        // Multipart uploads use the 90-second client; everything else uses the 10-second one.
        if (apiRequest instanceof MultipartRequest) {
            callClient = longClient;
        } else {
            callClient = shortClient;
        }

        try {
            final Request okRequest = HttpClientFactory.buildRequest(
                    apiRequest, userAgent
                    , sessionConfig.getRequestTag());
            final long startTime = SystemClock.elapsedRealtime();
            callClient.newCall(okRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (e instanceof SocketTimeoutException) {
                        // After a timeout, every pooled connection is closed so the next request
                        // opens fresh connections instead of reusing ones that may be stale.
                        callClient.connectionPool().evictAll();
                    }
                    // Logging is guarded so that a failure in logging cannot stop the error from
                    // reaching the listener.
                    try {
                        LogSdk2.e(TAG, "Send request failure:" + okRequest.url(), e);
                    } catch (Exception e1) {
                    }
                    NetworkException error = new ExceptionMapper(e).toNetworkException();
                    logRequest(okRequest, error.getErrorCode(), (int) (SystemClock.elapsedRealtime() - startTime), "sendRequest");
                    listener.onError(error);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    LogSdk2.i(TAG, "Send request success:" + call.request().url());
                    try {
                        NetworkResponse resp = parseResponse(response);
                        listener.onSuccess(resp);
                    } catch (Exception ex) {
                        listener.onError(new ExceptionMapper(ex).toNetworkException());
                    }
                }
            });
            // The request tag must be a Long; its value is the id setTimeout accepts. -1 is
            // returned, after onError, when building or enqueuing throws.
            retValue = (long) okRequest.tag();
        } catch (Exception e) {
            LogSdk2.e(TAG, "Send request error:" + apiRequest.getUrl(), e);
            listener.onError(new NetworkException(e));
            retValue = -1L;
        }
        return retValue;
    }

    @Override
    public void setTimeout(long timeout) {
        // Negative ids are ignored. Queued and running calls on both clients are cancelled when
        // their tag equals the id; OkHttp then reports cancelled async calls through onFailure, so
        // their listeners get onError.
        if (timeout >= 0) {
            // Boxed to Long because Long.equals matches only another Long tag.
            Long id = timeout;
            for (Call call : shortClient.dispatcher().queuedCalls()) {
                if (id.equals(call.request().tag())) {
                    call.cancel();
                }
            }
            for (Call call : shortClient.dispatcher().runningCalls()) {
                if (id.equals(call.request().tag())) {
                    call.cancel();
                }
            }
            for (Call call : longClient.dispatcher().queuedCalls()) {
                if (id.equals(call.request().tag())) {
                    call.cancel();
                }
            }
            for (Call call : longClient.dispatcher().runningCalls()) {
                if (id.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }

    @Override
    public NetworkResponse execute5(ApiRequest<?> apiRequest)
            throws NetworkException {
        Response response = null;
        Request request = null;
        long startTime = 0L;

        OkHttpClient tmpClient;
        if (apiRequest instanceof MultipartRequest) {
            tmpClient = longClient;
        } else {
            tmpClient = shortClient;
        }

        try {
            request = HttpClientFactory.buildRequest(
                    apiRequest, userAgent
                    , sessionConfig.getRequestTag());
            startTime = SystemClock.elapsedRealtime();
            response = tmpClient.newCall(request).execute();
            // Blocks the calling thread. Only failures are logged; a successful response is
            // returned without a log entry.
            return parseResponse(response);
        } catch (Exception e) {
            // If buildRequest threw, request is null and startTime is 0, so logRequest skips the
            // entry and only the mapped exception is thrown.
            if (e instanceof SocketTimeoutException) {
                tmpClient.connectionPool().evictAll();
            }
            logRequest(request
                    , new ExceptionMapper(e).toNetworkException().getErrorCode()
                    , (int) (SystemClock.elapsedRealtime() - startTime)
                    , "performRequest");
            throw new ExceptionMapper(e).toNetworkException();
        }
    }

    @Override
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
