/*
 * Fetches a page of group files. Parameters set through put are sent as the request params, and
 * each request carries an openToken header. The JSON array response is decoded into GroupFileItem
 * records and converted to SearchResult entries, with directories dropped.
 * GroupSearchManager.loadGroupFiles builds and runs it.
 */
package com.galvonex.search.ingroup.data.request;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.domain.SearchResult;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.store.prefs.AppPrefs;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.search.ingroup.data.model.GroupFileItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 拉取群文件列表
 */

public class GroupFileListRequest extends ApiRequest<List<SearchResult>> {

    /**
     * Returned as-is by getParams, so everything added through put before execution is sent.
     */
    private HashMap<String, String> paramObj = new HashMap<>();

    public GroupFileListRequest(NetworkResponse2.RequestCallback<List<SearchResult>> callback) {
        super(0, UrlHelper.buildUrl("docrest/v1/group/file/list/doc"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        // Adds the stored open token to the base headers each time headers are built.
        headers.put("openToken", AppPrefs.getInstance().getOpenToken());
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        return paramObj;
    }

    @Override
    protected List<SearchResult> parse(String dataResponse) throws JsonParseException2 {
        try {
            // An empty body yields null rather than an empty list.
            if (StringUtils2.isEmpty(dataResponse)) {
                return null;
            }
            Gson gson = new Gson();
            // The body is read as a bare JSON array of file records.
            List<GroupFileItem> fileList = gson.fromJson(dataResponse, new TypeToken<ArrayList<GroupFileItem>>() {
            }.getType());

            List<SearchResult> groupFiles = new ArrayList<>();
            if (fileList != null && fileList.size() > 0) {
                Iterator<GroupFileItem> fileIt = fileList.iterator();
                while (fileIt.hasNext()) {
                    GroupFileItem fileItem = fileIt.next();
                    SearchResult searchInfo = fileItem.transformToSearchInfo();
                    // Directories come back as null and are skipped; for example, 4 files and 2
                    // folders give 4 results.
                    if (searchInfo != null) {
                        groupFiles.add(searchInfo);
                    }
                }
            }

            return groupFiles;
        } catch (Exception e) {
            // Any decoding or conversion error is rethrown as JsonParseException2 for the network
            // layer.
            throw new JsonParseException2(e);
        }

    }


    /**
     * A repeated key overwrites the earlier value.
     */
    public void put(@Nullable String key, @Nullable String value) {
        paramObj.put(key, value);
    }
}
