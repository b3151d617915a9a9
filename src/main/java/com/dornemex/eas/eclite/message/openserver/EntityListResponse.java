/*
 * Decodes the "data" array into BrandInfo entries via BrandInfo.parseFrom, keeping the server
 * order.
 */
package com.dornemex.eas.eclite.message.openserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.model.BrandInfo;

public class EntityListResponse extends BaseResponse {

    public List<BrandInfo> entities;

    @Override
    protected void decodeBody(JSONObject json)
            throws Exception {
        JSONArray array = json.optJSONArray("data");
        // entities stays null for a missing, non-array or empty "data", so the field alone cannot
        // tell those cases apart; otherwise the list is sized to the array length.
        if (array != null && array.length() > 0) {
            this.entities = new ArrayList<BrandInfo>(array.length());
            for (int i = 0; i < array.length(); ++i) {
                // getJSONObject throws on an element that is not an object, which ends decoding.
                JSONObject obj = array.getJSONObject(i);
                if (obj == null) {
                    continue;
                }
                BrandInfo brand = BrandInfo.parseFrom(obj);
                this.entities.add(brand);
            }
        }
    }
}
