/*
 * Lets a web page pick departments through the JS bridge. execute reads the page's params, turns
 * any preselected orgs into OrgInfo objects and id strings, and opens DepartmentSelectActivity for
 * a result under RequestCodes.requestCode24. When that result reaches onActivityResult,
 * onDeptSelected turns the returned OrgInfo list into an {"orgs": [...]} object and reports it
 * through mResponse, or reports the user-cancel message. execute must run before the result
 * arrives, since the picker it starts is the only source of the reply.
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

public class SelectOrgsOperation extends BaseOperation implements ActivityResultListener {

    public SelectOrgsOperation(Activity activity) {
        super(activity);

    }

    @Override
    public void execute(JsRequest appBridgeRequest, JsResponse appBridgeResponse) throws Exception {
        JSONObject params = appBridgeRequest.getParams();
        // This is set before the null check, so the missing-params error is also dispatched with
        // the keep-callback flag on.
        appBridgeResponse.setKeepCallback(true);
        if (params == null) {
            appBridgeResponse.setSuccess(false);
            appBridgeResponse.setError(SystemUtils.getString2(R.string.js_bridge_2));
            appBridgeResponse.dispatch();
        } else {
            // getJSONArray throws when selectedOrgs is missing or is not an array. The exception
            // is only printed and selectedOrgs stays null, so the picker opens with nothing
            // preselected.
            JSONArray selectedOrgs = null;
            try {
                selectedOrgs = params.getJSONArray("selectedOrgs");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ArrayList<String> orgIds = new ArrayList<>();
            ArrayList<OrgInfo> orgInfos = new ArrayList<>();
            if (selectedOrgs != null) {
                // One try wraps the whole loop, so a bad element stops parsing at that point but
                // keeps the orgs already added. For example, with three entries and a non-object
                // second one, only the first is passed on.
                try {
                    for (int i = 0; i < selectedOrgs.length(); i++) {
                        JSONObject jsonObject = selectedOrgs.getJSONObject(i);
                        OrgInfo orgInfo = new OrgInfo();
                        // Each org goes into both lists: orgInfos carries id and name for
                        // INTENT_SELECT_ORGINFOS, and orgIds holds only the orgId strings for
                        // extra_whitelist_lightapp.
                        orgInfo.setId(BaseResponse.getString(jsonObject, "orgId"));
                        orgInfo.setName(BaseResponse.getString(jsonObject, "orgName"));
                        orgInfos.add(orgInfo);
                        orgIds.add(BaseResponse.getString(jsonObject, "orgId"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Absent flags default to false, and an absent type defaults to 0.
            boolean isMultiple = params.optBoolean("isMulti");
            boolean isAllowEmpty = params.optBoolean("isAllowEmpty", false);
            int type = params.optInt("type",0);
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_multiple_choice", isMultiple);
            bundle.putBoolean("intent_is_from_selectorgs_bridge", true);
            bundle.putSerializable("INTENT_SELECT_ORGINFOS", orgInfos);
            bundle.putSerializable("extra_whitelist_lightapp", orgIds);
            bundle.putInt("intent_req_dept_types",type);
            bundle.putBoolean("intent_is_allow_empty",isAllowEmpty);
            IntentHelper.startActivityForResultWithBundle(mActivity, DepartmentSelectActivity.class, bundle, RequestCodes.requestCode24);
            return;
        }
        return;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onActivityResult(int reqCode, int resultCode, Intent data) {
        // Results for other request codes are ignored, and false is returned in every case.
        if (reqCode == RequestCodes.requestCode24) {
            onDeptSelected(resultCode, data);
        }
        return false;
    }

    private void onDeptSelected(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            List<OrgInfo> orgs = (ArrayList<OrgInfo>) data.getSerializableExtra("intent_select_dept_list");
            JSONArray orgArray = null;
            JSONObject jsonObj = null;
            // A null or empty list leaves orgArray and jsonObj null. Control then goes to the else
            // branch below, which succeeds with an empty orgs array rather than failing.
            if (orgs != null && !orgs.isEmpty()) {
                jsonObj = new JSONObject();

                String orgId = "";
                String orgName = "";
                String personCount = "";
                orgArray = new JSONArray();
                for (OrgInfo item : orgs) {
                    try {
                        orgId = item.getId();
                        // personCount is reassigned on every pass, so a null count becomes an
                        // empty string instead of carrying over the previous org's value.
                        if(item.personCount != null){
                            personCount = item.personCount;
                        }else{
                            personCount = "";
                        }
                        orgName = item.name;
                        JSONObject temp = new JSONObject();
                        temp.put("orgId", orgId);
                        temp.put("personCount", personCount);
                        temp.put("orgName", orgName);
                        orgArray.put(temp);
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
            if (orgArray != null && jsonObj != null) {
                try {
                    jsonObj.put("orgs", orgArray);
                    mResponse.succeed(jsonObj);
                } catch (JSONException e) {
                    mResponse.onFail(e.getMessage());
                }
            }else{
                try {
                    JSONObject object = new JSONObject();
                    object.put("orgs",new JSONArray());
                    mResponse.succeed(object);
                } catch (JSONException e) {
                    mResponse.onFail(e.getMessage());
                }
            }
        } else {
            // Any result code other than RESULT_OK is reported as a failure with the user-cancel
            // string.
            mResponse.onFail(SystemUtils.getString2(R.string.user_cancel));
        }
    }
}
