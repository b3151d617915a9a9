/*
 * Opens the local phone-contact picker for a bridge call and returns the chosen contacts to the
 * page. execute turns the request's options into intent extras, keeps the JS callback open and
 * starts the picker under requestCode27. onActivityResult sends that code's result to
 * onContactResult. onContactResult either builds a JSON array of name/phone entries and dispatches
 * it through the inherited mResponse, or dispatches a failure.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;

import com.hqy.yzj.R;
import com.melvenix.android.domain.PhoneContact;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.galvonex.contact.LocalMobileContactActivty;
import com.galvonex.utils.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactSelectOperation extends BaseOperation implements ActivityResultListener {
    public ContactSelectOperation(Activity activity) {
        super(activity);
    }


    /**
     * Produces {"contacts":[{"name":…,"phone":…},…]} and skips every contact whose fixed number is
     * empty. For example, a list of three contacts where one has no number yields an array of two.
     * A null or empty name becomes "". For a null list nothing is dispatched. If a JSON put
     * throws, the exception is only logged and no response is sent.
     */
    private void sendContacts(List<PhoneContact> phoneContactList) {
        if (null != phoneContactList) {
            JSONArray jsonArray = new JSONArray();
            try {
                if (null != phoneContactList) {
                    for (PhoneContact com : phoneContactList) {
                        String name = com.getName();
                        String phone = com.getNumberFixed();
                        if (!StringUtils.isEmpty(phone)) {
                            JSONObject contactJson = new JSONObject();
                            contactJson.put("name", StringUtils.isEmpty(name) ? "" : name);
                            contactJson.put("phone", StringUtils.isEmpty(phone) ? "" : phone);
                            jsonArray.put(contactJson);
                        }
                    }
                }
                JSONObject data = new JSONObject();
                data.put("contacts", jsonArray);

                if (null != data) {
                    mResponse.setData(data);
                    mResponse.setSuccess(true);
                    mResponse.dispatch();
                } else {
                    mResponse.fail("");
                    mResponse.dispatch();
                }
            } catch (Exception e) {
                Logger.error("ActivityJSBridgeImplForResult", "selectCloudhubContactResult:" + e.getMessage());
            }
        }
    }

    private void onContactResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The picker returns its selection as a serializable list under this key. The cast is
            // unchecked.
            List<PhoneContact> selectMobileContactResult = (List<PhoneContact>) data.getSerializableExtra("select_mobile_contact_result");
            // A RESULT_OK without the list still answers the page, with an empty failure message.
            if (null == selectMobileContactResult) {
                mResponse.fail("");
                mResponse.dispatch();
                return;
            } else {
                sendContacts(selectMobileContactResult);
            }
        } else {
            // Any result code other than RESULT_OK, including a back press, reports the localized
            // user-cancel text.
            mResponse.fail(CursorUtils.getString2(R.string.user_cancel));
            mResponse.dispatch();
        }
    }

    @Override
    public void execute(JsRequest jsRequest, JsResponse jsResponse) throws Exception {
        // The callback must stay registered because the answer is only dispatched later, from
        // onActivityResult.
        jsResponse.setKeepCallback(true);
        JSONObject params = jsRequest.getParams();

        Intent intent = new Intent();

        if (params != null) {
            // Missing keys default to false and 0, and min and max are forwarded unchecked.
            // Without params the picker starts with no extras at all.
            boolean isOnlyMobileNum = params.optBoolean("isOnlyMobileNum", false);
            boolean isMulti = params.optBoolean("isMulti");
            int min = params.optInt("min");
            int max = params.optInt("max");

            JSONArray selected = params.optJSONArray("selected");
            intent.putExtra("req_select_mobile_contact_ismulti", isMulti);
            intent.putExtra("req_select_mobile_contact_min", min);
            intent.putExtra("req_select_mobile_contact_max", max);
            intent.putExtra("REQ_SELECT_ONLY_MOBILENUMBER", isOnlyMobileNum);

            if (null != selected) {
                // The selected array is passed on as its JSON text, not as parsed values.
                intent.putExtra("req_select_mobile_contact_selected", selected.toString());
            }
        }
        intent.setClass(mActivity, LocalMobileContactActivty.class);
        // This request code must match the one checked in onActivityResult, or the result is never
        // delivered.
        mActivity.startActivityForResult(intent, RequestCodes.requestCode27);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCodes.requestCode27) {
            onContactResult(resultCode, data);
        }
        // Returns false in every case, including after handling requestCode27.
        return false;
    }
}
