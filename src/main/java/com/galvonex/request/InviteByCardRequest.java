/*
 * Sends an invitation built from a card as JSON and hands the raw reply back as a JSONObject.
 * setParams stores every value, and getPureJSON assembles the body from those fields. The
 * handleRawResultData override returns true, whereas SnsDataRequest keeps the base answer.
 */
package com.galvonex.request;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.galvonex.account.login.LoginContact;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.melvenix.android.util.UrlHelper;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteByCardRequest extends BaseRequest<JSONObject> {
    private String mCrmCompany;
    private String mCrmType;
    private List<LoginContact> mCustomRemark;
    private String mGroupId;
    private String mImgId;
    private String mInviteType;
    private Map<String, String> mPhones;

    public InviteByCardRequest(NetworkResponse2.RequestCallback<JSONObject> requestCallback) {
        super(UrlHelper.buildUrl("/openaccess/extcontact/invitebycard"), requestCallback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        // Through org.json, a null invite type, group id or crmType drops that key, so in practice
        // these values are optional even without explicit checks.
        jSONObject.put("invitetype", this.mInviteType);
        jSONObject.put("groupid", this.mGroupId);
        if (this.mPhones != null) {
            // Phones and remarks are serialized by Gson into a string, so the body holds a JSON
            // text value such as "phones":"{\"a\":\"1\"}", not a nested object.
            jSONObject.put("phones", new Gson().toJson(this.mPhones));
        }
        if (this.mCustomRemark != null) {
            jSONObject.put("customRemark", new Gson().toJson(this.mCustomRemark));
        }
        jSONObject.put("crmType", this.mCrmType);
        if (this.mCrmCompany != null) {
            jSONObject.put("crmCompany", this.mCrmCompany);
        }
        if (this.mImgId != null) {
            jSONObject.put("picId", this.mImgId);
        }
        return jSONObject.toString();
    }

    @Override
    protected JSONObject parse(String rawData) throws JsonParseException2 {
        JSONObject jSONObject;
        try {
            // A malformed reply is logged and produces a null result instead of a
            // JsonParseException2, so callers must handle null.
            jSONObject = new JSONObject(rawData);
        } catch (JSONException e) {
            e.printStackTrace();
            jSONObject = null;
        }
        return jSONObject;
    }

    /**
     * crmCompany may be null and is then omitted from the body; imgId is sent under the key picId
     * only when it is non-null.
     */
    public void setParams(String inviteType, String groupId, Map<String, String> phones, List<LoginContact> customRemark, String crmType, @Nullable String crmCompany, String imgId) {
        this.mInviteType = inviteType;
        this.mGroupId = groupId;
        this.mPhones = phones;
        this.mCustomRemark = customRemark;
        this.mCrmType = crmType;
        this.mCrmCompany = crmCompany;
        this.mImgId = imgId;
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }
}
