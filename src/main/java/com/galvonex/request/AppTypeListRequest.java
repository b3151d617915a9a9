/*
 * Requests the list of application types for one group. setParams stores the group id, which
 * getPureJSON sends as the only body key. parse maps each object in the reply's "list" array to an
 * AppInfo. Any parse failure, including a missing "list", reaches the caller as
 * JsonParseException2.
 */
package com.galvonex.request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melvenix.android.domain.AppInfo;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

/**
 * 获取群聊应用类型列表
 */
public class AppTypeListRequest extends BaseRequest<List<AppInfo>> {
    private String groupId;

    public AppTypeListRequest(RequestCallback<List<AppInfo>> callback) {
        super(UrlHelper.getUrl("openapi/client/v1/msgassist/lightAppMessage/listAppType.json"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("groupId", groupId);
        return object.toString();
    }

    @Override
    protected List<AppInfo> parse(String result) throws JsonParseException2 {
        try {
            JSONObject o = new JSONObject(result);
            JSONArray arr = o.getJSONArray("list");
            List<AppInfo> mAppList = new ArrayList<AppInfo>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jAppItem = arr.optJSONObject(i);
                // Non-object entries are skipped, so the returned list may be shorter than the
                // array.
                if (jAppItem != null) {
                    mAppList.add(new AppInfo(jAppItem));
                }
            }

            return mAppList;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }

    public void setParams(String groupId) {
        this.groupId = groupId;
    }
}
