/*
 * Parses a company network list from a "data" array into OpenNetworkItem objects and sorts them by
 * status. Status 1 goes to activeItems, 3 goes to disabledItems, and any other value is kept in
 * neither. The same loop exists twice. decodeBody fills this instance through the BaseResponse
 * decoding path using optString. The static parseList builds a fresh response using
 * BaseResponse.getString and returns null if anything throws. Only activeItems has a getter.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.model.PersonBrief;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.galvonex.utils.Logger;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenNetworkListResponse extends BaseResponse {
    /**
     * Items are appended as read, so order follows the "data" array.
     */
    private List<OpenNetworkItem> activeItems = new LinkedList<>();
    private List<OpenNetworkItem> disabledItems = new LinkedList<>();

    public static OpenNetworkListResponse parseList(JSONObject json) throws Exception {
        OpenNetworkListResponse resp;
        try {
            resp = new OpenNetworkListResponse();
            JSONArray list;
            // A missing or null "data" gives an empty, non-null response.
            if (json.has("data") && !json.isNull("data")) {
                // getJSONArray and getJSONObject throw if "data" is not an array or an entry is
                // not an object. The catch below then turns the whole result into null, discarding
                // items already parsed.
                list = json.getJSONArray("data");
                for (int i = 0; i < list.length(); i++) {
                    OpenNetworkItem item = new OpenNetworkItem();
                    JSONObject itemJson = list.getJSONObject(i);
                    item.setId(BaseResponse.getString(itemJson, "eid"));
                    item.setName(BaseResponse.getString(itemJson, "name"));
                    item.setWbNetworkId(BaseResponse.getString(itemJson, "wbNetworkId"));
                    // A default of 1 means an entry with no person is listed as active.
                    int status = 1;
                    if (itemJson.has("person")
                            && !itemJson.isNull("person")) {
                        JSONObject personJson = itemJson.getJSONObject("person");
                        PersonBrief personModel = PersonBrief.parse(personJson);
                        // The person's id becomes the item's userId, and the person's status
                        // decides which list the item joins.
                        item.setUserId(personModel.id);
                        item.personModels.add(personModel);
                        status = personModel.status;
                    }
                    item.status = status;
                    // For example, person status 3 puts the item in disabledItems, while status 2
                    // matches neither branch and the item is kept nowhere.
                    if (status == 1) {
                        resp.activeItems.add(item);
                    } else if (status == 3) {
                        resp.disabledItems.add(item);
                    }
                }
            }
        } catch (Exception e) {
            // The exception is logged and swallowed, so callers get null instead of an error.
            Logger.error("OpenSetPwdResponse", "OpenSetPwdResponse:" + e.getMessage());
            resp = null;
        }
        return resp;
    }

    public List<OpenNetworkItem> getActiveItems() {
        return activeItems;
    }

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONArray list;
        // Unlike parseList, errors here are not caught and propagate out of decodeBody.
        if (json.has("data") && !json.isNull("data")) {
            list = json.getJSONArray("data");
            for (int i = 0; i < list.length(); i++) {
                JSONObject itemJson = list.getJSONObject(i);
                OpenNetworkItem item = new OpenNetworkItem();
                // optString gives an empty string for a missing key, whereas parseList reads
                // through BaseResponse.getString.
                item.setId(itemJson.optString("eid"));
                item.setName(itemJson.optString("name"));
                item.setWbNetworkId(itemJson.optString("wbNetworkId"));
                int status = 1;
                if (itemJson.has("person")
                        && !itemJson.isNull("person")) {
                    JSONObject personJson = itemJson.getJSONObject("person");
                    PersonBrief personModel = PersonBrief.parse(personJson);
                    item.setUserId(personModel.id);
                    item.personModels.add(personModel);
                    status = personModel.status;
                }
                item.status = status;
                if (status == 1) {
                    activeItems.add(item);
                } else if (status == 3) {
                    disabledItems.add(item);
                }
            }
        }
    }

}
