/*
 * Fetches the holiday activity menu settings by sending an empty JSON object with the signed
 * headers. parse saves the settings to UserPrefs and also returns them as a RequestInfo, so
 * parsing a reply updates stored state as well as producing the result.
 */
package com.galvonex.contact.request;

import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.model.RequestInfo;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HolidayMenuInfoRequest extends BaseRequest<RequestInfo> {
    public HolidayMenuInfoRequest(NetworkResponse2.RequestCallback<RequestInfo> callback) {
        super(UrlHelper.buildUrl("holidayactivity/menu/info"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey","eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        return obj.toString();
    }

    /**
     * Missing fields fall back to defaults: empty strings for userId, title, pop and id, 2 for
     * showPop and true for showMenu. A reply of {"id":"a","showMenu":false} stores id a, hides the
     * menu and keeps showPop at 2.
     */
    @Override
    protected RequestInfo parse(String json) throws JsonParseException2 {
        try {
            JSONObject menuJson = new JSONObject(json);
            String userId = menuJson.optString("userId","");
            String menuName = menuJson.optString("title","");
            String popTip =  menuJson.optString("pop","");
            int showPop = menuJson.optInt("showPop",2);
            boolean showEntry = menuJson.optBoolean("showMenu",true);
            String activeId = menuJson.optString("id","");

            // The prefs are written only after the body has parsed as a JSON object, so a
            // malformed reply leaves the previously stored values unchanged.
            UserPrefs.setActivityMenuId(activeId);
            UserPrefs.setActivityMenuTitle(menuName);
            UserPrefs.setActivityMenuPop(popTip);
            UserPrefs.setActivityMenuShowMenu(showEntry);
            // save activity info
            UserPrefs.saveActivityMenuShowPop(activeId, showPop);
            // The activity id is not passed to RequestInfo; it is kept only in UserPrefs.
            return new RequestInfo(userId, menuName, popTip, showPop, showEntry);
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }
}
