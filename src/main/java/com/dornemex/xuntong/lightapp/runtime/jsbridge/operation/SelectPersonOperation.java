/*
 * Lets a light-app JS request pick people, either only from outside friends or from the contact
 * selector, and returns them to the page as JSON. execute reads the request parameters, keeps the
 * JS callback open and starts a picker screen for a result. onActivityResult matches the request
 * code and hands off to handleSelectResult. That method takes the chosen Person list from the
 * shared SelectedPersonStore singleton and clears it. sendSelectedPersons then builds a "persons"
 * array and answers through mResponse, so execute has to run before any result comes back.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.ui.fragment.OutSideFriendsActivity;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.Md5Util;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.galvonex.contact.domain.SelectBackConfig;
import com.galvonex.contact.domain.ContactSelectOptions;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 选人,含通讯录和外部好友
 */

public class SelectPersonOperation extends BaseOperation implements ActivityResultListener {

    public SelectPersonOperation(Activity activity) {
        super(activity);
    }


    /**
     * Missing params mark the response failed with the js_bridge_2 string. Otherwise a picker is
     * started, and the answer is sent later from onActivityResult.
     */
    @Override
    public void execute(JsRequest req, JsResponse response) throws Exception {

        JSONObject params = req.getParams();
        if (params == null) {
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
        } else {
            // The callback stays open because the selection result arrives asynchronously, after
            // the picker activity finishes.
            response.setKeepCallback(true);
            boolean isMultiChoice = params.optBoolean("isMulti");
            String mode = params.optString("extra");
            boolean isShowMySelf = params.optBoolean("isShowMe");
            boolean isShowExt = params.optBoolean("isShowExt", false);
            boolean isShowEcosphere = params.optBoolean("isShowEcosphere", false);
            String title = params.optString("title");
            String btnTitle = params.optString("buttonTitle");

            // The "only" mode shows outside friends alone and uses requestCode20, so its result is
            // sent with the detail fields (phone, personId, remarks).
            if ("only".equals(mode)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("intent_extra_from_lightapp", true);
                bundle.putBoolean("is_multiple_choice", isMultiChoice);
                IntentHelper.startActivityForResultWithBundle(mActivity, OutSideFriendsActivity.class, bundle, RequestCodes.requestCode20);
            } else {
                JSONArray ignore = params.optJSONArray("ignore");
                JSONArray blacklist = null;

                // "ignore" wins over "blacklist" when both are arrays; with
                // {"ignore":["a"],"blacklist":["b"]} only "a" is excluded.
                if (ignore != null) {
                    blacklist = params.optJSONArray("ignore");
                } else {
                    blacklist = params.optJSONArray("blacklist");
                }


                // Empty ids are dropped. The list stays null when neither key holds an array, and
                // it is put in the bundle only when non-empty.
                ArrayList<String> uncheckedList = null;
                if (blacklist != null) {
                    uncheckedList = new ArrayList<>();
                    int len = blacklist.length();
                    String id;
                    for (int i = 0; i < len; i++) {
                        id = blacklist.optString(i);
                        if (!StringUtils2.isEmpty(id)) {
                            uncheckedList.add(id);
                        }
                    }
                }

                JSONArray selected = params.optJSONArray("selected");
                JSONArray whitelist = null;
                // "selected" takes precedence over "whitelist" in the same way as ignore/blacklist
                // above.
                if (selected != null) {
                    whitelist = params.optJSONArray("selected");
                } else {
                    whitelist = params.optJSONArray("whitelist");
                }

                ArrayList<String> checkedList = null;
                if (whitelist != null) {
                    checkedList = new ArrayList<>();
                    int len = whitelist.length();
                    String id;
                    for (int i = 0; i < len; i++) {
                        id = whitelist.optString(i);
                        if (!StringUtils2.isEmpty(id)) {
                            checkedList.add(id);
                        }
                    }
                }

                // The range is forwarded as its JSON text; an absent or empty array becomes "".
                JSONArray range = params.optJSONArray("range");
                String rangeStr = "";
                if (range != null && range.length() > 0) {
                    rangeStr = range.toString();
                }
                Intent intent = new Intent(this.mActivity, PersonContactsSelectActivity.class);

                // isShowExt drives both of these extras and also the extra-friend view in the
                // options below.
                intent.putExtra("intent_extra_extfriend", isShowExt);
                intent.putExtra("is_show_ext_recent_list", isShowExt);


                Bundle selectPersonParams = new Bundle();
                SelectBackConfig backConfig = new SelectBackConfig();
                backConfig.setNeedPersonListBack(true);
                selectPersonParams.putSerializable("personcontactselect_needresult_type", backConfig);
                selectPersonParams.putString("intent_is_from_type_key", "is_from_lightapp");
                selectPersonParams.putBoolean("intent_isfrom_light_app_selectPerson", true);
                selectPersonParams.putBoolean("is_multiple_choice", isMultiChoice);
                selectPersonParams.putString("js_selectpersons_range", rangeStr);

                // Both limits default to -1 when the page does not send them. minSelect travels in
                // the bundle, while maxSelect goes into ContactSelectOptions.
                int minSelect = params.optInt("minSelect", -1);
                selectPersonParams.putInt("intent_min_select_selectperson", minSelect);
                int maxSelect = params.optInt("maxSelect", -1);


                ContactSelectOptions contactSelectOptions = new ContactSelectOptions();
                contactSelectOptions.setShowOrganizationView(true);
                contactSelectOptions.setShowGroupView(true);
                contactSelectOptions.setShowMe(isShowMySelf);
                contactSelectOptions.setShowExtraFriendView(isShowExt);
                contactSelectOptions.setMaxSelect(maxSelect);
                contactSelectOptions.setShowLinkSpace(isShowEcosphere);

                if (!TextUtils.isEmpty(title)) {
                    contactSelectOptions.setTitle(title);
                }

                if (!TextUtils.isEmpty(btnTitle)) {
                    contactSelectOptions.setBottomBtnText(btnTitle);
                }

                // An absent minSelect (-1) hides the bottom button while nothing is selected. Any
                // value the page sends, even 0, shows it.
                if (minSelect == -1) {
                    contactSelectOptions.setShowBottomBtnEmptySelected(false);
                } else {
                    contactSelectOptions.setShowBottomBtnEmptySelected(true);
                }

                selectPersonParams.putSerializable("intent_personcontact_select_personcontactuiinfo", contactSelectOptions);
                if (uncheckedList != null && !uncheckedList.isEmpty()) {
                    selectPersonParams.putStringArrayList("extra_blacklist_lightapp", uncheckedList);
                }

                if (checkedList != null && !checkedList.isEmpty()) {
                    selectPersonParams.putStringArrayList("extra_whitelist_lightapp", checkedList);
                }

                intent.putExtras(selectPersonParams);

                // 跳转页面选择操作人
                this.mActivity.startActivityForResult(intent, RequestCodes.requestCode15);
            }
        }
    }

