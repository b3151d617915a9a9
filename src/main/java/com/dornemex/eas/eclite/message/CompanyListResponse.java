package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Answer to CompanyListRequest: per user id (one a company), whether anything changed and the
 * unread information the recent-contacts list is refreshed with.
 */
public class CompanyListResponse extends BaseResponse {

    public static class UserInfo {
        public boolean changed;
        public String unreadInfo;
    }

    private Map<String, UserInfo> userInfoMap = new HashMap<String, UserInfo>();

    public Map<String, UserInfo> getUserInfoMap() {
        return userInfoMap;
    }

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String userId = keys.next();
            JSONObject item = data.optJSONObject(userId);
            if (item == null) {
                continue;
            }
            UserInfo info = new UserInfo();
            info.changed = item.optBoolean("changed", false);
            info.unreadInfo = item.optString("unreadInfo", null);
            userInfoMap.put(userId, info);
        }
    }
}
