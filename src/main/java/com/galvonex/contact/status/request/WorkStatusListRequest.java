/*
 * Fetches the status list for the signed-in user and stamps each parsed WorkStatus with that
 * user's id and open_eid. The request has no caller-set fields. Both its parameters and the
 * stamping read CurrentUser at the moment they run.
 */
package com.galvonex.contact.status.request;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.config.EnvConfig;
import com.galvonex.contact.status.model.WorkStatus;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkStatusListRequest extends ApiRequest<List<WorkStatus>> {

    public WorkStatusListRequest(NetworkResponse2.RequestCallback<List<WorkStatus>> callback) {
        super(1, UrlHelper.getDefaultUrl("gateway/statusUserService/status/getStatus"), callback);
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
        return map;
    }

    @Override
    protected List<WorkStatus> parse(final String source) throws JsonParseException2 {
        try {
            List<WorkStatus> result = null;
            final JSONArray array = new JSONArray(source);
            if (array != null && array.length() > 0) {
                result = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object2 = array.optJSONObject(i);
                    if (object2 != null) {
                        final WorkStatus group = new WorkStatus(object2);
                        // The WorkStatus is built before these keys are added, so at first its
                        // personId and eid are whatever the reply held (empty when missing). The
                        // object is then stamped and its text stored again, so the kept JSON
                        // matches the setters below. For example, an element {"status":"Busy"} is
                        // stored as JSON that also carries the user's personId and eid.
                        object2.put("personId", CurrentUser.get().id);
                        object2.put("eid", CurrentUser.get().open_eid);
                        group.setJsonObject(object2.toString());
                        group.setPersonId(CurrentUser.get().id);
                        group.setEid(CurrentUser.get().open_eid);
                        result.add(group);
                    }

                }
            }
            return result;
        } catch (final Exception e) {
            throw new JsonParseException2(e);
        }
    }

}