    /**
     * Only requestCode20 (outside friends, with detail) and requestCode15 (contact selector,
     * without detail) are handled. False is returned in every case.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCodes.requestCode20) {
            handleSelectResult(resultCode, data, true);
        } else if (requestCode == RequestCodes.requestCode15) {
            handleSelectResult(resultCode, data, false);
        }
        return false;
    }

    /**
     * On RESULT_OK the store is read and then reset to null, so a later selection cannot pick up
     * this list. Any other result code fails with the user_cancel string.
     */
    private void handleSelectResult(int resultCode, Intent data, boolean includeUserDetail) {
        if (resultCode == Activity.RESULT_OK) {
            List<Person> personList = (List<Person>) SelectedPersonStore.getInstance().getObject();
            SelectedPersonStore.getInstance().setObject(null);

            // Ids the selector passes back under the whitelist key are appended to the output as
            // bare openId entries.
            List<String> whitelist = (List<String>) data.getSerializableExtra("extra_whitelist_lightapp");
            // A missing list is tracked with the label "onActivityResult" and failed with an empty
            // message.
            if (personList == null || personList.size() < 0) {
                TrackUtils.reportWithLabel("selectPesron_noback", "onActivityResult");
                mResponse.onFail("");
                return;
            }

            sendSelectedPersons(personList, whitelist, includeUserDetail, false);
        } else {
            mResponse.onFail(SystemUtils.getString2(R.string.user_cancel));
        }
    }


