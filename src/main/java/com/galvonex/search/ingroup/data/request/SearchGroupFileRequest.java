/*
 * Sends a file search within a group and decodes the response with custom deserializers. The
 * caller's JSON parameters form the raw body. parse first re-serializes the response through
 * JSONObject. It then runs a Gson instance with adapters for the top-level result, the nested
 * result and hit types, chat groups and messages.
 */
package com.galvonex.search.ingroup.data.request;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.json.ChatGroupDeserializer;
import com.dornemex.eas.eclite.model.json.MessageDeserializer;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.search.result2.SearchResultDeserializer;
import com.galvonex.search.result.SearchHit;
import com.galvonex.search.result.SearchResult;
import com.galvonex.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群文件搜索请求
 */
public class SearchGroupFileRequest extends BaseRequest<SearchResult> {

    /**
     * The caller's object itself is kept, so later put calls change it too.
     */
    private JSONObject paramObj;

    public SearchGroupFileRequest(NetworkResponse2.RequestCallback<SearchResult> callback, JSONObject paramObj) {
        super(UrlHelper.buildUrl("xuntong/ecLite/convers/v2/fileInGroup/search.action"), callback);
        this.paramObj = paramObj;
    }


    @Override
    public String getPureJSON() throws JSONException {
        // Logs the full body under the tag "asos" before returning it.
        Logger.debug("asos", "SearchGroupFileRequest getPureJSON: " + paramObj.toString());
        return paramObj.toString();
    }

    @Override
    protected SearchResult parse(String dataResponse) throws JsonParseException2 {
        try {
            // An empty body returns null instead of throwing.
            if (TextUtils.isEmpty(dataResponse)) {
                return null;
            }
            // Parsing into a JSONObject first makes a body that is not a JSON object fail here,
            // and that failure surfaces as JsonParseException2.
            JSONObject json = new JSONObject(dataResponse);
            String parseStr = json.toString();

            GsonBuilder gson = new GsonBuilder();
            // Argument 5 goes to SearchResult.SearchResultDeserializer; the adapters for nested search, chat
            // group and message types have to be registered before create() for the nested objects
            // to decode.
            gson.registerTypeAdapter(SearchResult.class, new SearchResult.SearchResultDeserializer(5));
            // The nested domain SearchResult is a different class from the top-level one and uses
            // the result2 deserializer.
            gson.registerTypeAdapter(com.melvenix.android.domain.SearchResult.class, new SearchResultDeserializer());
            gson.registerTypeAdapter(SearchHit.class, new SearchResultDeserializer.SearchMessageDeserializer());
            gson.registerTypeAdapter(ChatGroup.class, new ChatGroupDeserializer());
            gson.registerTypeAdapter(Message2.class, new MessageDeserializer());
            // A new converter with all five adapters is built on every parse call.
            Gson converter = gson.create();

            return converter.fromJson(parseStr, SearchResult.class);
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }


    /**
     * A put failure is printed and swallowed, and that key is left unset.
     */
    public void put(@Nullable String key, @Nullable String value) {
        try {
            paramObj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
