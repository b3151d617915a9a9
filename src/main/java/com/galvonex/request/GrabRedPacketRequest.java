/*
 * Submits a red packet grab as form parameters and parses the JSON reply into a RedPacket. Callers
 * pass isGrab, groupId and redId through setParams before the request is sent, because getParams
 * reads those fields when it builds the map.
 */
package com.galvonex.request;

import com.melvenix.android.domain.RedPacket;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GrabRedPacketRequest extends ApiRequest<RedPacket> {
    private String groupId;
    private int isGrab;
    private String redId;

    public GrabRedPacketRequest(NetworkResponse2.RequestCallback<RedPacket> requestCallback) {
        super(1, UrlHelper.buildUrl("/openapi/client/v1/redpacket/rest/grab/doGrab.json"), requestCallback);
    }

    @Override
    public Map<String, String> getParams() {
        HashMap hashMap = new HashMap();
        // The int is sent as text, so isGrab 1 becomes "1"; if setParams was never called, "0" is
        // sent and both ids are null.
        hashMap.put("isGrab", String.valueOf(this.isGrab));
        hashMap.put("groupId", this.groupId);
        hashMap.put("redId", this.redId);
        return hashMap;
    }

    public void setParams(int isGrab, String groupId, String redId) {
        this.isGrab = isGrab;
        this.groupId = groupId;
        this.redId = redId;
    }

    @Override
    protected RedPacket parse(String rawData) throws JsonParseException2 {
        try {
            // Any failure, including one thrown by the RedPacket constructor, is wrapped in
            // JsonParseException2.
            return new RedPacket(new JSONObject(rawData));
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }
}
