/*
 * Lets a bridge call pick one or more departments and returns their ids. execute checks for
 * params, keeps the callback open and launches the department selector under requestCode09 with a
 * multiple-choice flag. onActivityResult sends that code's result to onDepartmentResult, which
 * answers through the inherited mResponse with {"orgids":[…]} or a failure.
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

public class DepartmentSelectOperation extends BaseOperation implements ActivityResultListener {
    public DepartmentSelectOperation(Activity activity) {
        super(activity);
    }

    /**
     * Prefers the serialized OrgInfo list and falls back to the single department_id extra. For
     * example, a list with ids "a", "" and "b" gives ["a","b"]. With an empty list and a single id
     * "x" it gives ["x"]. A list whose ids are all empty still succeeds with []. When both the
     * list and the id are empty, jsData stays null and nothing is dispatched.
     */
    private void onDepartmentResult(int resultCode, Intent data) {
        JSONObject jsData = null;
        JSONArray departmentIds = null;
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<OrgInfo> departments = (ArrayList<OrgInfo>) data.getSerializableExtra("department_names_list");
            String departmentIdStr = data.getStringExtra("department_id");
            String departmentName = data.getStringExtra("department_name");
            if (departments != null && !departments.isEmpty()) {
                jsData = new JSONObject();
                departmentIds = new JSONArray();
                for (OrgInfo orgInfo : departments) {
                    if (!StringUtils.isEmpty(orgInfo.id)) {
                        departmentIds.put(orgInfo.id);
                    }
                }
            } else {
                if (!StringUtils.isEmpty(departmentIdStr)) {
                    jsData = new JSONObject();
                    departmentIds = new JSONArray();
                    departmentIds.put(departmentIdStr);
                }
            }
            if (departmentIds != null && jsData != null) {
                try {
                    jsData.put("orgids", departmentIds);
                    mResponse.setData(jsData);
                    mResponse.setSuccess(true);
                    mResponse.dispatch();
                } catch (JSONException e1) {
                    mResponse.fail(e1.getMessage());
                    mResponse.dispatch();
                }
            }
        } else {
            // Any non-OK result is treated as a user cancel.
            mResponse.fail(SystemUtils.getString2(R.string.user_cancel));
            mResponse.dispatch();
        }

    }

    @Override
    public void execute(JsRequest jsRequest, JsResponse jsResponse) throws Exception {
        JSONObject data = jsRequest.getParams();
        // Missing params fail at once, before the callback is kept open, so no activity is
        // started.
        if (data == null) {
            jsResponse.setSuccess(false);
            jsResponse.setError(SystemUtils.getString2(R.string.js_bridge_2));
            return;
        }
        jsResponse.setKeepCallback(true);

        // An absent isMulti means single choice (false).
        boolean isMulti = data.optBoolean("isMulti");

        Bundle bundle = new Bundle();

        bundle.putBoolean("is_multiple_choice", isMulti);

        // The bundle goes to DepartmentSelectActivity. Its result comes back as requestCode09 to
        // onActivityResult.
        IntentHelper.startActivityForResultWithBundle(mActivity, DepartmentSelectActivity.class, bundle, RequestCodes.requestCode09);


    }



    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCodes.requestCode09) {
            onDepartmentResult(resultCode, data);
        }
        return false;
    }
}
