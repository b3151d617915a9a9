/*
 * Builds and caches two OkHttp clients and turns SDK request objects into OkHttp Requests. Both
 * lazily created clients share one Dispatcher, so their calls draw on the same thread pool and
 * concurrency limits. The main client resolves hosts through httpDns, which for two domain
 * suffixes asks an HTTP DNS endpoint through the second, cached client and otherwise uses system
 * DNS. buildRequest maps a request's method, parameters, files and headers onto a Request and tags
 * it with a sequence number.
 */
package com.galvonex.networksdk.util;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.galvonex.logsdk.LogSdk2;
import com.galvonex.networksdk.ResourceIds;
import com.galvonex.networksdk.SdkConfig;
import com.galvonex.networksdk.transport.ProgressRequestBody;
import com.galvonex.networksdk.http.RequestInterceptor;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.request.MultipartRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Cache;
import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * okhttp获取client的工具类 负责创建Request
 *
 */
public final class HttpClientFactory {

    /**
     * Source of the tag set in buildRequest. It starts at 0 and rises by one for each built
     * request, across all threads.
     */
    private static final AtomicLong requestCounter = new AtomicLong();
    private static OkHttpClient client;
    private static OkHttpClient httpDnsClient;

    //Dispatcher 线程池
    static Dispatcher dispatcher;