    /**
     * Builds one JSON object per Person, followed by one per whitelist id, and answers with
     * {"persons":[...]}. Any exception while building is only logged, which leaves the JS callback
     * unanswered.
     */
    private void sendSelectedPersons(List<Person> personList, List<String> whitelist,
                                     boolean includeUserDetail, boolean includeWbUserId) {
        JSONObject doc = null;
        JSONArray persons = new JSONArray();

        try {
            String openId, name, avatar, phone, personId, eid, recordName, cardName, wbUserId;


            for (Person person : personList) {
                openId = person.oid;
                name = person.name;
                avatar = person.photoUrl;
                // Empty phone and remark values become "" so the JSON holds a string rather than
                // null.
                phone = StringUtils2.isEmpty(person.defaultPhone) ? "" : person.defaultPhone;
                personId = person.id;
                eid = person.eid;

                recordName = StringUtils2.isEmpty(person.remark_name) ? "" : person.remark_name;
                cardName = StringUtils2.isEmpty(person.remark_companyname) ? "" : person.remark_companyname;

                // wbUserId is passed through Md5Util.md5 and lower-cased. It is emitted only when
                // includeWbUserId is true and the value is not blank.
                wbUserId = StringUtils2.isBlank(person.wbUserId) ? "" : Md5Util.md5(person.wbUserId).toLowerCase();

                // A person with neither oid nor id cannot be identified by the page and is
                // skipped.
                if (StringUtils2.isEmpty(openId) && StringUtils2.isEmpty(personId)) {
                    continue;
                }

                JSONObject webDoc = new JSONObject();
                webDoc.put("openId", openId);
                webDoc.put("name", name);
                webDoc.put("eid", eid);
                // A blank photo URL is replaced by the default from
                // ServerConfig.getPhotoUrl(null).
                webDoc.put("avatarUrl", StringUtils2.isBlank(avatar) ? ServerConfig.getPhotoUrl(null) : avatar);

                if (includeUserDetail) {
                    webDoc.put("phone", phone);
                    webDoc.put("personId", personId);
                    webDoc.put("remarkName", recordName);
                    webDoc.put("remarkCompanyName", cardName);
                }

                if (includeWbUserId) {
                    if (!StringUtils2.isBlank(wbUserId)) {
                        webDoc.put("wbUseId", wbUserId);
                    }
                }
                persons.put(webDoc);
            }

            // Example: two selected persons plus whitelist ["x"] gives three entries, the last
            // being {"openId":"x"}.
            if (whitelist != null && !whitelist.isEmpty()) {
                for (String personOpendId : whitelist) {
                    if (StringUtils2.isEmpty(personOpendId)) {
                        continue;
                    }

                    JSONObject webDoc = new JSONObject();
                    webDoc.put("openId", personOpendId);
                    persons.put(webDoc);
                }
            }

            if (persons == null || persons.length() < 0) {
                TrackUtils.reportWithLabel("selectPesron_noback", "toJumpSelectPersons");
                mResponse.onFail("");
                return;
            }

            // The page receives an object shaped {"persons":[...]}.
            doc = new JSONObject();
            doc.put("persons", persons);

            if (doc != null) {
                mResponse.succeed(doc);
            }
        } catch (Exception e) {
            Logger.error("WebActivity", "toJumpSelectPerson:" + e.getMessage());
        }
    }

}
