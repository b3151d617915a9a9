/*
 * Requests the statuses of the person ids set on this request and turns the JSON array reply into
 * WorkStatus objects. setPersonIds must run before the parameters are built. eid and deviceId are
 * read from the current user and device each time getParams runs.
 */
package com.galvonex.contact.status.request;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.config.EnvConfig;
import com.galvonex.contact.status.model.WorkStatus;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.utils.DeviceInfo2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 获取用户状态
 */
public class UserStatusByIdsRequest extends ApiRequest<List<WorkStatus>> {
    /**
     * Sent unchanged as the single personId parameter. It stays null until setPersonIds is called.
     */
    private String personIds;

    public UserStatusByIdsRequest(NetworkResponse2.RequestCallback<List<WorkStatus>> callback) {
        super(1, UrlHelper.getDefaultUrl("gateway/statusNoticeService/user/status"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Adds the fixed appkey and the environment signature to the headers the base request
        // supplies.
        final Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        final Map<String, String> map = new HashMap<>();
        map.put("personId", this.personIds);
        map.put("eid", CurrentUser.get().open_eid);
        map.put("deviceId", DeviceInfo2.getInstance().getDeviceId());
        return map;
    }

    public String getPersonIds() {
        return this.personIds;
    }

    @Override
    protected List<WorkStatus> parse(final String source) throws JsonParseException2 {
        try {
            List<WorkStatus> result = null;
            final JSONArray array = new JSONArray(source);
            if (array != null && array.length() > 0) {
                result = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    final WorkStatus group = new WorkStatus(array.optJSONObject(i));
                    if (group != null) {
                        result.add(group);
                    }
                }
            }
            return result;
        } catch (final Exception e) {
            throw new JsonParseException2(e);
        }
    }

    public void setPersonIds(final String personIds) {
        this.personIds = personIds;
    }
}
