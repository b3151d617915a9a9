/*
 * Sends phone contacts to the server so that users are created for them, tagged with the
 * registration source and source type given at construction. uploadContact wraps a single name and
 * number into a one-entry list and goes through uploadContacts, which builds the JSON payload and
 * sends it asynchronously. Created users come back through UploadCallback; errors only show a
 * short toast and never reach the callback.
 */
package com.galvonex.contact.helper;

import android.content.Context;

import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.ContactPerson;
import com.galvonex.contact.domain.ContactEntry;
import com.galvonex.contact.request.CreateBatchContactUserRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手机通讯里创建用户
 */
public class ContactUploader {
    private Context context;
    private String regSource;
    private String regSourceType;
    private UploadCallback callback;


    /**
     * regSource and regSourceType are passed unchanged to every request this uploader sends.
     */
    public ContactUploader(Context context, String regSource, String regSourceType, UploadCallback callback) {
        this.context = context;
        this.regSource = regSource;
        this.regSourceType = regSourceType;
        this.callback = callback;
    }

    /**
     * 通讯录上传接口
     * 上传创建用户
     */
    public void uploadContact(String name, String mobile) {
        List<ContactEntry> contactEntries = new ArrayList<>();
        ContactEntry entry = new ContactEntry();
        entry.setName(name);
        entry.setPhone(mobile);
        contactEntries.add(entry);
        uploadContacts(contactEntries);
    }

    /**
     * 通讯录上传接口
     * 批量上传创建
     */
    public void uploadContacts(List<ContactEntry> contactEntries) {
        // A null or empty list sends nothing and calls no callback.
        if (contactEntries == null || contactEntries.isEmpty()) {
            return;
        }
        try {
            JSONArray userStr = new JSONArray();
            // Each entry becomes an object with "name" and "mobile" keys, in list order; two
            // entries produce a two-element array.
            for (int i = 0; i < contactEntries.size(); i++) {
                JSONObject contactJson = new JSONObject();
                contactJson.put("name", contactEntries.get(i).getName());
                contactJson.put("mobile", contactEntries.get(i).getPhone());
                userStr.put(contactJson);
            }
            CreateBatchContactUserRequest request = new CreateBatchContactUserRequest(new NetworkResponse2.RequestCallback<List<ContactPerson>>() {
                @Override
                protected void onError(NetworkException e) {
                    ToastUtils.showShortToast(context, e.getErrorMessage());
                }

                @Override
                protected void onSuccess(List<ContactPerson> newUserList) {
                    // callback is used without a null check, so it must be non-null for a
                    // successful upload to be handled.
                    callback.onUploaded(newUserList);
                }
            });
            request.setRegSource(regSource);
            request.setRegSourceType(regSourceType);
            request.setUserStr(userStr);
            RequestManager.getInstance().executeAsync(request);
        } catch (Exception e) {

        }

    }

    public interface UploadCallback {
        void onUploaded(List<ContactPerson> persons);
    }
}
