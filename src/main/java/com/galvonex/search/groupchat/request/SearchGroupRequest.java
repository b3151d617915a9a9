/*
 * Searches groups by name. paramObj is filled at construction with the current user's ids and
 * options that group results by groupId. Callers add further keys, such as the search text,
 * through put before the request is sent, and getPureJSON serializes the accumulated object. parse
 * reads the whole response envelope. It returns null for an empty body, success false, an empty
 * "result", or any parse error; otherwise Gson maps "result" into a GroupSearchResult.
 */
package com.galvonex.search.groupchat.request;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.FieldAttributes;
import com.google.gson.ExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.search.result.GroupSearchResult;
import com.galvonex.utils.Logger;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGroupRequest extends BaseRequest<GroupSearchResult> {

    /**
     * Shared by put and getPureJSON. Keys accumulate over the request's life, and putting an
     * existing key replaces its value.
     */
    private JSONObject paramObj = new JSONObject();

    public SearchGroupRequest(NetworkResponse2.RequestCallback<GroupSearchResult> callback) {
        super(UrlHelper.getUrl("api/sapphire/c/search/GroupUser/searchGroupInfoByName"), callback);
        paramStaticPut();
    }

    /**
     * A new Gson per call. The strategy leaves out any field named managerIds when serializing.
     */
    private Gson getSkipGson() {
        return new GsonBuilder().addSerializationExclusionStrategy(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return "managerIds".equals(f.getName());
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).create();
    }

    /**
     * The current user's ids are read once, when the request is constructed. A JSON error is
     * printed and leaves the keys added so far.
     */
    private void paramStaticPut() {
        try {
            paramObj.put("currentUserId", CurrentUser.get().id);
            paramObj.put("currentExtUserId", CurrentUser.get().getExtId());
            paramObj.put("fieldlist", "userName,groupName");
            paramObj.put("group", true);
            // Grouping starts at offset 0 and uses the single field groupId.
            paramObj.put("group.offset", 0);
            paramObj.put("group.field", new JSONArray().put("groupId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("openToken", AppPrefs.getInstance().getOpenToken());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        Logger.debug("asos", "SearchGroupRequest getPureJSON: " + paramObj.toString());
        return paramObj.toString();
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    @Override
    protected GroupSearchResult parse(String rawResultData) throws JsonParseException2 {
        GroupSearchResult result = null;
        try {
            if (TextUtils.isEmpty(rawResultData)) {
                return result;
            }
            JSONObject obj = new JSONObject(rawResultData);
            // A missing success flag counts as false, so the method returns null.
            if (!obj.optBoolean("success")) {
                return result;
            }

            rawResultData = obj.optString("result");
            // "result" holds the payload as a string. It is parsed only when non-empty; any
            // exception is swallowed and null is returned.
            result = TextUtils.isEmpty(rawResultData) ? null : getSkipGson().fromJson(rawResultData, GroupSearchResult.class);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Adds or replaces one body key. A JSON error is printed and leaves paramObj as it was.
     */
    public void put(@Nullable String key, @Nullable Object value) {
        try {
            paramObj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
