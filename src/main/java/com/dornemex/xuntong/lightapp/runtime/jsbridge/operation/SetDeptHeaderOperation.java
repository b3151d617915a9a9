/*
 * Lets a page choose department heads. execute requires an "orgId", keeps the JS callback open and
 * opens OrganStructureActivity in edit mode for that org under requestCode19. onActivityResult
 * routes that result to handleOrgResult, which reads the org id, department name and selected
 * Person list from the result intent. sendDeptHeaderResult then answers with {orgId, orgName,
 * headers:[{name, avatarUrl, personId}]}. Any non-OK result fails with the user-cancel text.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.galvonex.contact.navorg.OrganStructureActivity;
import com.galvonex.utils.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetDeptHeaderOperation extends BaseOperation implements ActivityResultListener {

    public SetDeptHeaderOperation(Activity activity) {
        super(activity);
    }

    /**
     * People with an empty id are skipped, so headers can be shorter than the list or empty; a
     * null list also gives an empty array.
     */
    private void sendDeptHeaderResult(String orgId, String orgName, List<Person> headerUsers) {
        JSONArray tempArray = new JSONArray();
        try {
            if (headerUsers != null) {
                for (Person user : headerUsers) {
                    String userName = user.name;
                    String userHeaderUrl = user.photoUrl;
                    String personId = user.id;
                    if (StringUtils2.isEmpty(personId)) {
                        continue;
                    }
                    JSONObject header = new JSONObject();
                    header.put("name", userName);
                    header.put("avatarUrl", userHeaderUrl);
                    header.put("personId", personId);
                    tempArray.put(header);
                }
            }
            JSONObject org = new JSONObject();
            org.put("orgId", orgId);
            org.put("orgName", orgName);
            org.put("headers", tempArray);
            if (org != null) {
                mResponse.succeed(org);
            } else {
                mResponse.onFail("");
            }
        } catch (Exception e) {
            // A JSON error is logged and the response fails with an empty message.
            Logger.error("ActivityJSBridgeImplForResult", "setDeptResultToLightAPP:" + e.getMessage());
            mResponse.onFail("");
        }
    }

    private void startOrgStructure(String organId) {
        // Repeats the check that execute already makes, so an empty id never starts the activity.
        if (StringUtils2.isEmpty(organId)) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("intent_isfrom_lightapp_setdetp_header", true);
        intent.putExtra("intent_isfrom_lightapp_orgid", organId);
        intent.putExtra("intent_is_editModel", true);
        intent.setClass(mActivity, OrganStructureActivity.class);
        mActivity.startActivityForResult(intent, RequestCodes.requestCode19);
    }

    private void handleOrgResult(int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            // These extra keys must match those the org structure screen puts in its result
            // intent.
            List<Person> users = (List<Person>) data.getSerializableExtra("req_set_deptheader_result");
            sendDeptHeaderResult(data.getStringExtra("req_setdeptheader_orgid"), data.getStringExtra("req_setdeptheader_deptname"), users);
        } else {
            mResponse.onFail(CursorUtils.getString2(R.string.user_cancel));
        }
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception {
        response.setKeepCallback(true);
        JSONObject params = request.getParams();
        // optString gives an empty string for a missing orgId, which takes the error branch below.
        String organId = params.optString("orgId");
        if (StringUtils2.isEmpty(organId)) {
            response.setSuccess(false);
            response.setError(CursorUtils.getString2(R.string.params_orgId_empty));
            response.dispatch();
        } else {
            startOrgStructure(organId);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCodes.requestCode19) {
            handleOrgResult(resultCode, data);
        }
        return false;
    }
}
