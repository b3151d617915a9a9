package com.dornemex.eas.eclite.message.openserver.lightapp;

import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answer to PersonalMoreAppListRequest: the apps of the user's "more apps" list, in server order.
 */
public class PersonalMoreAppListResponse extends BaseResponse {

    public List<PortalModel> appList = new ArrayList<>();

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONArray data = json.optJSONArray("data");
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.length(); i++) {
            appList.add(PortalModel.parse(data.getJSONObject(i)));
        }
    }
}
