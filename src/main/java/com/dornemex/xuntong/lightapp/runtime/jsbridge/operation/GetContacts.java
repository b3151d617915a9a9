/*
 * Answers a web page's request for the phone's address book. execute keeps the callback open,
 * posts a runnable and hands RequestManager a callback. The callback's run step queries every
 * contact through ContactSync into the contacts field. Its success step then reads that field and
 * either returns a JSON list of name and phone pairs or fails with the js_bridge_2 string. The
 * contacts field is the only state the two steps share, so success depends on run having filled
 * it.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;

import com.hqy.yzj.R;
import com.melvenix.android.domain.PhoneContact;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ContactSync;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetContacts extends BaseOperation {
    /**
     * Written by the request's run step and read by its success step; it stays null until a query
     * has returned.
     */
    private List<PhoneContact> contacts;

    public GetContacts(final Activity activity, Object... params) {
        super(activity, params);
    }

    /**
     * Builds one JSON object per contact, so a contact named A with number 123 becomes
     * {"name":"A","phone":"123"}. If a put throws, the loop stops and the array keeps only the
     * contacts added before that point.
     */
    private JSONArray toContactsJson(List<PhoneContact> contacts) {
        JSONArray array = new JSONArray();
        try {
            for (PhoneContact contact : contacts) {
                JSONObject object = new JSONObject();
                object.put("name", contact.getName());
                object.put("phone", contact.getNumber());
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    @Override
    public void execute(JsRequest json, final JsResponse jsResponse) throws Exception {
        jsResponse.setKeepCallback(true);
        post(new Runnable() {
            @Override
            public void run() {
                RequestManager.request(null, new RequestManager.RequestCallback() {

                    @Override
                    public void success(Object o) {
                        // A null or empty result counts as a failure, so a phone with no contacts
                        // gets the js_bridge_2 error rather than an empty list.
                        if (contacts != null && contacts.size() > 0) {
                            mResponse.setSuccess(true);
                            mResponse.setError("");
                            mResponse.setErrorCode(-1);
                            try {
                                JSONObject data = new JSONObject();
                                data.put("contacts", toContactsJson(contacts));
                                mResponse.succeed(data);
                            } catch (JSONException e) {
                                mResponse.onFail(SystemUtils.getString2(R.string.js_bridge_2));
                                e.printStackTrace();
                            }
                        } else {
                            mResponse.onFail(SystemUtils.getString2(R.string.js_bridge_2));
                        }
                    }

                    @Override
                    public void run(Object o) throws AbsException {
                        // Stores the query result in the shared field for success to read, rather
                        // than passing it as the callback's object.
                        contacts = ContactSync.getInstance(mActivity).queryAllContacts(mActivity);
                    }

                    @Override
                    public void fail(Object o, AbsException exception) {
                        // A failed query replies with an empty error text.
                        mResponse.onFail("");
                    }
                });
            }
        });

    }
}
