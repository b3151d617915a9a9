/*
 * OkHttp interceptor that reads the Date header after each response. When that time is more than
 * 10 seconds away from the server time SdkConfig currently estimates, it resets the
 * device-to-server clock offset. Parse failures, such as a missing header, are logged, and the
 * response is returned unchanged in every case.
 */
package com.galvonex.networksdk.transport;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.galvonex.logsdk.LogSdk2;
import com.galvonex.networksdk.SdkConfig;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ClockInterceptor implements Interceptor {
    /**
     * SimpleDateFormat is not thread-safe, so this shared instance is only used inside the
     * synchronized block below.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
            "E, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        try {
            String serverDateStr = response.header("Date");
            Date serverDate;
            synchronized (DATE_FORMAT) {
                serverDate = DATE_FORMAT.parse(serverDateStr);
            }
            long serverUTC = serverDate.getTime();
            // 如果按当前偏差推算的服务器时间与实际服务器时间相差超过10s，则更新偏差
            if (Math.abs(serverUTC - SdkConfig.getInstance().getServerTime()) > 10 * 1000) {
                SdkConfig.getInstance().setClockOffset(new Date().getTime() - serverUTC);
            }
        } catch (Exception e) {
            LogSdk2.e("ClockInterceptor",
                    "从Header上解析Date失败！！！", e);
        }
        return response;
    }
}
