/*
 * Contract for the HTTP transport. execute5 runs a request on the calling thread, enqueue2 runs it
 * in the background, reports to a ResponseListener and returns a long, and there are setters for
 * user agent and timeout.
 */
package com.galvonex.networksdk.transport;

import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.request.ApiRequest;

/**
 * Description: HttpEngine,提供http请求能力,用于和服务器交互
 */
public interface HttpEngine {
    public NetworkResponse execute5(final ApiRequest<?> request)
            throws NetworkException;
    public long enqueue2(final ApiRequest<?> request, final ResponseListener listener);

    public void setUserAgent(String userAgent);

    void setTimeout(long timeout);
}
