/*
 * OkHttp interceptor that logs each request's URL, form field names and headers, masking form
 * values and credential headers. It times the call with a monotonic clock and sends a structured
 * NetworkLogEntry through LogSdk2. The response is passed through unchanged, and failures in
 * proceed propagate.
 */
package com.galvonex.networksdk.transport;

import android.os.SystemClock;
import android.text.TextUtils;

import com.galvonex.logsdk.LogSdk2;
import com.galvonex.logsdk.NetworkLogEntry;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Description: 网络请求日志拦截器，使用Log sdk记录
 */
public class LoggingInterceptor implements Interceptor {
    private static final String TAG = LoggingInterceptor.class.getSimpleName();
    private void logResult(String msg, okhttp3.Request request, okhttp3.Response response, int duration) {
        NetworkLogEntry networkLogEntry = new NetworkLogEntry();
        networkLogEntry.setVersion("7"); //接口版本号
        //请求地址可以作为调用路径
        networkLogEntry.setUrl(request.url().toString());
        // A tag whose text is empty or contains "Request" is recorded as -1; any other tag is
        // logged through its toString.
        String secretLog = request.tag().toString();
        if (TextUtils.isEmpty(secretLog) || secretLog.contains("Request")) {
            secretLog = "-1";
        }
        networkLogEntry.setTag(secretLog);
        // Records the HTTP status code as text.
        networkLogEntry.setEvent(TextUtils.isEmpty(String.valueOf(response.code())) ? "0" : String.valueOf(response.code()));
        networkLogEntry.setFileName(this.getClass().getSimpleName());
        networkLogEntry.setFuncName("intercept");
        try {
            // A request without a body throws here and is recorded as 0; a body of unknown length
            // gives -1.
            networkLogEntry.setExtra1(String.valueOf(request.body().contentLength()));
        } catch (Exception e) {
            networkLogEntry.setExtra1("0");
        }
        networkLogEntry.setExtra2(String.valueOf(duration));
        try {
            // A response body of unknown length reports -1, and any failure to read it is recorded
            // as -1 too.
            networkLogEntry.setExtra3(String.valueOf(response.body().contentLength()));
        } catch (Exception e) {
            networkLogEntry.setExtra3("-1");
        }

        LogSdk2.logNetwork("", networkLogEntry);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        StringBuilder sbParams = new StringBuilder();
        sbParams.append(" params[");
        RequestBody requestBody = request.body();
        // Only FormBody requests list fields, by name only with values masked; other body types
        // add nothing.
        if(requestBody instanceof FormBody){
            FormBody formBody = (FormBody) requestBody;
            int size = formBody.size();
            for(int i = 0;i<size;i++){
                sbParams.append(formBody.name(i)).append(":").append("***").append(" ");
            }
        }
        sbParams.append(" | header: ");
        Headers headers = request.headers();
        for (int i = 0, count = headers.size(); i < count; i++) {
            String name = headers.name(i);
            sbParams.append(name).append(": ")
                    .append(isCredentialHeader(name) ? "***" : headers.value(i)).append(" ");
        }
        sbParams.append("]");
        final String requestLog = String.format("发送请求 %1$s %2$s", request.url(),
                sbParams.toString());
        LogSdk2.i(TAG, requestLog);
        // elapsedRealtime is monotonic, so the duration is unaffected by wall-clock changes.
        long t1 = SystemClock.elapsedRealtime();
        Response response = chain.proceed(request);
        long t2= SystemClock.elapsedRealtime();
        LogSdk2.i(TAG, String.format("请求完成 %1$s in %2$s", request.url(), "" + (t2-t1)));
        // The value is in milliseconds: t1 5000 and t2 5230 give 230.
        int secondTime = (int) (t2 - t1);
        logResult(requestLog, request, response, secondTime);
        return response;
    }


    /**
     * Compares the name ignoring case against three credential header names.
     */
    private static boolean isCredentialHeader(String name) {
        return "Authorization".equalsIgnoreCase(name)
                || "Proxy-Authorization".equalsIgnoreCase(name)
                || "Cookie".equalsIgnoreCase(name);
    }

    @Override
    public String toString() {
        return "LoggingInterceptor@"+ Integer.toHexString(hashCode());
    }
}
