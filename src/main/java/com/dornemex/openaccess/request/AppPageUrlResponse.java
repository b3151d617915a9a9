/*
 * Decodes the app detail page address and the title bar colors from the response's data object.
 * The fields stay null when data is missing or empty, or when success is "false".
 */
package com.dornemex.openaccess.request;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

/**
 * Description 应用详情地址和标题栏颜色
 */
public class AppPageUrlResponse extends BaseResponse {

    private String url;

    private String titlePbColor;

    private String titleBgColor;

    private String success;

    public String getUrl() {
        return url;
    }

    public String getTitlePbColor() {
        return titlePbColor;
    }

    @Override
    protected void decodeBody(JSONObject jsonObject) throws Exception {
        if (jsonObject.isNull("data") || jsonObject.optString("data").length() == 0)
            return;

        success = jsonObject.optString("success");
        // Only the exact string "false" stops decoding. A missing success field reads as "", and
        // decoding goes on.
        if ("false".equals(success))
            return;

        // getJSONObject throws if data is a non-empty value that is not an object, and that
        // exception propagates out of decodeBody.
        JSONObject dataObject = jsonObject.getJSONObject("data");

        this.url = dataObject.optString("url");
        this.titleBgColor = dataObject.optString("titleBgColor");
        this.titlePbColor = dataObject.optString("titlePbColor");
    }

    public String getTitleBgColor() {
        return titleBgColor;
    }
}
