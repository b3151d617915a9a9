/*
 * Fetches a list of pubs with their expire times, sending an empty JSON body. parse creates the
 * result list before reading the reply and returns it even if parsing stops early.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.im.forcetop.ForceTopPub;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForceTopPubsRequest extends BaseRequest<ForceTopPubsRequest.ForceTopPubsResult> {
    public ForceTopPubsRequest(NetworkResponse2.RequestCallback<ForceTopPubsResult> requestCallback) {
        super(UrlHelper.getUrl("openapi/client/v1/bosspub/api/fetchForceTop"), requestCallback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        return jo.toString();
    }

    @Override
    protected ForceTopPubsResult parse(String result) throws JsonParseException2 {
        ForceTopPubsResult f2FGroupPrepareResult = new ForceTopPubsResult();
        // Created before the try, so the list is non-null even when the reply cannot be parsed.
        f2FGroupPrepareResult.pubs = new ArrayList<>();
        try {
            JSONObject jo = new JSONObject(result);
            JSONArray ja = jo.optJSONArray("pubs");
            // A reply without a "pubs" array, or any other parse error, ends in the catch. The
            // error is printed, the pubs read so far are returned, and no JsonParseException2 is
            // thrown.
            for (int i = 0; i < ja.length(); i++) {
                ForceTopPub pub = new ForceTopPub();
                pub.pubId = ja.getJSONObject(i).optString("pubId");
                // expireTime is kept as text, and is "" when absent.
                pub.expireTime = ja.getJSONObject(i).optString("expireTime");
                f2FGroupPrepareResult.pubs.add(pub);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f2FGroupPrepareResult;
    }

    public class ForceTopPubsResult {
        public List<ForceTopPub> pubs;
    }
}
