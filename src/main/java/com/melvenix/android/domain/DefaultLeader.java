/*
 * Parses default leader entries from JSON arrays into simple records of id, type, name and photo
 * URL.
 */
package com.melvenix.android.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 企业默认领导类查询
 */
public class DefaultLeader {

    // id
    public String personId;

    // 领导类型
    public int type;

    // 领导名称
    public String personName;

    // 领导头像
    public String photoUrl;


    public DefaultLeader() {
    }


    public DefaultLeader(JSONObject json) {
        // json must be non-null because it is dereferenced without a check; a missing ptype gives
        // type 0, and missing strings give empty strings.
        personId = json.optString("personId");
        type = json.optInt("ptype", 0);
        personName = json.optString("personName");
        photoUrl = json.optString("photoUrl");
    }


    public static List<DefaultLeader> getDefaultLeaderList(JSONArray leaderJsonArray) {
        // Returns null for a null or empty array. Every element must be a JSON object, since a
        // non-object element reaches the constructor as null.
        if (leaderJsonArray != null && leaderJsonArray.length() > 0) {
            List<DefaultLeader> defaultLeaders = new ArrayList<DefaultLeader>();
            for (int i = 0; i < leaderJsonArray.length(); i++) {
                JSONObject leaderJsonObject = leaderJsonArray.optJSONObject(i);
                DefaultLeader defaultLeader = new DefaultLeader(leaderJsonObject);
                if (defaultLeader != null) {
                    defaultLeaders.add(defaultLeader);
                }
            }
            return defaultLeaders;
        }
        return null;
    }
}
