/*
 * Holds one link action from a JSON object: goto fills gotoUri, the rest map by name; a null
 * object leaves all four fields null, missing keys give empty strings.
 */
package com.galvonex.im.chat.richtext;

import org.json.JSONObject;

public class LinkAction {
    public String name;
    public String uri;
    public String action;
    public String gotoUri;

    public LinkAction(JSONObject jsonObject) {
        if (jsonObject != null) {
            name = jsonObject.optString("name");
            uri = jsonObject.optString("uri");
            action = jsonObject.optString("action");
            gotoUri = jsonObject.optString("goto");
        }
    }
}
