/*
 * Assigns one or more groups to a classify id and returns the resulting AppClassify. The group ids
 * and target id come from the three-argument constructor or from setParam. getPureJSON turns them
 * into a JSON object with a groupIds array, the appkey and signature headers are added, and parse
 * builds AppClassify from the JSON object reply.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.domain.AppClassify;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置分组分类
 */
public class SetGroupClassifyRequest extends BaseRequest<AppClassify> {

    public SetGroupClassifyRequest(NetworkResponse2.RequestCallback<AppClassify> callback) {
        super(UrlHelper.getOpenAccessUrl("openapi/client/v1/groupassist/classify/setGroupClassify"), callback);
    }

    /**
     * Wraps the single groupId in a new list, so getPureJSON sends a one-element groupIds array.
     * The one-argument constructor instead leaves groupIds null until setParam is called.
     */
    public SetGroupClassifyRequest(NetworkResponse2.RequestCallback<AppClassify> callback, String groupId, String toClassifyId) {
        super(UrlHelper.getOpenAccessUrl("openapi/client/v1/groupassist/classify/setGroupClassify"), callback);
        this.groupIds = new ArrayList<>();
        this.groupIds.add(groupId);
        this.toClassifyId = toClassifyId;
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
        JSONObject obj = new JSONObject();
        obj.put("toClassifyId", toClassifyId);

        // With groupIds null, the groupIds key is left out entirely rather than sent as an empty
        // array. A null toClassifyId is likewise dropped by org.json.
        if (this.groupIds != null) {
            JSONArray array = new JSONArray();
            // Ids are copied in list order, e.g. [g1, g2] gives "groupIds":["g1","g2"].
            for (int i = 0; i < groupIds.size(); i++) {
                array.put(groupIds.get(i));
            }
            obj.put("groupIds", array);
        }
        return obj.toString();
    }

    @Override
    protected AppClassify parse(String response) throws JsonParseException2 {
        try {
            JSONObject data = new JSONObject(response);
            return new AppClassify(data);
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }

    public void setParam(List<String> groupIds, String toClassifyId) {
        // Stores the caller's list itself, not a copy, so later changes to that list show up in
        // the next JSON built.
        this.groupIds = groupIds;
        this.toClassifyId = toClassifyId;
    }

    private List<String> groupIds;
    private String toClassifyId;
}
