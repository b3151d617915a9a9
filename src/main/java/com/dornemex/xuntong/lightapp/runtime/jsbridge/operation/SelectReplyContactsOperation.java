/*
 * Lets a web page pick reply recipients from a group through the JS bridge. execute validates
 * groupId, clamps limitCount and collects the already-selected ids, then starts
 * SelectReplyContactActivity under RequestCodes.requestCode28. On RESULT_OK,
 * onReplyContactSelected takes the chosen people from SelectedPersonStore and clears the store.
 * returnSelectedPersons then serialises them into a persons array. The flags it is called with
 * leave out the phone, personId and remark fields and add a hashed wbUseId.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.ui.activity.SelectReplyContactActivity;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.Md5Util;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectReplyContactsOperation extends BaseOperation implements ActivityResultListener {

    public SelectReplyContactsOperation(Activity activity) {
        super(activity);

    }

    @Override
    public void execute(JsRequest appBridgeRequest, JsResponse appBridgeResponse) throws Exception {
        JSONObject params = appBridgeRequest.getParams();
        if (params == null) {
            appBridgeResponse.setSuccess(false);
            appBridgeResponse.setError(SystemUtils.getString2(R.string.js_bridge_2));
        } else {
            appBridgeResponse.setKeepCallback(true);
            int limitCount = params.optInt("limitCount");
            String groupid = params.optString("groupId");
            // A blank or missing groupId ends the call with an error set and no picker opened.
            // Keep-callback has already been turned on at this point.
            if (StringUtils2.isBlank(groupid)) {
                appBridgeResponse.setSuccess(false);
                appBridgeResponse.setError(SystemUtils.getString2(R.string.groudid_can_not_empty));
                return;
            }
            // optInt yields 0 for a missing value, and negative values are raised to 0; for
            // example, -5 becomes 0.
            if (limitCount < 0) {
                limitCount = 0;
            }
            JSONArray selected = params.optJSONArray("selected");
            ArrayList<String> excludeId = null;
            if (selected != null) {
                excludeId = new ArrayList<>();
                for (int i = 0; i < selected.length(); i++) {
                    // Each element is cast to String, so a non-string entry in selected throws out
                    // of execute. An empty selected array leaves the list empty, and the extra is
                    // then not sent.
                    excludeId.add((String) selected.opt(i));
                }
            }
            Intent intent = new Intent();
            intent.setClass(mActivity, SelectReplyContactActivity.class);

            intent.putExtra("groupId", groupid);
            intent.putExtra("title", SystemUtils.getString2(R.string.choose_receive_person));
            // Multiple choice is always on here regardless of params. The group id is passed under
            // both groupId and extra_intent_groupid.
            intent.putExtra("is_multiple_choice", true);
            intent.putExtra("limit_count", limitCount);
            intent.putExtra("extra_intent_groupid", groupid);
            if (excludeId != null && excludeId.size() > 0) {
                intent.putExtra("selected_person", excludeId);
            }
            mActivity.startActivityForResult(intent, RequestCodes.requestCode28);

            return;
        }

    }

    @Override
    public boolean onActivityResult(int reqCode, int resultCode, Intent data) {
        if (reqCode == RequestCodes.requestCode28) {
            onReplyContactSelected(resultCode, data);
        }

        return false;
    }

    @SuppressWarnings("unchecked")
    private void onReplyContactSelected(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            List<Person> persons = (List<Person>) SelectedPersonStore.getInstance().getObject();
            SelectedPersonStore.getInstance().setObject(null);
            if (persons != null && persons.size() > 0) {
                // The call passes no extra ids, flag false and hasWbId true. Each entry therefore
                // carries openId, name, avatarUrl and, when present, wbUseId.
                returnSelectedPersons(persons, null, false, true);
            } else {
                mResponse.onFail("");
            }
        } else {
            mResponse.onFail(SystemUtils.getString2(R.string.user_cancel));
        }
    }

    private void returnSelectedPersons(List<Person> tempLists, List<String> extIds, boolean flag, boolean hasWbId) {
        JSONArray personArray = new JSONArray();
        try {
            for (Person person : tempLists) {
                // The person's oid is the value that goes out under the openId key.
                String avatarUrl = person.oid;
                String personName = person.name;
                String personPhotUrl = person.photoUrl;
                String phone = "";
                if (!StringUtils2.isEmpty(person.defaultPhone)) {
                    phone = person.defaultPhone;
                }
                String personId = person.id;
                String remarkName = "";

                if (!StringUtils2.isEmpty(person.remark_name)) {
                    remarkName = person.remark_name;
                }

                String remarkCompanyName = "";
                if (!StringUtils2.isEmpty(person.remark_companyname)) {
                    remarkCompanyName = person.remark_companyname;

                }
                String wbUserId = "";
                if (!StringUtils2.isBlank(person.wbUserId)) {
                    // wbUserId is sent only as its MD5 digest in lower case. A blank value leaves
                    // it empty, and the key is then omitted.
                    wbUserId = Md5Util.md5(person.wbUserId).toLowerCase();
                }


                // A person is skipped only when both oid and id are empty. A person with an id but
                // no oid is still sent, without a usable openId.
                if (StringUtils2.isEmpty(avatarUrl) && StringUtils2.isEmpty(personId)) {
                    continue;
                }
                JSONObject temp = new JSONObject();
                temp.put("openId", avatarUrl);
                temp.put("name", personName);
                if (StringUtils2.isBlank(personPhotUrl)) {
                    // A blank photo URL is replaced by whatever ServerConfig.getPhotoUrl returns
                    // for null.
                    personPhotUrl = ServerConfig.getPhotoUrl(null);
                }
                temp.put("avatarUrl", personPhotUrl);
                if (flag) {
                    temp.put("phone", phone);
                    temp.put("personId", personId);
                    temp.put("remarkName", remarkName);
                    temp.put("remarkCompanyName", remarkCompanyName);
                }
                if (hasWbId) {
                    if (!StringUtils2.isBlank(wbUserId)) {
                        temp.put("wbUseId", wbUserId);
                    }
                }
                personArray.put(temp);
            }
            // Each extra id becomes a bare entry holding only openId, and empty ids are skipped.
            if (extIds != null && !extIds.isEmpty()) {
                for (String extId : extIds) {
                    if (StringUtils2.isEmpty(extId)) {
                        continue;
                    }
                    JSONObject temp = new JSONObject();
                    temp.put("openId", extId);
                    personArray.put(temp);
                }
            }
            if (personArray == null || personArray.length() < 0) {
                TrackUtils.reportWithLabel("selectPesron_noback", "toJumpSelectPersons");
                mResponse.onFail("");
            } else {
                JSONObject object = new JSONObject();
                object.put("persons", personArray);
                if (object != null) {
                    mResponse.succeed(object);
                }
            }
        } catch (Exception e) {
            // Exceptions are only logged, so the page then receives neither success nor failure.
            Logger.error("WebActivity", "toJumpSelectPerson:" + e.getMessage());
        }
    }
}
