/*
 * Sends a chat-record search within a group. The JSON parameter object becomes the raw request
 * body through getPureJSON, and a plain Gson decodes the response into SearchResult.
 * GroupSearchManager uses the two-argument constructor with the caller's JSON. The one-argument
 * form starts with an empty object that put fills.
 */
package com.galvonex.search.ingroup.data.request;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.search.result.SearchResult;
import com.galvonex.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群聊天记录搜索
 */
public class SearchGroupChatRecordRequest extends BaseRequest<SearchResult> {

    /**
     * When passed in, this is the caller's own object, so put here also changes what the caller
     * holds.
     */
    private JSONObject paramObj;

    public SearchGroupChatRecordRequest(NetworkResponse2.RequestCallback<SearchResult> callback) {
        super(UrlHelper.buildUrl("xuntong/ecLite/convers/v2/text/searchInGroup"), callback);
        paramObj = new JSONObject();
    }

    public SearchGroupChatRecordRequest(NetworkResponse2.RequestCallback<SearchResult> callback, JSONObject paramObj) {
        super(UrlHelper.buildUrl("xuntong/ecLite/convers/v2/text/searchInGroup"), callback);
        this.paramObj = paramObj;
    }

    @Override
    public String getPureJSON() throws JSONException {
        // Logs the full body under the tag "asos" before returning it.
        Logger.debug("asos", "SearchGroupChatRecordRequest getPureJSON: " + paramObj.toString());
        return paramObj.toString();
    }

    @Override
    protected SearchResult parse(String dataResponse) throws JsonParseException2 {
        try {
            // An empty body returns null instead of throwing.
            if (TextUtils.isEmpty(dataResponse)) {
                return null;
            }
            Gson gson = new Gson();
            // No custom adapters are registered, so decoding follows SearchResult's declared
            // fields.
            return gson.fromJson(dataResponse, SearchResult.class);
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }


    public void put(@Nullable String key, @Nullable String value) {
        // A put failure is printed and swallowed, and that key is left unset.
        try {
            paramObj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
