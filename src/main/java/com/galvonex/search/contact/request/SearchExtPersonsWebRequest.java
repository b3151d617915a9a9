/*
 * Searches external contacts. The keyword, begin and count set through the setters form a signed
 * POST body. The reply's top-level hasMore and list become a SearchResult of person items tagged
 * with type 1. The setters must run before getPureJSON; begin and count that were never set go out
 * as "0".
 */
package com.galvonex.search.contact.request;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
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
 * 搜索外部联系人
 */
public class SearchExtPersonsWebRequest extends BaseRequest<SearchResult> {
    protected String error = "";
    /**
     * Holds the search keyword that is sent under the key word.
     */
    private String work;
    private int begin;
    private int count;

    public SearchExtPersonsWebRequest(NetworkResponse2.RequestCallback<SearchResult> callback) {
        super(UrlHelper.getUrl("openaccess/newrest/searchExtPersons"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        // Uses the same fixed appkey and EnvConfig signature headers as the organization contact
        // request.
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("word", work);
        // Numbers go out as strings; for example, begin 20 and count 10 become "20" and "10".
        object.put("begin", "" + begin);
        object.put("count", "" + count);
        Logger.debug("asos", "SearchExtPersonsWebRequest getPureJSON: " + object.toString());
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
                if (array != null) {
                    List<Person> list = JsonListParser.parseList(array.toString(), Person.class);
                    if (list != null && list.size() > 0) {
                        for (Person person : list) {
                            // An id is built from wbUserId plus ServerConfig.extSuffix only when
                            // the person has no id but does have a wbUserId. An existing id is
                            // kept.
                            if (TextUtils.isEmpty(person.id) && !TextUtils.isEmpty(person.wbUserId)) {
                                person.id = person.wbUserId + ServerConfig.extSuffix;
                            }
                            com.melvenix.android.domain.SearchResult item = SearchResultUtils.createSearchItem(person, 1);
                            result.infoList.add(item);
                        }
                    }
                    // hasMore is set only after all persons are added. An exception in the loop
                    // therefore leaves it false while keeping the items already added, and a
                    // missing list leaves the result empty.
                    result.hasMore = hasMore;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    public void setWork(String work) {
        this.work = work;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
