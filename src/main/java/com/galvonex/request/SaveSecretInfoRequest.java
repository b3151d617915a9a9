package com.galvonex.request;

import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.melvenix.android.util.UrlHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves a department's visibility settings (the counterpart of SecretInfoRequest): who is hidden
 * and who may see it. The reply is ignored.
 */
public class SaveSecretInfoRequest extends BaseRequest<Void> {
    private String adminUserId;
    private String eid;
    private String hidePerson;
    private String orgId;
    private String orgName;
    private String visitype;
    private String hidetype;
    private String visiPerson;

    public SaveSecretInfoRequest(NetworkResponse2.RequestCallback<Void> callback) {
        super(UrlHelper.getUrl("openaccess/newrest/saveSecretInfo"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("adminUserId", adminUserId);
        o.put("eid", eid);
        o.put("hidePerson", hidePerson);
        o.put("orgId", orgId);
        o.put("orgName", orgName);
        o.put("visitype", visitype);
        o.put("hidetype", hidetype);
        o.put("visiPerson", visiPerson);
        return o.toString();
    }

    @Override
    protected Void parse(String response) throws JsonParseException2 {
        return null;
    }

    public void setAdminUserId(String adminUserId) {
        this.adminUserId = adminUserId;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setHidePerson(String hidePerson) {
        this.hidePerson = hidePerson;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setVisitype(String visitype) {
        this.visitype = visitype;
    }

    public void setHidetype(String hidetype) {
        this.hidetype = hidetype;
    }

    public void setVisiPerson(String visiPerson) {
        this.visiPerson = visiPerson;
    }
}
