package com.dornemex.eas.eclite.message.openserver.xtapp;

import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answer to YzoneListRequest: the portals of the user's zone, in server order.
 */
public class YzoneListResponse extends BaseResponse {

    public List<PortalModel> portalList = new ArrayList<>();

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONArray data = json.optJSONArray("data");
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.length(); i++) {
            portalList.add(PortalModel.parse(data.getJSONObject(i)));
        }
    }
}
