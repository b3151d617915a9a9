/*
 * Requests a short invite link as form parameters and parses the reply into ShareInfo. The URL
 * comes from initUrl rather than the constructor, and setParams stores all seven values. getParams
 * turns them into the parameter map when the request is sent.
 */
package com.galvonex.request;

import android.text.TextUtils;

import com.melvenix.android.domain.ShareInfo;
import com.melvenix.android.util.UrlEncodeUtils;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortLinkRequest extends ApiRequest<ShareInfo> {
    private String mDynamicParam;
    private String mEid;
    private String mInviteName;
    private String mInvitePhone;
    private String mOpenId;
    private String mSourceType;
    private String mType;

    public ShortLinkRequest(NetworkResponse2.RequestCallback<ShareInfo> requestCallback) {
        super(0, requestCallback);
    }

    @Override
    protected String initUrl() {
        return UrlHelper.buildApiUrl("/snsapi/invite/getShortLink.json");
    }

    @Override
    public Map<String, String> getParams() {
        HashMap hashMap = new HashMap();
        // openid, eid and source_type are always put, even when null or empty, whereas type,
        // invite_phone, invite_name and dynamic_param are added only when non-empty.
        hashMap.put("openid", this.mOpenId);
        hashMap.put("eid", this.mEid);
        if (!TextUtils.isEmpty(this.mType)) {
            hashMap.put("type", this.mType);
        }
        hashMap.put("source_type", this.mSourceType);
        if (!TextUtils.isEmpty(this.mInvitePhone)) {
            hashMap.put("invite_phone", this.mInvitePhone);
        }
        if (!TextUtils.isEmpty(this.mInviteName)) {
            hashMap.put("invite_name", this.mInviteName);
        }
        if (!TextUtils.isEmpty(this.mDynamicParam)) {
            // Only dynamic_param is passed through UrlEncodeUtils before it goes into the map.
            hashMap.put("dynamic_param", UrlEncodeUtils.encode(this.mDynamicParam));
        }
        // platform is set to "Android" on every call.
        hashMap.put("platform", "Android");
        return hashMap;
    }

    public void setParams(String openId, String eid, String type, String sourceType, String invitePhone, String inviteName, String dynamicParam) {
        this.mOpenId = openId;
        this.mEid = eid;
        this.mType = type;
        this.mSourceType = sourceType;
        this.mInvitePhone = invitePhone;
        this.mInviteName = inviteName;
        this.mDynamicParam = dynamicParam;
    }

    @Override
    protected ShareInfo parse(String rawData) throws JsonParseException2 {
        try {
            // Only JSONException is wrapped; any other exception from ShareInfo propagates
            // unchanged.
            return new ShareInfo(new JSONObject(rawData));
        } catch (JSONException e) {
            throw new JsonParseException2(e);
        }
    }
}
