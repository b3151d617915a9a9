/*
 * Searches cooperation persons. The body is built from the public keyword, page and count fields
 * plus the current network and person ids, and the openToken from AppPrefs goes in a header. The
 * reply's data object is parsed into a SearchResult of items tagged with type 2. Callers set the
 * public fields before the request is sent.
 */
package com.galvonex.search.contact.request;

import android.text.TextUtils;

import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.melvenix.android.prefs.UserPrefs;
import com.galvonex.search.result.SearchResult;
import com.galvonex.search.result2.JsonListParser;
import com.galvonex.search.result2.SearchResultUtils;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchCooperationPersonRequest extends BaseRequest<SearchResult> {

    public String networkId;
    public String keyword;
    /**
     * Defaults used when callers leave paging untouched: the first page is 1, not 0 as in
     * SearchParams, and each page holds 10 items.
     */
    public int page = 1;
    public int count = 10;

    public SearchCooperationPersonRequest(NetworkResponse2.RequestCallback<SearchResult> callback) {
        super(UrlHelper.getUrl("api/sapphire/c/space/searchUser"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("openToken", AppPrefs.getInstance().getOpenToken());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // putOpt skips null values, so a null keyword or network id leaves that key out of the
        // body rather than sending null.
        object.putOpt("networkId", UserPrefs.getNetworkId())
                .putOpt("personId", CurrentUser.get().id)
                .putOpt("keyword", keyword)
                .putOpt("page", page)
                .putOpt("count", count);
        Logger.debug("asos", "SearchCooperationPersonRequest getPureJSON: " + object.toString());
        return object.toString();
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    @Override
    protected SearchResult parse(String jsonResult) throws JsonParseException2 {
        SearchResult result = new SearchResult();
        result.infoList = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(jsonResult)) {
                // Unlike the other contact requests, hasMore and list are read from a nested data
                // object. A missing data object yields an empty result.
                JSONObject jo = new JSONObject(jsonResult).optJSONObject("data");
                if (jo != null) {
                    boolean hasMore = jo.optBoolean("hasMore");
                    JSONArray array = jo.optJSONArray("list");
                    if (array != null) {
                        List<Person> list = JsonListParser.parseList(array.toString(), Person.class);
                        if (list != null && list.size() > 0) {
                            for (Person person : list) {
                                // Any person with a non-empty wbUserId gets its id replaced by
                                // wbUserId plus ServerConfig.extSuffix, even if it already had an
                                // id. People without a wbUserId keep their original id.
                                if (!TextUtils.isEmpty(person.wbUserId)) {
                                    person.id = person.wbUserId + ServerConfig.extSuffix;
                                }
                                com.melvenix.android.domain.SearchResult item = SearchResultUtils.createSearchItem(person, 2);
                                result.infoList.add(item);
                            }
                        }
                        result.hasMore = hasMore;
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }
}
