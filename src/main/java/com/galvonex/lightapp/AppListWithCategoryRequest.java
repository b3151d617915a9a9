/*
 * Fetches apps grouped by category and maps each group into an AppCategoryEntity. Headers carry
 * the fixed appkey and the EnvConfig signature, and the payload is an empty JSON object. parse
 * walks a top-level array of category objects, copying tagName, tagId, brandId and key, and builds
 * each category's app list from its nested appList array. Categories come back in server order.
 */
package com.galvonex.lightapp;

import com.melvenix.android.ui.wrapper.category.AppCategoryEntity;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.PortalModel;
import com.galvonex.config.EnvConfig;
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
 * 获取分类列表
 * 用于获取应用的分类暨应用的信息列表<带分类/>
 */
public class AppListWithCategoryRequest extends BaseRequest<List<AppCategoryEntity>> {


    public AppListWithCategoryRequest(NetworkResponse2.RequestCallback<List<AppCategoryEntity>> requestCallback) {
        super(UrlHelper.buildUrl("/openaccess/lightapp/queryAppListWithCategory"), requestCallback);
    }

    @Override
    public Map<String, String> getHeaders() {
        // The base headers are kept, and these two keys are added or replaced.
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        // No fields are sent, so the endpoint is queried with {}.
        JSONObject jsonObject = new JSONObject();
        return jsonObject.toString();
    }

    @Override
    protected List<AppCategoryEntity> parse(String json) throws JsonParseException2 {
        try {
            JSONArray jsonArray = new JSONArray(json);
            List<AppCategoryEntity> appCategoryList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws for an element that is not an object, which aborts the
                // whole parse through the catch.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject == null) continue;
                // Missing fields fall back to defaults: an empty string for each text field and 0
                // for tagId.
                String tagName = jsonObject.optString("tagName");
                int tagId = jsonObject.optInt("tagId");
                String brandId = jsonObject.optString("brandId");
                String key = jsonObject.optString("key");
                List<PortalModel> appList = new ArrayList<>();
                JSONArray appArray = jsonObject.optJSONArray("appList");
                // A category without appList is still added, with an empty list rather than null.
                if (appArray != null) {
                    for (int j = 0; j < appArray.length(); j++) {
                        // Non-object entries in appList are skipped, so [obj, 5, obj] gives two
                        // apps.
                        if (appArray.optJSONObject(j) != null) {
                            appList.add(PortalModel.parse(appArray.optJSONObject(j)));
                        }
                    }
                }
                AppCategoryEntity category = new AppCategoryEntity();
                category.setTagName(tagName);
                category.setTagId(tagId);
                category.setBrandId(brandId);
                category.setKey(key);
                category.setAppList(appList);
                appCategoryList.add(category);
            }
            return appCategoryList;
        } catch (Exception e) {
            // Any failure in any category fails the whole response; no partial list is returned.
            throw new JsonParseException2(e);
        }
    }
}
