/*
 * Builds the request that fetches the current user's common-app list. The constructor fixes the
 * endpoint, getParams supplies organisation and enterprise ids from CurrentUser, and parse turns
 * the JSON array response into CommonAppBean objects.
 */
package com.galvonex.request.commonapp;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.ConfigUtils;
import com.galvonex.domain.CommonAppBean;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonAppListRequest extends ApiRequest<List<CommonAppBean>> {
    public CommonAppListRequest(NetworkResponse2.RequestCallback<List<CommonAppBean>> requestCallback) {
        super(1, UrlHelper.buildUrl("/cardapi/third/v1/appservice/comApp/getComAppList"), requestCallback);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        map.put("oid", CurrentUser.get().oId);
        map.put("eid", CurrentUser.get().open_eid);

        // networkSubType is sent only in personal space; an empty or null subType falls back to
        // "SPACE".
        if (UserPrefs.isPersonalSpace()) {
            map.put("networkSubType", TextUtils.isEmpty(CurrentUser.get().subType) ? "SPACE" : CurrentUser.get().subType);
        }
        return map;
    }

    @Override
    protected boolean needOpenTokenInHeader() {
        return true;
    }

    @Override
    protected List<CommonAppBean> parse(String response) throws JsonParseException2 {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // CommonAppBean elements instead of generic maps.
        Type type = new TypeToken<ArrayList<CommonAppBean>>() {
        }.getType();

        // Gson returns null for an empty response, so callers may receive null instead of an empty
        // list.
        return (List<CommonAppBean>) ConfigUtils.getGson().fromJson(response, type);
    }

}
