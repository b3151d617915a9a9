/*
 * Builds the POST body for an in-organization contact search from a SearchParams wrapper, adds
 * signed headers, and turns the JSON reply into a SearchResult of person items tagged with type 0.
 * setParamWrapper must be called before the body is built, because getPureJSON reads the wrapper
 * without a null check. Parsing reads the top-level hasMore and list keys.
 */
package com.galvonex.search.contact.request;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.search.result.SearchParams;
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

/**
 * 搜索组织内联系人
 */
public class SearchContactWebRequest extends BaseRequest<SearchResult> {
    protected String error = "";
    private SearchParams paramWrapper;

    public SearchContactWebRequest(NetworkResponse2.RequestCallback<SearchResult> callback) {
        super(UrlHelper.getUrl("openaccess/contacts/searchInfoForMobileEnd"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        // Each request adds a fixed appkey and a signature from EnvConfig on top of the base
        // headers.
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object;
        // When extraParams exist, the same JSONObject is reused. The fields below are written into
        // the wrapper's own object and stay there after the call, and later calls overwrite them
        // by key.
        if (paramWrapper.extraParams != null) {
            object = paramWrapper.extraParams;
        } else {
            object = new JSONObject();
        }
        object.put("word", paramWrapper.keyword);
        object.put("eid", CurrentUser.get().open_eid);
        // Page and page size are sent as strings; for example, page 2 and pageSize 10 give begin
        // "2" and count "10".
        object.put("begin", "" + paramWrapper.page);
        object.put("count", "" + paramWrapper.pageSize);
        Logger.debug("asos", "SearchContactWebRequest getPureJSON: " + object.toString());
        return object.toString();
    }

    @Override
    @WorkerThread
    protected boolean handleRawResultData() {
        return false;
    }

    @Override
    protected SearchResult parse(String jsonResult) throws JsonParseException2 {
        SearchResult result = new SearchResult();
        result.infoList = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(jsonResult)) {
                JSONObject jo = new JSONObject(jsonResult);
                boolean hasMore = jo.optBoolean("hasMore");
                JSONArray array = jo.optJSONArray("list");
                // hasMore is copied only when a list array is present. An empty or missing body
                // leaves infoList empty and hasMore false, and an exception while parsing also
                // leaves hasMore false.
                if (array != null) {
                    List<Person> list = JsonListParser.parseList(array.toString(), Person.class);
                    if (list != null && list.size() > 0) {
                        for (Person person : list) {
                            com.melvenix.android.domain.SearchResult item = SearchResultUtils.createSearchItem(person, 0);
                            result.infoList.add(item);
                        }
                    }
                    result.hasMore = hasMore;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    public void setParamWrapper(SearchParams paramWrapper) {
        this.paramWrapper = paramWrapper;
    }
}
