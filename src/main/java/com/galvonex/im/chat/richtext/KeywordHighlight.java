/*
 * Holds one highlighted keyword from a JSON object: key fills keyword, the rest map by name; a
 * null object leaves all four fields null, missing keys give empty strings.
 */
package com.galvonex.im.chat.richtext;

import org.json.JSONObject;

public class KeywordHighlight {
    public String keyword;
    public String color;
    public String uri;
    public String id;

    public KeywordHighlight(JSONObject jsonObject) {
        if (jsonObject != null) {
            keyword = jsonObject.optString("key");
            color = jsonObject.optString("color");
            uri = jsonObject.optString("uri");
            id = jsonObject.optString("id");
        }
    }

}
