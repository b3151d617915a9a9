/*
 * Decodes a page of portal apps from data. It reads total and developers, then parses each list
 * entry through PortalModel.parse into portalModels.
 */
package com.dornemex.openaccess.request;

import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PortalAppListResponse extends BaseResponse {
    /**
     * Created empty in the constructor, so it is an empty list rather than null when data or list
     * is absent.
     */
    public List<PortalModel> portalModels;

    public int total;
    public String developers;

    public PortalAppListResponse() {
        portalModels = new ArrayList<PortalModel>();
    }

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        final JSONObject data = json.optJSONObject("data");
        if (data != null) {
            total = data.optInt("total");
            developers = data.optString("developers");
            JSONArray arr = data.optJSONArray("list");
            // Entries for which PortalModel.parse returns null are skipped, so portalModels can be
            // shorter than the list. total is read as sent, or 0 when it is absent.
            for (int i = 0; arr != null && i < arr.length(); i++) {
                PortalModel p = PortalModel.parse(arr.optJSONObject(i));
                if (p != null)
                    portalModels.add(p);
            }
        }
    }
}
