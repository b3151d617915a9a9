package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the remarks of an external contact: CRM type, card picture id and the custom remark list
 * (JSON text).
 */
public class SaveContactRemarkRequest extends BaseRequest<Void> {

    private String contactExtId;
    private String crmType;
    private String picId;
    private JSONArray customRemark;

    public SaveContactRemarkRequest(NetworkResponse2.RequestCallback<Void> callback) {
        super(UrlHelper.getOpenAccessUrl("openaccess/extcontact/saveremark"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("extId", contactExtId);
        obj.put("crmType", crmType);
        obj.put("picId", picId);
        obj.put("customRemark", customRemark);
        return obj.toString();
    }

    @Override
    protected Void parse(String response) throws JsonParseException2 {
        return null;
    }

    public void setContactExtId(String contactExtId) {
        this.contactExtId = contactExtId;
    }

    public void setCrmType(String crmType) {
        this.crmType = crmType;
    }

    public void setCustomRemark(JSONArray customRemark) {
        this.customRemark = customRemark;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }
}
