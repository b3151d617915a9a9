package com.dornemex.sdk.client.message.preview;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

/**
 * Answer to the ticket request of a file preview: the login URL carrying the ticket, the title
 * bar colour and extra info for the preview page.
 */
public class PreviewTicketResponse extends BaseResponse {
    private String loginUrl;
    private String titleBgColor;
    private String extraInfo;

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getTitleBgColor() {
        return titleBgColor;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    @Override
    protected void decodeBody(JSONObject jsonObject) throws Exception {
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return;
        }
        this.loginUrl = data.optString("loginUrl");
        this.titleBgColor = data.optString("titleBgColor");
        this.extraInfo = data.optString("extraInfo");
    }
}
