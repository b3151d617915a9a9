/*
 * Blocks one activity by id. The id is fixed at construction and sent as the "id" form field, and
 * the response body is ignored.
 */
package com.galvonex.checkin.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.HashMap;
import java.util.Map;

public class BlockActivityRequest extends ApiRequest<Void> {
    private String adId;

    /**
     * adId is stored as given, so a null id becomes a null map value in getParams.
     */
    public BlockActivityRequest(String adId,NetworkResponse2.RequestCallback<Void> callback) {
        super(1, UrlHelper.buildUrl("/attendancelight/rest/activity/blockActivity?lappName=attendancelight"), callback);
        this.adId=adId;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params=new HashMap<>();
        params.put("id",adId);
        return params;
    }

    @Override
    protected Void parse(String raw) throws JsonParseException2 {
        // The Void result type carries no data, so the body is never read and null is returned for
        // every response.
        return null;
    }
}
