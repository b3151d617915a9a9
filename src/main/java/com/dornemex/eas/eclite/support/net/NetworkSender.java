/*
 * Sends a request synchronously over a shared OkHttp client and fills a BaseResponse with decoded
 * content or an error message. send picks a base URL from the request type and appends the
 * normalized path. sendRequest then sets the headers, builds a query, JSON, form or multipart body
 * from the method and mode, runs the call and decodes the bytes. Every request is signed by an
 * OAuth interceptor whose token comes from setTokenWithSecret, and setHost must run before send so
 * the type-based URLs exist. Failures inside the request try block and during decoding go to
 * response.raiseException rather than being thrown.
 */
package com.dornemex.eas.eclite.support.net;

import android.content.Intent;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.store.prefs.ChatManager;
import com.galvonex.EditionUtils;
import com.galvonex.language.LanguageManager;
import com.galvonex.networksdk.transport.LoggingInterceptor;
import com.galvonex.networksdk.transport.OAuthSigner;
import com.galvonex.networksdk.transport.ProgressRequestBody;
import com.galvonex.networksdk.util.HttpClientFactory;
import com.galvonex.networksdk.util.UserAgentHolder;
import com.galvonex.utils.DeviceInfoUtils;
import com.galvonex.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Random;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import se.akerfeldt.okhttp.signpost.SigningInterceptor;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

@Deprecated
public class NetworkSender {

    private static MediaType jsonMediaType = MediaType.parse("application/json");

    private static MediaType binaryMediaType = MediaType.parse("application/octet-stream");

    private static OkHttpClient httpClient;

    private static String baseUrl, xuntongUrl, golUrl;

    private static String golHost = "";
    private static String xuntongHost = "";
    private static String baseHost = "";

    /**
     * One signer is shared by the client's SigningInterceptor, so setTokenWithSecret affects every
     * later request.
     */
    private static OAuthSigner oauthSigner = new OAuthSigner();

    /**
     * Source of the per-request yzj_nonce header value.
     */
    private static final Random random = new SecureRandom();

    static {
        // Built at class load; when that build is not cached, the field stays null until a later
        // getHttpClient call caches one.
        httpClient = getHttpClient();
    }

