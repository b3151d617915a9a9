/*
 * Saves a custom card for an external contact. Six string fields are set through the setters,
 * serialized into a JSON body, and posted with the appkey and signature headers. The response body
 * is ignored, so callers learn only whether the call succeeded.
 */
package com.galvonex.contact.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ResponseParseException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveCustomCardRequest extends BaseRequest<Void> {
    private String extEid;
    private String companyName;
    private String department;
    private String jobTitle;
    private String picId;
    private String selectEid;

    public SaveCustomCardRequest(NetworkResponse2.RequestCallback<Void> callback) {
        super(UrlHelper.getApiUrl("openaccess/extcontact/saveCustomCard"), callback);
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
        JSONObject param = new JSONObject();
        param.put("extEid", extEid);
        param.put("companyName", companyName);
        param.put("department", department);
        param.put("jobTitle", jobTitle);
        param.put("picId", picId);
        param.put("selectEid", selectEid);
        return param.toString();
    }

    /**
     * selectEid is the only field with a getter, so code that holds the request can read that
     * value back.
     */
    public String getSelectEid() {
        return selectEid;
    }

    @Override
    protected Void parse(String s) throws ResponseParseException {
        return null;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setExtEid(String extEid) {
        this.extEid = extEid;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public void setSelectEid(String selectEid) {
        this.selectEid = selectEid;
    }
}
