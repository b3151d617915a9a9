package com.galvonex.contact.cooperativespace.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.contact.domain.SpaceInfo;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the spaces linked to the current company, one page at a time, filtered by key.
 */
public class SpaceListRequest extends BaseRequest<List<SpaceInfo>> {
    private String key;
    private int page;
    private int size;

    public SpaceListRequest(NetworkResponse2.RequestCallback<List<SpaceInfo>> cb) {
        super(UrlHelper.buildUrl("api/linkspace/space/app/spaceList"), cb);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("key", key);
        object.put("page", page);
        object.put("size", size);
        return object.toString();
    }

    @Override
    protected List<SpaceInfo> parse(String responseJson) throws JsonParseException2 {
        try {
            JSONArray array = new JSONObject(responseJson).optJSONArray("list");
            List<SpaceInfo> result = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        result.add(new SpaceInfo(item));
                    }
                }
            }
            return result;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
