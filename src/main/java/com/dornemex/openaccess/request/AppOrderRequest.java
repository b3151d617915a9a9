/*
 * Sends the user's app ordering. setAppGroups or setAppList turns portal models into a JSON array
 * of appId/seq items stored in apps. getParams and getJsonBody then both send that array as a
 * string, together with the user id, open_eid and style.
 */
package com.dornemex.openaccess.request;

import com.melvenix.android.sections.SectionConfig;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排序request
 */
public class AppOrderRequest extends BaseRequest {
    /**
     * Stays null until a setter receives a non-empty list. Until then, both getParams and
     * getJsonBody send "" for apps.
     */
    private JSONArray apps;

    private int mStyle;

    @Override
    public Header[] getParams() {
        return Header.withHeader("personId", CurrentUser.get().id)
                .withHeader("mID", CurrentUser.get().open_eid)
                .withHeader("apps", apps != null ? apps.toString() : "")
                .addInt("style", mStyle).toArray();
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("personId", CurrentUser.get().id);
        json.put("mID", CurrentUser.get().open_eid);
        json.put("apps", apps != null ? apps.toString() : "");
        json.put("style", mStyle);
        return json;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(2, "/appOrder.action");
    }

    /**
     * seq restarts at 0 inside each group, so two groups of two apps give seq 0, 1, 0, 1. A null
     * or empty list returns early and keeps any array an earlier call built.
     */
    public void setAppGroups(List<SectionConfig> groups) {
        if (groups == null || groups.isEmpty())
            return;
        apps = new JSONArray();
        for (SectionConfig group : groups) {
            for (int i = 0; i < group.portals.size(); i++) {
                PortalModel p = group.portals.get(i);
                JSONObject item = new JSONObject();
                try {
                    // putOpt leaves out appId when it is null, so such an item carries only seq.
                    item.putOpt("appId", p.getAppId());
                    item.putOpt("seq", i);
                    apps.put(item);
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * seq is the position in the whole list, and null entries are skipped without renumbering the
     * rest. For [A, null, B], A gets seq 0 and B gets seq 2.
     */
    public void setAppList(List<PortalModel> data) {
        if (data == null || data.isEmpty())
            return;
        apps = new JSONArray();
        for (int i = 0; i < data.size(); i++) {
            PortalModel p = data.get(i);
            if (p == null)
                continue;
            JSONObject item = new JSONObject();
            try {
                item.putOpt("appId", p.getAppId());
                item.putOpt("seq", i);
                apps.put(item);
            } catch (JSONException e) {
            }
        }
    }

    public void setStyle(int style) {
        this.mStyle = style;
    }
}