    // 指定域名通过 HTTP DNS 解析，其余域名及 IP 走系统 DNS
    public static Dns httpDns = new Dns() {
        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            if (hostname == null) throw new UnknownHostException("hostname == null");
            List<InetAddress> addresses = null;
            if (!hostname.matches("\\b(?:\\d{1,3}\\.){3}\\d{1,3}\\b")
                    && (hostname.toLowerCase().endsWith("corp-chat.example") || hostname.toLowerCase().endsWith("corp-social.example"))) {
                try {
                    String url = "http://119.29.29.29/d?dn=" + hostname;
                    Request request = new Request.Builder().url(url).get().build();
                    // Runs synchronously on the calling thread through the separate client, which
                    // does not use httpDns, so this lookup cannot recurse into itself.
                    String response = HttpClientFactory.getHttpDnsClient().newCall(request).execute().body().string();
                    LogSdk2.d("OkHttpUtil", "HTTP_DNS success! (" + hostname + "->" + response + ")");
                    // Only the first ';'-separated entry of the reply is used. Anything not shaped
                    // like a dotted quad, including an empty reply, falls back to system DNS.
                    String ip = response.split(";")[0];
                    if (ip.matches("\\b(?:\\d{1,3}\\.){3}\\d{1,3}\\b")) {
                        addresses = Arrays.asList(InetAddress.getAllByName(ip));
                    } else {

                        addresses = Dns.SYSTEM.lookup(hostname);
                    }
                } catch (IOException e) {
                    // Any network or read failure of the HTTP DNS call falls back to system DNS,
                    // so these domains still resolve when the endpoint is unreachable.
                    addresses = Dns.SYSTEM.lookup(hostname);
                }
            } else {
                addresses = Dns.SYSTEM.lookup(hostname);
            }
            return addresses;
        }
    };


    /**
     * Lazily creates the single Dispatcher shared by both clients and by WebSocketConnection. It
     * is synchronized so that two concurrent first calls cannot create two instances.
     */
    public static synchronized Dispatcher getDispatcher() {
        if (dispatcher == null) {
            dispatcher = new Dispatcher();
        }
        return dispatcher;
    }

    /**
     * Built once and reused. SdkConfig must already supply the external cache directory, because
     * the 60 MB response cache lives in its 'okhttp' subfolder. RequestInterceptor runs on every
     * call, and debug builds add Stetho as a network interceptor.
     */
    public static synchronized OkHttpClient getHttpClient() {
        if (client == null) {
            File cacheFolder = SdkConfig.getInstance().getExternalCacheDir();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new RequestInterceptor());
            if (SdkConfig.getInstance().isDebug()) {
                StethoInterceptor stethoInterceptor = new StethoInterceptor();
                builder.addNetworkInterceptor(stethoInterceptor);
            }
            builder.cache(new Cache(new File(cacheFolder, "okhttp"), 60 * 1024 * 1024));
            builder.dispatcher(getDispatcher());
            builder.dns(httpDns);
            client = builder.build();
        }

        return client;
    }

    /**
     * Used for HTTP DNS queries, with a 1 MB cache in the 'httpdns' subfolder and OkHttp's default
     * resolver.
     */
    public static synchronized OkHttpClient getHttpDnsClient() {
        if (httpDnsClient == null) {
            File cacheFolder = SdkConfig.getInstance().getExternalCacheDir();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.dispatcher(getDispatcher());
            if (SdkConfig.getInstance().isDebug()) {
                StethoInterceptor stethoInterceptor = new StethoInterceptor();
                builder.addNetworkInterceptor(stethoInterceptor);
            }
            // Rewrites every network response to max-age=600, so the cache answers repeated
            // lookups of the same hostname for ten minutes instead of querying the endpoint again.
            builder.addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder().header("Cache-Control", "max-age=600").build();
                }
            });
            builder.cache(new Cache(new File(cacheFolder, "httpdns"), 1024 * 1024));
            httpDnsClient = builder.build();
        }

        return httpDnsClient;
    }

    /**
     * 生成okhttp build方法用到的Request | 文件上传
     */
    public static Request buildRequest(ApiRequest<?> request, String userAgent, String language) throws Exception {
        // Adds User-Agent and Accept-Language when they are given, encodes parameters by method,
        // then appends the request's own headers and a sequence tag. A listed upload file that
        // does not exist throws FileNotFoundException, and any method other than 0 or 1 throws
        // IllegalArgumentException.
        Request.Builder requestbBuilder = new Request.Builder();
        requestbBuilder.url(request.getUrl());
        //添加user agent
        if (userAgent != null) {
            // With userAgent 'X' and language 'en', the header becomes 'X;lang:en;'.
            requestbBuilder.addHeader("User-Agent", userAgent + ";lang:" + language + ";");
        }
        //添加语言环境
        if (language != null) {
            requestbBuilder.addHeader("Accept-Language", language);
        }
        //添加参数 | 文件上传 (0 = GET, 1 = POST)
        if (request.getMethod() == 0) {
            // Rebuilding from the current URL keeps any query already in getUrl() and appends each
            // parameter with a non-null key. OkHttp percent-encodes the names and values.
            HttpUrl.Builder urlBuilder = requestbBuilder.build().url().newBuilder();
            Map<String, String> params = request.getParams();
            for (String key : params.keySet()) {
                if (key != null) {
                    urlBuilder.addQueryParameter(key, params.get(key));
                }
            }
            requestbBuilder.url(urlBuilder.build());
        } else if (request.getMethod() == 1) {
            if (request instanceof BaseRequest) {
                BaseRequest<?> baseRequest = (BaseRequest<?>) request;
                String pureJSON = baseRequest.getPureJSON();
                MediaType json = MediaType.parse(baseRequest.getMediaType());
                requestbBuilder.post(RequestBody.create(json, pureJSON));
            } else if (request instanceof MultipartRequest) {
                MultipartRequest<?> mrequest = (MultipartRequest<?>) request;
                MultipartBody.Builder mBuilder = new MultipartBody.Builder();
                mBuilder.setType(MultipartBody.FORM);
                Map<String, String> params = mrequest.getParams();
                for (String key : params.keySet()) {
                    String value = params.get(key);
                    if (value != null) {
                        mBuilder.addFormDataPart(key, value);
                    }
                }
                Map<String, List<String>> filePaths = mrequest.getFilePaths();

                MediaType FILE_TYPE = MediaType.parse(((MultipartRequest) request).getMediaType());
                if (filePaths != null && !filePaths.isEmpty()) {
                    for (String key : filePaths.keySet()) {
                        // The counter is kept per field key. The first file keeps the key and
                        // later ones get a numeric suffix, so three files under 'img' become the
                        // parts 'img', 'img1' and 'img2'. Null or empty paths are skipped without
                        // advancing the counter.
                        int i = 0;
                        List<String> paths = filePaths.get(key);
                        for (String path : paths) {
                            if (path != null && !path.isEmpty()) {
                                File file = new File(path);
                                String partName = key;
                                if (i > 0) {
                                    partName = key + i;
                                }
                                i++;
                                if (file.exists()) {
                                    mBuilder.addFormDataPart(partName, file.getName(), RequestBody.create(FILE_TYPE, file));
                                } else {
                                    // One missing file aborts the whole build, so no partial body
                                    // is produced.
                                    throw new FileNotFoundException("File" + "[" + path + "] Not Found");
                                }
                            }
                        }
                    }
                }
                MultipartBody mRequestBody = mBuilder.build();
                // The body is wrapped in ProgressRequestBody only when a listener is set, so plain
                // uploads send the multipart body unchanged.
                requestbBuilder.post(((MultipartRequest) request).getProgressListener() != null ?
                        (new ProgressRequestBody(mRequestBody, ((MultipartRequest) request).getProgressListener())) : mRequestBody);
            } else {
                // Any other ApiRequest type is posted as a URL-encoded form, and null values are
                // dropped.
                FormBody.Builder formBuilder = new FormBody.Builder();
                Map<String, String> params = request.getParams();
                for (String key : params.keySet()) {
                    String value = params.get(key);
                    if (value != null) {
                        formBuilder.add(key, value);
                    }
                }
                requestbBuilder.post(formBuilder.build());
            }

        } else {
            throw new IllegalArgumentException(AppResources.getString3(ResourceIds.StringIds.not_support_temporary)
                    + request.getMethod() + AppResources.getString3(ResourceIds.StringIds.method_request));
        }

        // These headers are added after the defaults with addHeader, so a header with the same
        // name, such as User-Agent, is sent twice rather than replaced.
        Map<String, String> params = request.getHeaders();
        for (String key : params.keySet()) {
            requestbBuilder.addHeader(key, params.get(key));
        }

        // The tag is the next counter value as a Long, for example 0 for the first request built.
        requestbBuilder.tag(requestCounter.getAndIncrement());

        return requestbBuilder.build();
    }
}
