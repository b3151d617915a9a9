package com.galvonex.contact.status.request;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes a status the signed-in user's current one: its type (system, custom, third), text and
 * emoji.
 */
public class SaveWorkStatusRequest extends ApiRequest<Void> {

    private String statusType;
    private String status;
    private String emoji;

    public SaveWorkStatusRequest(NetworkResponse2.RequestCallback<Void> callback) {
        super(1, UrlHelper.getDefaultUrl("gateway/statusUserService/status/saveStatus"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        final Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        final Map<String, String> map = new HashMap<>();
        map.put("personId", CurrentUser.get().id);
        map.put("eid", CurrentUser.get().open_eid);
        map.put("type", statusType);
        map.put("status", status);
        map.put("emoji", emoji);
        return map;
    }

    @Override
    protected Void parse(String source) throws JsonParseException2 {
        return null;
    }

    public void setEmoji(String emoji) {
        this.emoji = emoji;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusType(String statusType) {
        this.statusType = statusType;
    }
}