    /**
     * synchronized so two threads cannot both build and cache a client; the dispatcher and DNS
     * come from HttpClientFactory.
     */
    public static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new SigningInterceptor(oauthSigner));
            builder.addInterceptor(new LoggingInterceptor());
            builder.dispatcher(HttpClientFactory.getDispatcher());
            builder.dns(HttpClientFactory.httpDns);
            if (EditionUtils.isMixed() && StringUtils.isEmpty(DeviceInfoUtils.getIMEI())) {
                // Not cached, so a later call builds the client again once the IMEI is known
                return builder.build();
            } else {
                httpClient = builder.build();
            }
        }
        return httpClient;
    }

    public static void send(BaseRequest request, BaseResponse response) {
        String host = getBaseUrl(request.getType());
        String path = request.getNormalizedPath();
        sendRequest(request, response, host + path);
    }

    private static void sendRequest(BaseRequest request, BaseResponse response, String url) {
        Request.Builder builder = new Request.Builder()
                .addHeader("User-Agent", UserAgentHolder.getUserAgent2() + ";lang:" + LanguageManager.getLocaleTag() + ";")
                .addHeader("Accept-Language", LanguageManager.getLocaleTag())
                .url(url);
        byte[] content = null;

        try {
            // GET adds params to the query only in mode 1, and other modes keep the URL unchanged;
            // params with null values are skipped.
            if ("GET".equals(request.getMethod())) {
                if (request.getMode() == 1) {
                    HttpUrl.Builder ub = HttpUrl.parse(url).newBuilder();
                    for (Header param : request.getParams()) {
                        if (param.value != null)
                            ub.addQueryParameter(param.name, param.value);
                    }
                    // Types 2 and 5 also carry openToken in the query, form, multipart or JSON
                    // body, besides the header added below.
                    if (request.getType() == 2 || request.getType() == 5) {
                        ub.addQueryParameter("openToken", AppPrefs.getInstance().getOpenToken());
                    }
                    builder.url(ub.build());
                }
            } else if ("POST".equals(request.getMethod())) {
                // A streaming request sends its JSON body whatever its mode.
                if (request.isStreaming()) {
                    JSONObject object = request.getJsonBody();
                    if (request.getType() == 2 || request.getType() == 5) {
                        object.put("openToken", AppPrefs.getInstance().getOpenToken());
                    }
                    builder.post(RequestBody.create(jsonMediaType, object.toString()));
                } else if (request.getMode() == 1) {
                    FormBody.Builder fb = new FormBody.Builder();
                    for (Header param : request.getParams()) {
                        if (param.value != null)
                            fb.add(param.name, param.value);
                    }
                    if (request.getType() == 2 || request.getType() == 5) {
                        fb.add("openToken", AppPrefs.getInstance().getOpenToken());
                    }
                    builder.post(fb.build());
                } else if (request.getMode() == 3) {
                    MultipartBody.Builder mb = new MultipartBody.Builder();
                    mb.setType(MultipartBody.FORM);
                    for (Header header : request.getParams()) {
                        if (header.value != null)
                            mb.addFormDataPart(header.name, header.value);
                    }
                    if (request.getType() == 2 || request.getType() == 5) {
                        mb.addFormDataPart("openToken", AppPrefs.getInstance().getOpenToken());
                    }
                    // Each non-empty formParams value is a file path, sent as a binary part named
                    // by its key. A missing file throws FileNotFoundException, which the catch
                    // below reports as a no-network error.
                    HashMap<String, String> formParams = request.getFormParams();
                    if (formParams != null && !formParams.isEmpty()) {
                        for (String key : formParams.keySet()) {
                            String value = formParams.get(key);
                            if (!TextUtils.isEmpty(value)) {
                                File custFile = new File(value);
                                if (!custFile.exists()) {
                                    throw new FileNotFoundException("File[" + value + "] Not Found");
                                }
                                mb.addFormDataPart(key, custFile.getName(), RequestBody.create(binaryMediaType, custFile));
                            }
                        }
                    }
                    MultipartBody multipartBody = mb.build();
                    // The multipart body is wrapped in ProgressRequestBody only when a progress
                    // listener is set.
                    builder.post(request.getProgressListener() != null ? new ProgressRequestBody(multipartBody, request.getProgressListener()) : multipartBody);
                }
            }

            // The openToken header is added for every type whenever a token exists.
            if (AppPrefs.getInstance().getOpenToken() != null) {
                builder.addHeader("openToken", AppPrefs.getInstance().getOpenToken());
            }

            builder.addHeader("yzj_nonce", generateNonce());

            // Request-specific headers come last, and those with null values are skipped.
            Header[] headers = request.getHeaders();
            if (headers != null) {
                for (Header header : headers) {
                    if (header.value != null) builder.addHeader(header.name, header.value);
                }
            }
            Request req = builder.build();
            Call call = httpClient.newCall(req);
            okhttp3.Response resp = call.execute();
            response.setHeaders(resp.headers());
            // The body is read in full and closed before the status check, so error bodies are
            // read too but never decoded.
            content = resp.body().bytes();
            resp.body().close();
            // A non-2xx status raises the server-error string, records the status code and skips
            // decoding.
            if (!resp.isSuccessful()) {
                response.raiseException(CursorUtils.getStringById(R.string.request_server_error));
                Logger.error("HttpRemoter", "服务端正常返回，但是HTTP状态码异常：" + resp.code() + " : " + resp.message());
                response.setExceptionStatusCode(resp.code());
                return;
            }
        } catch (Exception e) {
            // A timeout also evicts every pooled connection, so later calls open new ones; any
            // exception here raises the no-network string.
            if (e instanceof SocketTimeoutException) httpClient.connectionPool().evictAll();
            Logger.error("HttpRemoter", "HTTP请求异常：" + e);
            response.raiseException(CursorUtils.getContext().getString(R.string.request_no_network));
            return;
        }

        // The connect-success broadcast goes out for any 2xx reply before decoding, so it fires
        // even when decoding then fails.
        CursorUtils.getContext().sendBroadcast(new Intent("com.dornemex.network.connect.success"));
        String responseName = response.getClass().getSimpleName();
        if (content != null) {
            try {
                // A decode failure raises the format-error string; the success log is written only
                // after decode returns.
                response.decode(content);
            } catch (Exception e) {
                response.raiseException(CursorUtils.getStringById(R.string.server_response_return_message_format));
                Logger.info("HttpRemoter", responseName + "消息解析异常：" + e, e);
                return;
            }
        }
        Logger.info("HttpRemoter", responseName + "消息已解析成功！");
    }

    private static String generateNonce() {
        // Decimal form of a random long, which may be negative, for example "-3141".
        return Long.toString(random.nextLong());
    }

    /**
     * Type 0 and any unlisted type use the xuntong URL, 2 the 3gol URL, 3 and 5 the base URL, 6
     * ServerConfig.host and 7 the chat open endpoint. A non-empty host field replaces the first
     * regex match of the placeholder pattern; the host fields start empty, so the stored URL is
     * returned as is.
     */
    public static String getBaseUrl(int type) {
        String baseUrl;
        switch (type) {
            case 0:
                baseUrl = StringUtils2.isEmpty(xuntongHost) ? xuntongUrl : xuntongUrl.replaceFirst("www.workspace.example", xuntongHost);
                break;
            case 2:
                baseUrl = StringUtils2.isEmpty(golHost) ? golUrl : golUrl.replaceFirst("www.workspace.example", golHost);
                break;
            case 3:
            case 5:
                baseUrl = StringUtils2.isEmpty(baseHost) ? NetworkSender.baseUrl : NetworkSender.baseUrl.replaceFirst("www.workspace.example", baseHost);
                break;
            case 6:
                baseUrl = ServerConfig.host;
                break;
            case 7:
                baseUrl = ChatManager.getInstance().getOpenEndpointUrl();
                break;
            default:
                baseUrl = StringUtils2.isEmpty(xuntongHost) ? xuntongUrl : xuntongUrl.replaceFirst("www.workspace.example", xuntongHost);
                break;
        }
        return baseUrl;
    }

    public static void setHost(String host) {
        // Example: setHost("X") gives baseUrl "X", xuntongUrl "X/xuntong" and golUrl "X/3gol".
        NetworkSender.baseUrl = host;
        NetworkSender.xuntongUrl = baseUrl + "/xuntong";
        NetworkSender.golUrl = baseUrl + "/3gol";
    }

    public static void setTokenWithSecret(String token, String tokenSecret) {
        oauthSigner.setTokenWithSecret(token, tokenSecret);
    }
}
