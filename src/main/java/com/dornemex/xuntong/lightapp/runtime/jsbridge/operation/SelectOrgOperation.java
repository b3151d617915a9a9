/*
 * Opens a department selector for a page's JavaScript call, preselecting business units the page
 * passes, and returns the chosen departments. execute turns "selectBusinessUnits" into OrgInfo
 * objects and a list of their ids, adds the isMulti flag and fixed selector flags, and launches
 * with request code 24. onActivityResult passes matching results to handleSelectResult. That
 * method builds {"orgs": [...]} with id, person count and name, or fails when the result is not
 * OK.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hqy.yzj.R;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.ui.invites.DepartmentSelectActivity;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectOrgOperation extends BaseOperation implements ActivityResultListener{
    public SelectOrgOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception {
        JSONObject jsParam = request.getParams();

        response.setKeepCallback(true);

        // Without params only the failure fields are set; nothing is dispatched and no selector
        // opens.
        if (jsParam == null) {
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
        } else {

            JSONArray doSelectBusinessUnits = null;
            try {
                // getJSONArray throws when the key is missing or not an array. The catch leaves
                // the array null, so the selector opens with nothing preselected.
                doSelectBusinessUnits = jsParam
                        .getJSONArray("selectBusinessUnits");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ArrayList<String> doLightappNetsOrgList = new ArrayList<String>();
            ArrayList<OrgInfo> doSelectOrgInfos = new ArrayList<OrgInfo>();
            if (doSelectBusinessUnits != null) {
                try {
                    // A bad entry ends the loop but keeps the units parsed before it. For example,
                    // three units where the second is not an object give one preselected unit.
                    for (int i = 0; i < doSelectBusinessUnits
                            .length(); i++) {
                        JSONObject orgJson = doSelectBusinessUnits
                                .getJSONObject(i);
                        OrgInfo info = new OrgInfo();
                        info.setId(BaseResponse.getString(orgJson,
                                "orgId"));
                        info.setName(BaseResponse.getString(orgJson,
                                "orgName"));
                        doSelectOrgInfos.add(info);
                        // The same orgId goes into the OrgInfo and into the separate id list sent
                        // as the whitelist extra.
                        doLightappNetsOrgList.add(BaseResponse
                                .getString(orgJson, "orgId"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //是否支持多选
            boolean isMulti = jsParam.optBoolean("isMulti");
            //启动选择器
            Bundle bundle = new Bundle();
            // optBoolean gives false when isMulti is absent, so single choice is the default.
            bundle.putBoolean("is_multiple_choice", isMulti);
            bundle.putBoolean("intent_is_from_selectorgs_bridge", true);

            bundle.putSerializable("INTENT_SELECT_ORGINFOS", doSelectOrgInfos);
            bundle.putSerializable("extra_whitelist_lightapp", doLightappNetsOrgList);
            bundle.putSerializable("intent_is_from_business_unit", true);
            bundle.putInt("intent_req_dept_types", 1);
            IntentHelper.startActivityForResultWithBundle(mActivity, DepartmentSelectActivity.class,
                    bundle, RequestCodes.requestCode24);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == RequestCodes.requestCode24) {
            handleSelectResult(resultCode, data);
        }

        return false;
    }

    private void handleSelectResult(int resultCode, Intent data){
        if (resultCode == Activity.RESULT_OK) {
            // A null or empty list leaves result and jsArr null.
            List<OrgInfo> list = (ArrayList<OrgInfo>) data.getSerializableExtra("intent_select_dept_list");
            JSONObject result = null;
            JSONArray jsArr = null;
            if (list != null && !list.isEmpty()) {
                result = new JSONObject();
                jsArr = new JSONArray();
                // A JSONException while building one entry skips only that entry.
                for (OrgInfo p : list) {
                    try {
                        String personCount = "";
                        String id = p.getId();
                        // A missing person count is sent as "" rather than null.
                        if (p.personCount != null) {
                            personCount = p.personCount;
                        }
                        String name = p.name;
                        JSONObject pObj = new JSONObject();
                        pObj.put("orgId", id);
                        pObj.put("personCount", personCount);
                        pObj.put("orgName", name);
                        jsArr.put(pObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // This is true only when the list had at least one item. With RESULT_OK and an empty
            // or missing list, no reply is dispatched.
            if (jsArr != null && result != null) {
                try {
                    result.put("orgs", jsArr);
                    mResponse.succeed(result);
                } catch (JSONException e) {
                    mResponse.onFail(e.getMessage());
                }
            }
        } else {
            //失败
            mResponse.onFail(SystemUtils.getString2(R.string.user_cancel));
        }
    }
}
