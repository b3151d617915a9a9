/*
 * Describes one image fetch for the network SDK: method and URL come from the constructor,
 * getParams adds the user agent and locale, and parse yields nothing because the runnable reads
 * the raw NetworkResponse instead.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.intercept;

import com.dornemex.xuntong.lightapp.runtime.sa.webview.UserAgentProvider;
import com.galvonex.language.LanguageManager;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

import java.util.HashMap;
import java.util.Map;

/**
 * 资源请求实体
 */
public class ResourceRequest extends ApiRequest {
    /**
     * method is 0 or 1 as chosen by ResourceLoadRunnable; the callback may be null.
     */
    public ResourceRequest(int method, String path, NetworkResponse2.RequestCallback mCallback) {
        super(method, path, mCallback);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>(16);
        params.put("User-Agent", UserAgentProvider.getUserAgent());
        params.put("Accept-Language", LanguageManager.getLocaleTag());
        return params;
    }

    @Override
    protected Object parse(String s) throws JsonParseException2 {
        return null;
    }
}
