package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acquires the ticket that opens a light app for the current company (mid): the page url to load,
 * with the ticket, and the colours of its title bar and progress bar.
 */
public class AppRequest extends ApiRequest<AppRequest.TicketResult> {

    private String mid;
    private String appid;
    private String urlParam;

    public static class TicketResult {
        private String url;
        private String titleBgColor;
        private String titlePbColor;

        public String getUrl() {
            return url;
        }

        public String getTitleBgColor() {
            return titleBgColor;
        }

        public String getTitlePbColor() {
            return titlePbColor;
        }
    }

    public AppRequest(NetworkResponse2.RequestCallback<TicketResult> callback) {
        super(1, UrlHelper.buildUrl("openapi/v1/ticket/acquire.json"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("mid", mid);
        params.put("appid", appid);
        params.put("urlParam", urlParam);
        return params;
    }

    @Override
    protected TicketResult parse(String data) throws JsonParseException2 {
        try {
            JSONObject object = new JSONObject(data);
            TicketResult result = new TicketResult();
            result.url = object.optString("url");
            result.titleBgColor = object.optString("titleBgColor");
            result.titlePbColor = object.optString("titlePbColor");
            return result;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setUrlParam(String urlParam) {
        this.urlParam = urlParam;
    }
}
