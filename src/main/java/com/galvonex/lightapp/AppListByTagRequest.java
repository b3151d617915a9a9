/*
 * Fetches one page of apps for a tag and returns them with a total count and a developers string.
 * The tag id and page number are fixed at construction and sent as parameters, along with the
 * current user's open_eid and login account. parse reads an object holding total, developers and a
 * list array of PortalModel entries, and AppListByTagResult carries all three to the callback.
 */
package com.galvonex.lightapp;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.PortalModel;
import com.melvenix.android.prefs.UserPrefs;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 请求轻应用列表
 */

public class AppListByTagRequest extends ApiRequest<AppListByTagRequest.AppListByTagResult> {
    private String tagId;
    /**
     * The default of 1 never survives, because the only constructor overwrites it with the
     * caller's page number.
     */
    private int pageNo = 1;

    /**
     * @param tagId 应用标签id
     * @param pageNo 页码
     * @param requestCallback 回调
     */
    public AppListByTagRequest(String tagId,int pageNo,NetworkResponse2.RequestCallback<AppListByTagResult> requestCallback) {
        super(1, UrlHelper.buildUrl("/3gol/queryAppListByTag.action"), requestCallback);
        this.tagId = tagId;
        this.pageNo = pageNo;
    }

    @Override
    public Map<String, String> getParams() {
        // A new map is built on each call, and the user values are read from CurrentUser and
        // UserPrefs at that moment.
        Map<String,String> params = new HashMap<>();
        params.put("mID", CurrentUser.get().open_eid);
        params.put("tagId",tagId);
        // The page number is sent as decimal text, so page 2 goes out as "2".
        params.put("pageNo",String.valueOf(pageNo));
        params.put("userName", UserPrefs.getLoginAccount());
        return params;
    }

    @Override
    protected AppListByTagResult parse(String json) throws JsonParseException2 {
        try {
            AppListByTagResult result = new AppListByTagResult();
            JSONObject jsonObject = new JSONObject(json);
            // A missing total yields 0 and missing developers yields an empty string, through the
            // optInt and optString defaults.
            result.setTotal(jsonObject.optInt("total"));
            result.setDevelopers(jsonObject.optString("developers"));
            List<PortalModel> results = new ArrayList<>();
            // If list is absent or is not an array, this is null and the loop's length() call
            // throws. The catch then reports JsonParseException2 instead of returning an empty
            // page.
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                results.add(PortalModel.parse(jsonArray.optJSONObject(i)));
            }
            result.setApps(results);
            return result;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }

    }


    /**
     * Holds one page: the apps in server order, the reported total, and the developers text, which
     * has a setter but no getter here.
     */
    public static class AppListByTagResult {
        private List<PortalModel> apps;

        private String developers;

        private int total;

        public AppListByTagResult() {
        }

        public List<PortalModel> getApps() {
            return apps;
        }

        public void setApps(List<PortalModel> apps) {
            this.apps = apps;
        }

        public int getTotal() {
            return total;
        }

        public void setDevelopers(String developers) {
            this.developers = developers;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }
}
