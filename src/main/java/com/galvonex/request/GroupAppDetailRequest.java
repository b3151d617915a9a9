/*
 * Fetches the configuration of custom group applications named by groupAppFIDs. getPureJSON
 * combines the current user's open_eid and a subType chosen from user prefs with the ids stored by
 * setParam, which must be called beforehand. parse copies eleven fields of each "appList" entry
 * into a GroupAppInfo and wraps the list in a GroupAppDetailResult. Any failure is rethrown as
 * JsonParseException2.
 */
package com.galvonex.request;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.domain.GroupAppInfo;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

/**
 * 获取群自定义应用配置列表
 */
public class GroupAppDetailRequest extends BaseRequest<GroupAppDetailRequest.GroupAppDetailResult> {
    private String groupAppFIDs;

    public GroupAppDetailRequest(RequestCallback<GroupAppDetailResult> callBack) {
        super(UrlHelper.getUrl("openaccess/groupAppRest/getGPAppDetail"), callBack);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("eid", CurrentUser.get().open_eid);
        String subType = CurrentUser.get().subType;
        // In personal space "SPACE" is sent whatever the user's subType is. Otherwise a null or
        // empty subType falls back to "COMPANY", so an empty value is never sent; for example,
        // subType "" outside personal space gives "COMPANY".
        if (UserPrefs.isPersonalSpace()) {
            object.put("subType", "SPACE");
        } else {
            object.put("subType", TextUtils.isEmpty(subType) ? "COMPANY" : subType);
        }

        object.put("groupAppFIDs", groupAppFIDs);
        return object.toString();
    }

    @Override
    protected GroupAppDetailResult parse(String result) throws JsonParseException2 {
        GroupAppDetailResult rst = new GroupAppDetailResult();
        try {
            JSONObject o = new JSONObject(result);
            // A missing or non-array "appList" throws here and is wrapped by the catch below.
            JSONArray appList = o.getJSONArray("appList");

            List<GroupAppInfo> apps = new ArrayList<GroupAppInfo>();
            for (int i = 0; i < appList.length(); i++) {
                GroupAppInfo item = new GroupAppInfo();

                // getJSONObject, unlike optJSONObject, throws on a non-object entry, so a single
                // bad entry fails the whole parse.
                JSONObject itemObject = appList.getJSONObject(i);
                // The opt getters turn absent keys into "" for strings and 0 for ints, so missing
                // fields never throw.
                item.setAppName(itemObject.optString("appName"));
                item.setAppType(itemObject.optInt("appType"));
                item.setAppUrl(itemObject.optString("appUrl"));
                item.setIconUrl(itemObject.optString("iconUrl"));
                item.setGroupType(itemObject.optInt("groupType"));
                item.setGroupRange(itemObject.optInt("groupRange"));
                item.setIsEnableDel(itemObject.optInt("isEnableDel"));
                item.setGroupAppFID(itemObject.optString("groupAppFID"));
                item.setIsGlobal(itemObject.optInt("isGlobal"));
                item.setUpdateTimeStamp(itemObject.optString("updateTimeStamp"));
                item.setRedTimeStamp(itemObject.optString("redTimeStamp"));
                apps.add(item);
            }
            rst.apps = apps;
        } catch (Exception e) {
            // Once wrapped, the exception means rst is never returned half-filled: reaching the
            // return implies apps was set.
            throw new JsonParseException2(e);
        }

        return rst;
    }

    public void setParam(String groupAppFIDs) {
        this.groupAppFIDs = groupAppFIDs;
    }

    public class GroupAppDetailResult {
        public List<GroupAppInfo> apps;
    }
}
