/*
 * Fetches edition details for the company identified by eid and copies them into an EditionType.
 * The eid is given at construction and is the only field sent. parse reads version, version name,
 * package id, team size, server date and begin and end times from a single JSON object.
 */
package com.galvonex.lightapp;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家种类判断的请求,用于获取商家的版本信息
 */
public class EditionTypeRequest extends BaseRequest<EditionTypeRequest.EditionType> {
    private String eid;

    public EditionTypeRequest(String eid, NetworkResponse2.RequestCallback<EditionType> requestCallback) {
        super(UrlHelper.buildUrl("/openaccess/network/getEditionType"), requestCallback);
        this.eid = eid;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // A null eid is dropped by put, which gives {}.
        object.put("eid", eid);
        return object.toString();
    }

    @Override
    protected EditionType parse(String json) throws JsonParseException2 {
        try {
            JSONObject jsonObject = new JSONObject(json);
            EditionType editionType = new EditionType();
            // The server key ver maps to version. Every field uses an opt getter, so absent keys
            // yield empty strings, or 0 for teamPersonNum, instead of failing; only text that is
            // not a JSON object reaches the catch.
            editionType.version = jsonObject.optString("ver");
            editionType.versionName = jsonObject.optString("verName");
            editionType.packageId = jsonObject.optString("packageId");
            editionType.teamPersonNum = jsonObject.optInt("teamPersonNum");
            // Dates and times are kept as the raw strings from the server, with no conversion to
            // date types.
            editionType.serverDate =jsonObject.optString("serverDate");
            editionType.beginTime =jsonObject.optString("beginTime");
            editionType.endTime =jsonObject.optString("endTime");
            return editionType;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }


    /**
     * This is an inner, non-static class, so each instance holds a reference to the request that
     * created it and can only be built through such an instance.
     */
    public class EditionType {
        public String version;
        public String versionName;
        public String packageId;
        public int teamPersonNum;
        public String serverDate;
        public String beginTime;
        public String endTime;
    }
}
