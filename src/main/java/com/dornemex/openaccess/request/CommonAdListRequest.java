/*
 * Fetches the ad list for a location. getParams sends location plus the current user's eid, openid
 * and admin flag. parse turns the returned JSON array text into CommonAdList items.
 */
package com.dornemex.openaccess.request;

import android.text.TextUtils;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.CommonAdList;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class CommonAdListRequest extends ApiRequest<List<CommonAdList>> {

    /**
     * Sent as given; if left at its default, the location parameter is the empty string.
     */
    public String location = "";

    private boolean allValidAds = false;
    private boolean isAdmin = false;

    private String eid;
    private String openid;

    public CommonAdListRequest(RequestCallback<List<CommonAdList>> callback) {
        super(1, UrlHelper.getDefaultUrl("/adware/rest/ad/ads.json"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        final Map<String, String> map = new HashMap<>();

        map.put("location", location);
        // With no current user, only location is sent. eid and openid are added only when they are
        // non-empty, while isAdmin is sent as "true" or "false" whenever a user exists.
        if (CurrentUser.get() != null) {

            if (!TextUtils.isEmpty(CurrentUser.get().open_eid)) {
                map.put("eid", CurrentUser.get().open_eid);
            }
            if (!TextUtils.isEmpty(CurrentUser.get().openId)) {
                map.put("openid", CurrentUser.get().openId);
            }
            map.put("isAdmin", String.valueOf(CurrentUser.get().isAdmin()));
        }
        return map;
    }

    @Override
    protected List<CommonAdList> parse(final String data) throws JsonParseException2 {
        // Any failure, such as text that is not a JSON array, is rethrown as JsonParseException2
        // with the original cause kept.
        try {
            return CommonAdList.getAdList(new JSONArray(data));
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }
}
