/*
 * Lets a web page pick people by role through the JS bridge. execute reads the ignore and selected
 * id lists, the selection limits and the button text. It then opens PersonContactRolesActivity
 * when showSelectedRoles is true and RoleGroupsMainActivity otherwise, in both cases under
 * RequestCodes.requestCode41. On RESULT_OK, onRoleSelected reads the chosen Person list from
 * SelectedPersonStore and clears the store. returnRolePersons then reports each person's oid,
 * name, eid and avatar as a persons array.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.model.Person;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.galvonex.contact.role.activitys.PersonContactRolesActivity;
import com.galvonex.contact.role.activitys.RoleGroupsMainActivity;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectRolePersonsOperation extends BaseOperation implements ActivityResultListener {

    public SelectRolePersonsOperation(Activity activity, Object... args) {
        super(activity,args);
    }

    @Override
    public void execute(JsRequest appBridgeRequest, JsResponse appBridgeResponse) throws Exception {
        JSONObject params = appBridgeRequest.getParams();
        if (params == null) {
            appBridgeResponse.setSuccess(false);
            appBridgeResponse.setError(SystemUtils.getString2(R.string.js_bridge_2));
        } else {
            appBridgeResponse.setKeepCallback(true);
            ArrayList<String> ignoreIds = null;
            JSONArray ignoreIdsArray = params.optJSONArray("ignore");
            // A missing or empty array leaves the list null, so the picker gets a null extra
            // rather than an empty list.
            if(ignoreIdsArray != null && ignoreIdsArray.length() > 0){
                ignoreIds = new ArrayList<>();
                for(int i = 0; i < ignoreIdsArray.length(); i++){
                    // optString converts each element to its string form, so a numeric id such as
                    // 42 arrives as "42".
                    ignoreIds.add(ignoreIdsArray.optString(i).toString());
                }
            }

            ArrayList<String> selectedIds = null;
            JSONArray selectedArray = params.optJSONArray("selected");
            if(selectedArray != null && selectedArray.length() > 0){
                selectedIds = new ArrayList<>();
                for(int i = 0; i < selectedArray.length(); i++){
                    selectedIds.add(selectedArray.optString(i).toString());
                }
            }
            boolean isMultiple = params.optBoolean("isMulti");
            String appIds = params.optString("appIds");
            boolean isShowMe = params.optBoolean("isShowMe");
            String buttonTitle = params.optString("buttonTitle");
            // minSelect defaults to -1 when absent, while maxSelect defaults to 0. Both are
            // forwarded as given, with no range check.
            int minSelect = params.optInt("minSelect",-1);
            int maxSelect = params.optInt("maxSelect");
            boolean showSelectedRoles = params.optBoolean("showSelectedRoles", false);
            String selectedRoleIds = params.optString("selectedRoleIds");
            Intent intent = new Intent();

            // The two branches pass different extras. Only this branch sends selectedRoleIds and
            // the role-js flag, and only the other sends appIds and the js-bridge flags.
            if (showSelectedRoles) {
                intent.putExtra("intent_is_from_select_persons_in_role_js", true);
                intent.putExtra("intent_selected_role_ids", selectedRoleIds);
                intent.setClass(mActivity, PersonContactRolesActivity.class);
                intent.putExtra("intent_is_showme", isShowMe);
                intent.putExtra("is_multiple_choice", isMultiple);

                intent.putExtra("intent_from_mini_selected", minSelect);
                intent.putExtra("intent_from_ignores_person_ids", ignoreIds);
                intent.putExtra("intent_from_selected_person_ids", selectedIds);
                intent.putExtra("intent_maxselect_person_count", maxSelect);
                intent.putExtra("intent_personcontact_bottom_text", buttonTitle);
            } else {
                intent.setClass(mActivity, RoleGroupsMainActivity.class);
                intent.putExtra("intent_is_showme", isShowMe);
                intent.putExtra("is_multiple_choice", isMultiple);
                intent.putExtra("intent_from_personcontact_selected", true);
                intent.putExtra("intent_req_appids", appIds);
                intent.putExtra("intent_maxselect_person_count", maxSelect);
                intent.putExtra("intent_personcontact_bottom_text", buttonTitle);
                intent.putExtra("intent_from_ignores_person_ids", ignoreIds);
                intent.putExtra("intent_from_selected_person_ids", selectedIds);
                intent.putExtra("intent_from_js_bridge", true);
                intent.putExtra("intent_from_mini_selected",minSelect);
            }

            mActivity.startActivityForResult(intent, RequestCodes.requestCode41);

            return;
        }

    }

    @Override
    public boolean onActivityResult(int reqCode, int resultCode, Intent data) {
        // Other request codes are ignored, and false is returned in every case.
        if (reqCode == RequestCodes.requestCode41) {
            onRoleSelected(resultCode,data, true);
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void onRoleSelected(int resultCode, Intent data, boolean isfromActivity) {
        if (resultCode == Activity.RESULT_OK) {
            List<Person> persons = (List<Person>) SelectedPersonStore.getInstance().getObject();
            SelectedPersonStore.getInstance().setObject(null);
            // The size check passes for any non-null list, so an empty selection is reported as
            // success with an empty persons array. Only a missing list fails.
            if (persons != null && persons.size() >= 0) {
                returnRolePersons(persons);
            } else {
                mResponse.onFail("");
            }
        } else {
            mResponse.onFail(SystemUtils.getString2(R.string.user_cancel));
        }
    }

    private void returnRolePersons(List<Person> persons) {
        JSONArray personArray = new JSONArray();
        try {
            for (Person person : persons ) {
                String avatarUrl = person.oid;
                String personName = person.name;
                String personPhotUrl = person.photoUrl;
                String eid = person.eid;
                // People with an empty oid are dropped from the result; for the rest, the oid is
                // sent as openId.
                if (StringUtils2.isEmpty(avatarUrl)) {
                    continue;
                }
                JSONObject temp = new JSONObject();
                temp.put("openId", avatarUrl);
                temp.put("name", personName);
                temp.put("eid", eid);
                // A blank photo URL falls back to ServerConfig.getPhotoUrl(null).
                if (StringUtils2.isBlank(personPhotUrl)) {
                    personPhotUrl = ServerConfig.getPhotoUrl(null);
                }
                temp.put("avatarUrl", personPhotUrl);
                personArray.put(temp);
            }
            if (personArray == null || personArray.length() < 0) {

                mResponse.onFail("");
            } else {
                JSONObject object = new JSONObject();
                object.put("persons", personArray);
                if (object != null) {
                    mResponse.succeed(object);
                }
            }
        } catch (Exception e) {
            // Any exception while building the array is only logged, and the page then gets no
            // reply.
            Logger.error("WebActivity", "toJumpSelectPersonInRoles:" + e.getMessage());
        }

    }

}
