/*
 * Sends department and user ID lists, plus an optional group ID, to the attendance
 * checkHasAttSetGroup endpoint and reads back two ID lists. Callers fill the fields through the
 * setters before the request runs. getParams then joins each list with commas and leaves out any
 * field that is still null. Gson maps the reply onto Result's deptIds and userIds.
 */
package com.galvonex.checkin.request;

import com.google.gson.Gson;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.request.IProguardKeeper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AddCheckinGroupRequest extends ApiRequest<AddCheckinGroupRequest.Result> {

    /**
     * Both lists are optional: a null list is left out of the form, while an empty list is sent as
     * an empty string.
     */
    private List<String> deptIds;
    private List<String> userIds;

    private String attSetGroupId;

    public AddCheckinGroupRequest(NetworkResponse2.RequestCallback<Result> callback) {
        // The URL is fixed at construction from the session network, so a later network change
        // does not reach this request.
        super(1, UrlHelper.getFullUrl("snsapi/" + SessionConfig.getNetwork() + "/attendance/checkHasAttSetGroup.json"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();

        if (deptIds != null) {
            // StringUtils.join turns ["d1", "d2"] into "d1,d2", and null elements become empty
            // text between the commas.
            params.put("deptIds", StringUtils.join(deptIds, ","));
        }

        if (userIds != null) {
            params.put("userIds", StringUtils.join(userIds, ","));
        }

        if (attSetGroupId != null) params.put("attSetGroupId", attSetGroupId);

        return params;
    }

    @Override
    protected Result parse(String raw) throws JsonParseException2 {
        try {
            // Any Gson failure, such as malformed JSON or a type mismatch, is wrapped in
            // JsonParseException2, so callers see a single parse error type.
            return new Gson().fromJson(raw, Result.class);
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }

    public void setDeptIds(List<String> deptIds) {
        this.deptIds = deptIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public void setAttSetGroupId(String attSetGroupId) {
        this.attSetGroupId = attSetGroupId;
    }

    /**
     * Gson fills these fields by reflection from the deptIds and userIds keys; a key absent from
     * the reply leaves its list null.
     */
    public static class Result implements IProguardKeeper {
        private List<String> deptIds;
        private List<String> userIds;

        public List<String> getDeptIds() {
            return deptIds;
        }

        public List<String> getUserIds() {
            return userIds;
        }
    }
}
