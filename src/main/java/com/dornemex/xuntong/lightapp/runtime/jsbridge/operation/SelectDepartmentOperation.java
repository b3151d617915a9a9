/*
 * Serves a JS bridge call that opens DepartmentSelectActivity and returns the chosen departments
 * to the page as JSON. execute turns the "blacklist" and "whitelist" arrays into id lists, packs
 * them into a bundle with the multi-choice flag, and starts the screen under requestCode14.
 * onActivityResult passes only that request code on to handleDepartmentResult, which builds the
 * reply from the result intent's extras. A JSON error there fails the call with the exception's
 * message.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hqy.yzj.R;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.ui.invites.DepartmentSelectActivity;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 部门
 */
public class SelectDepartmentOperation extends BaseOperation implements ActivityResultListener {

    public SelectDepartmentOperation(Activity activity) {
        super(activity);
    }

    /**
     * A multi-choice list in "department_names_list" takes precedence over the single
     * "department_id". Whitelist ids from the result are appended as entries that carry only
     * orgId. For example, two departments plus one whitelist id give three entries, and the last
     * one has no name. A success reply is sent only when one of the first two branches created
     * departments; otherwise the call fails as a user cancel.
     */
    private void handleDepartmentResult(int resultCode, Intent data) throws JSONException {
        if (resultCode == Activity.RESULT_OK) {
            // data is dereferenced without a null check, so a RESULT_OK result must come with an
            // intent.
            ArrayList<OrgInfo> departmentNames = (ArrayList<OrgInfo>) data.getSerializableExtra("department_names_list");
            ArrayList<String> whitelistIds = (ArrayList<String>)data.getSerializableExtra("extra_whitelist_lightapp");
            String departmentId = data.getStringExtra("department_id");
            String departmentName = data.getStringExtra("department_name");

            JSONObject departments = null;
            JSONArray persons = null;
            if (departmentNames != null && !departmentNames.isEmpty()) {
                departments = new JSONObject();
                persons = new JSONArray();
                for (OrgInfo info : departmentNames) {
                    // Blank ids are skipped, so a list holding only blank ids still ends in a
                    // success with an empty persons array, because departments and persons were
                    // both created.
                    if (!StringUtils.isBlank(info.id)) {
                        JSONObject departmentJson = new JSONObject();
                        departmentJson.put("orgId", info.id);
                        departmentJson.put("name", info.name);
                        persons.put(departmentJson);
                    }
                }
            } else if(!StringUtils.isBlank(departmentId)) {
                departments = new JSONObject();
                JSONObject departmentJson = new JSONObject();
                departmentJson.put("orgId", departmentId);
                // A null department_name is stored as-is; JSONObject.put with a null value removes
                // the key, so the entry then carries only orgId.
                departmentJson.put("name", departmentName);
                persons = new JSONArray();
                persons.put(departmentJson);
            }

            if (whitelistIds != null && !whitelistIds.isEmpty()) {
                if (persons == null) {
                    persons = new JSONArray();
                }
                for (String id : whitelistIds) {
                    if (!StringUtils.isBlank(id)) {
                        JSONObject departmentJson = new JSONObject();
                        departmentJson.put("orgId", id);
                        persons.put(departmentJson);
                    }
                }
            }

            if (persons != null && departments != null) {
                departments.put("persons", persons);
                mResponse.setData(departments);
                mResponse.setSuccess(true);
                mResponse.dispatch();
            } else {
                mResponse.fail(SystemUtils.getString2(R.string.user_cancel));
                mResponse.dispatch();
            }

        } else {
            mResponse.fail(SystemUtils.getString2(R.string.user_cancel));
            mResponse.dispatch();
        }
    }

    /**
     * With no params the response is only marked failed with the js_bridge_2 string. Otherwise
     * keepCallback is set, because the answer comes later from onActivityResult.
     */
    @Override
    public void execute(JsRequest jsRequest, JsResponse res) throws Exception {
        JSONObject params = jsRequest.getParams();
        if (params == null) {
            res.setSuccess(false);
            res.setError(SystemUtils.getString2(R.string.js_bridge_2));
        } else {
            res.setKeepCallback(true);
            // optBoolean gives false when "isMulti" is missing, which selects single-choice mode.
            boolean multiMode = params.optBoolean("isMulti");
            JSONArray blacklist = params.optJSONArray("blacklist");
            ArrayList<String> blacklistIds = null;
            if (blacklist != null) {
                blacklistIds = new ArrayList<>();
                for (int i = 0; i < blacklist.length(); i++) {
                    // Blank ids are dropped; for example ["a", "", "b"] becomes [a, b].
                    String id = blacklist.optString(i);
                    if (!StringUtils.isBlank(id)) {
                        blacklistIds.add(id);
                    }
                }
            }
            JSONArray whitelist = params.optJSONArray("whitelist");
            ArrayList<String> whitelistIds = null;
            if (whitelist != null) {
                whitelistIds = new ArrayList<>();
                for (int i = 0; i < whitelist.length(); i++) {
                    String id = whitelist.optString(i);
                    if (!StringUtils.isBlank(id)) {
                        whitelistIds.add(id);
                    }
                }
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_multiple_choice", multiMode);
            // A list that ends up empty is left out of the bundle, so the screen sees the same
            // bundle as when the array was missing.
            if (blacklistIds != null && !blacklistIds.isEmpty()) {
                bundle.putStringArrayList("extra_blacklist_lightapp", blacklistIds);
            }
            if (whitelistIds != null && !whitelistIds.isEmpty()) {
                bundle.putStringArrayList("extra_whitelist_lightapp", whitelistIds);
            }
            IntentHelper.startActivityForResultWithBundle(mActivity, DepartmentSelectActivity.class, bundle, RequestCodes.requestCode14);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored here, and the method returns false in every
        // case.
        if(requestCode == RequestCodes.requestCode14) {
            try {
                handleDepartmentResult(resultCode, data);
            } catch (JSONException e) {
                mResponse.fail(e.getMessage());
                mResponse.dispatch();
            }
        }
        return false;
    }

}
