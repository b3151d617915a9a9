/*
 * Searches cloud files for the signed-in user and converts each hit into a domain SearchResult
 * item, collected in the infoList of a search.result.SearchResult. getHeaders adds an open token
 * to the base headers. getPureJSON reads the user id and network id from session state each time
 * the body is built, together with the caller's filters. parse catches every exception, so the
 * caller always gets a result whose infoList is at least empty; hasMore and count are filled only
 * when the reply carries a list.
 */
package com.galvonex.search.file.request;

import com.melvenix.android.domain.SearchResult;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.melvenix.android.prefs.UserPrefs;
import com.galvonex.search.result.YunFileInfo;
import com.galvonex.search.result2.JsonListParser;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchYunFileRequest extends BaseRequest<com.galvonex.search.result.SearchResult> {

    public String personId;
    public String keyword;
    public String begin;
    public String count;
    public String fileExt;
    public String timeLimit;
    public String timeLimitType;
    public String sender;
    public String type;
    public String from;

    public SearchYunFileRequest(
        NetworkResponse2.RequestCallback<com.galvonex.search.result.SearchResult> listener) {
        super(UrlHelper.getDefaultUrl("api/sapphire/c/search/cloudFile/searchCloudFile"), listener);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        // Adds to the map returned by the base class, so the base headers are kept; the token is
        // read from AppPrefs on each call.
        headers.put("openToken", AppPrefs.getInstance().getOpenToken());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jo = new JSONObject();

        // personId comes from CurrentUser and networkId from UserPrefs, both read when the body is
        // built.
        jo.putOpt("personId", CurrentUser.get().id);
        jo.putOpt("networkId", UserPrefs.getNetworkId());
        // putOpt leaves out any filter that is still null; begin and count are strings and are
        // sent as strings.
        jo.putOpt("keyword", keyword);
        jo.putOpt("begin", begin);
        jo.putOpt("count", count);
        jo.putOpt("fileExt", fileExt);
        jo.putOpt("timeLimit", timeLimit);
        jo.putOpt("timeLimitType", timeLimitType);
        jo.putOpt("sender", sender);
        jo.putOpt("from", from);

        Logger.debug("asos",
            "SearchYunFileRequest getPureJSON: " + jo.toString());
        return jo.toString();
    }

    @Override
    protected com.galvonex.search.result.SearchResult parse(String responseJSON) throws JsonParseException2 {
        com.galvonex.search.result.SearchResult result = new com.galvonex.search.result.SearchResult();
        // Created before the try, so an empty body or a failed parse still returns a non-null,
        // empty infoList.
        result.infoList = new ArrayList<>();
        try {
            if (!StringUtils2.isEmpty(responseJSON)) {
                JSONObject json = new JSONObject(responseJSON);
                // hasMore falls back to false and count to 0 when the keys are absent.
                boolean hasMore = json.optBoolean("hasMore", false);
                int count = json.optInt("count");
                JSONArray listJson = json.getJSONArray("list");
                if (listJson != null) {
                    List<YunFileInfo> list = JsonListParser
                        .parseList(listJson.toString(), YunFileInfo.class);
                    if (list != null && list.size() > 0) {
                        for (YunFileInfo info : list) {
                            // Items whose conversion yields null are dropped, so infoList can be
                            // shorter than the server's list, while count keeps the server's
                            // value. Example: three items with one null conversion give two
                            // entries and the count as reported.
                            SearchResult info1 = info.transformToSearchInfo();
                            if (info1 != null) {
                                result.infoList.add(info1);
                            }
                        }
                    }
                    result.hasMore = hasMore;
                    result.count = count;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }
}
