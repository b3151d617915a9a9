/*
 * Submits a follow application for a customer and converts the JSON reply into ApprovalInfo with
 * Gson. setParams fills all three body fields in one call. getPureJSON writes them, leaving out
 * any that are null.
 */
package com.galvonex.request;

import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.domain.ApprovalInfo;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyFollowRequest extends BaseRequest<ApprovalInfo> {
    private String eid;
    private String applyFollowOid;
    private String customerId;


    public ApplyFollowRequest(RequestCallback<ApprovalInfo> resp) {
        super(UrlUtils.getServerUrl("openaccess/user/applyFollow"), resp);
    }

    public void setParams(String eid,String applyFollowOid,String customerId){
        this.eid=eid;
        this.applyFollowOid=applyFollowOid;
        this.customerId=customerId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("eid",eid);
        params.put("applyFollowOid",applyFollowOid);
        params.put("customerId",customerId);
        return params.toString();
    }

    @Override
    protected ApprovalInfo parse(String result) throws JsonParseException2 {
        // Gson maps reply keys to ApprovalInfo fields by name. An empty reply yields null.
        // Malformed JSON throws Gson's unchecked exception, which is not wrapped in
        // JsonParseException2 here.
        return new Gson().fromJson(result, ApprovalInfo.class);
    }
}
