/*
 * Decodes a move-status reply into public fields. These are the status code, the organisation
 * name, the creator's id and name, the departments moved from and to (each with id and name), and
 * roleName.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class GetMoveStatusResp extends BaseResponse {
    public int status;
    public String orgName;
    public String createPersonId;
    public String createPersonName;
    public String fromDepartId;
    public String fromDepartName;
    public String toDepartId;
    public String toDepartName;
    /** The role of the person who asked for the move, as the admin tip names it. */
    public String roleName;

    @Override
    protected void decodeBody(JSONObject res) throws Exception {
        // An absent or JSON-null "data" returns early and leaves every field at its default:
        // status 0 and strings null.
        if (!res.has("data") || res.isNull("data")) {
            return;
        }
        // Each line looks up "data" again, and a present but non-object value makes getJSONObject
        // throw here. Missing keys inside give 0 for status and "" for the strings.
        status = res.getJSONObject("data").optInt("status");
        orgName = res.getJSONObject("data").optString("orgName");
        createPersonId = res.getJSONObject("data").optString("createPersonId");
        createPersonName = res.getJSONObject("data").optString("createPersonName");
        fromDepartName = res.getJSONObject("data").optString("fromDepartName");
        fromDepartId = res.getJSONObject("data").optString("fromDepartId");
        toDepartName = res.getJSONObject("data").optString("toDepartName");
        toDepartId = res.getJSONObject("data").optString("toDepartId");
        roleName = res.getJSONObject("data").optString("roleName");
    }


}
