/*
 * Lets a web page pick people through the JS bridge. execute opens PersonContactsSelectActivity
 * under RequestCodes.requestCode04 and records in emailMode whether the page passed extra "email".
 * On RESULT_OK, onPersonSelected takes the chosen Person list from the SelectedPersonStore
 * singleton, clears the store, and hands the list to returnPersons. That method either builds the
 * persons array directly from the local Person data, or, in email mode, first fetches each
 * person's details by id over the network. In email mode it reports from the asynchronous callback
 * and adds each person's e-mail login contacts.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hqy.yzj.R;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.message.openserver.PersonInfoRequest;
import com.dornemex.eas.eclite.message.openserver.UserListResponse;
import com.dornemex.eas.eclite.model.ContactPerson;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.galvonex.contact.domain.SelectBackConfig;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPersonsOperation extends BaseOperation implements ActivityResultListener {
    /**
     * execute sets this and returnPersons reads it, so it must last across the picker round trip.
     * It is only set to true in execute and is reset to false once the email lookup has been sent.
     */
    protected boolean emailMode = false;

    public SelectPersonsOperation(Activity activity) {
        super(activity);

    }

    @Override
    public void execute(JsRequest appBridgeRequest, JsResponse appBridgeResponse) throws Exception {
        JSONObject params = appBridgeRequest.getParams();
        // With no params the response only gets its error fields set; nothing in this method
        // dispatches it.
        if (params == null) {
            appBridgeResponse.setSuccess(false);
            appBridgeResponse.setError(SystemUtils.getString2(R.string.js_bridge_2));
        } else {
            appBridgeResponse.setKeepCallback(true);
            boolean isMultiple = params.optBoolean("isMulti");
            // optString returns an empty string for a missing key, so only an exact "email" value
            // turns email mode on.
            if("email".equals(params.optString("extra"))){
                emailMode = true;
            }
            Bundle bundle = new Bundle();

            SelectBackConfig backConfig = new SelectBackConfig();
            // The picker receives a back config with needPersonListBack set. The chosen list is
            // later read from SelectedPersonStore, not from the result Intent.
            backConfig.setNeedPersonListBack(true);
            bundle.putSerializable("personcontactselect_needresult_type", backConfig);
            bundle.putString("intent_is_from_type_key", "is_from_lightapp");
            bundle.putBoolean("is_multiple_choice", isMultiple);
            bundle.putBoolean("intent_isfrom_light_app_selectPerson", true);
            IntentHelper.startActivityForResultWithBundle(mActivity, PersonContactsSelectActivity.class, bundle, RequestCodes.requestCode04);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onActivityResult(int reqCode, int resultCode, Intent data) {
        if (reqCode == RequestCodes.requestCode04) {
            onPersonSelected(resultCode, data);
        }

        return false;
    }

    private void onPersonSelected(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The store is cleared right after reading, so a later result cannot pick up this list
            // again. An empty or missing list is reported as a failure with an empty message.
            List<Person> persons = (List<Person>) SelectedPersonStore.getInstance().getObject();
            SelectedPersonStore.getInstance().setObject(null);
            if (persons != null && persons.size() > 0) {
                returnPersons(persons);
            } else {
                mResponse.onFail("");
            }
        } else {
            mResponse.onFail(SystemUtils.getString2(R.string.user_cancel));
        }
    }

    private void returnPersons(List<Person> persons) {
        JSONArray personArray = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        try {
            if (emailMode) {
                // Load the persons' login contacts so their e-mail addresses can be returned
                List<String> userIds = new ArrayList<>();
                for (Person item : persons) {
                    userIds.add(item.id);
                }
                JSONArray idArray = new JSONArray(userIds);
                PersonInfoRequest request = new PersonInfoRequest();
                // ids is sent as a JSON array string built from every selected person's id, for
                // example ["u1","u2"].
                request.ids = idArray.toString();
                NetRequestHelper.execute2(request, new UserListResponse(), new ResultCallback() {
                    @Override
                    public void onResult(Object object) {
                        this.handleResponse((BaseResponse) object);
                    }

                    public void handleResponse(BaseResponse response) {
                        // If the activity is finishing by the time the reply arrives, nothing is
                        // reported to the page.
                        if (ActivityUtils.isActivityFinishing(mActivity)) {
                            return;
                        }
                        // A failed response is reported to the callback as a failure.
                        if (!response.isOk()) {
                            mResponse.onFail("");
                        } else {
                            UserListResponse r = (UserListResponse) response;
                            // When the cast response or its users list is null, neither succeed
                            // nor onFail is called.
                            if (r != null && r.users != null) {
                                for (int i = 0; i < r.users.size(); i++) {
                                    JSONArray emailArray = new JSONArray();
                                    JSONObject jsonTemp = new JSONObject();
                                    ContactPerson contactPerson = r.users.get(i);
                                    String personId = contactPerson.id;
                                    String personName = contactPerson.name;
                                    String avatarUrl = contactPerson.photoUrl;

                                    // An empty personId skips the id, name and avatar fields, but
                                    // the entry is still appended below with its emails.
                                    if (!StringUtils2.isEmpty(personId)) {
                                        try {
                                            jsonTemp.put("personId", personId);
                                            jsonTemp.put("personName", personName);
                                            jsonTemp.put("avatarUrl", avatarUrl);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    if (contactPerson.mLoginContacts != null) {
                                        for (int ii = 0; ii < contactPerson.mLoginContacts.size(); ii++) {
                                            // Only login contacts of type "E" with a non-blank
                                            // value count as e-mail addresses. For example,
                                            // contacts (E, "v1"), (P, "v2") and (E, " ") yield
                                            // emails ["v1"].
                                            if (r.users.get(i).mLoginContacts.get(ii).type.equals("E")) {
                                                String email = r.users.get(i).mLoginContacts.get(ii).value;
                                                if (!StringUtils2.isBlank(email)) {
                                                    emailArray.put(email);
                                                }
                                            }
                                        }
                                    }
                                    try {
                                        jsonTemp.put("emails", emailArray);
                                        personArray.put(jsonTemp);
                                        // persons is put again after every user, so jsonObj always
                                        // holds the array built so far. With zero users the key is
                                        // never set and succeed receives an empty object.
                                        jsonObj.put("persons", personArray);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (jsonObj != null) {
                                    mResponse.succeed(jsonObj);
                                }
                            }
                        }
                    }
                });
                // This runs as soon as the request is issued, before its callback fires, so the
                // next execute starts with email mode off unless the page asks for it again.
                emailMode = false;
            } else {
                // Without email mode only the local Person fields are used, and persons whose id
                // is empty are left out.
                for (Person person : persons) {
                    String personId = person.id;
                    String personName = person.name;
                    String avatarUrl = person.photoUrl;

                    if (!StringUtils2.isEmpty(personId)) {
                        JSONObject temp = new JSONObject();
                        temp.put("personId", personId);
                        temp.put("personName", personName);
                        temp.put("avatarUrl", avatarUrl);
                        personArray.put(temp);
                    }
                }
                JSONObject object = new JSONObject();
                object.put("persons", personArray);
                if (object != null) {
                    mResponse.succeed(object);
                }
            }

        } catch (Exception e) {
            // Any exception, including a JSONException from the direct path, is only logged, and
            // the page then gets no reply.
            Logger.error("WebActivity", "toJumpSelectPerson:" + e.getMessage());
        }
    }
}
