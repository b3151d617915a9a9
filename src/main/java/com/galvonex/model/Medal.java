/*
 * Holds a medal's name, level and logo URL parsed from JSON.
 */
package com.galvonex.model;

import org.json.JSONObject;

/**
 * 员工勋章实体
 */
public class Medal {
    
    private String name;
    private String level;
    private String url;

    public Medal(JSONObject data) {
        if(data != null){
            // JSON keys differ from the fields: medalName fills name and logo fills url; missing
            // keys give empty strings.
            this.name = data.optString("medalName");
            this.level = data.optString("level");
            this.url = data.optString("logo");
        }
    }

    public String getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

}
