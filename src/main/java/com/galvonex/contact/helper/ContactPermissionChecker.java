/*
 * Decides whether the device has local contacts and reports the answer through CountCallback.
 * checkContacts is the entry point: without the READ_CONTACTS permission it answers onNoContacts
 * at once, otherwise it counts phone entries in a TaskManager task.
 */
package com.galvonex.contact.helper;

import android.content.Context;

import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ContactSync;
import com.galvonex.permission.PermissionUtils;

/**
 * 手机通讯录权限检查
 */
public class ContactPermissionChecker {
    private Context context;
    private CountCallback callback;

    public ContactPermissionChecker(Context context, CountCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    private void countLocalContacts() {
        TaskManager.request(null, new TaskManager.TaskCallback<Object>() {
            // Kept on the task callback so that the number read in run is still available in
            // success.
            int count = 0;

            @Override
            public void fail(Object key, AbsException exception) {
                callback.onNoContacts();
            }

            @Override
            public void run(Object key) throws AbsException {
                count = ContactSync.getInstance(context).getPhoneCount();
            }

            @Override
            public void success(Object key) {
                // A count of zero and a failed count both end in onNoContacts, so the caller
                // cannot tell them apart.
                if (count > 0) {
                    callback.onHasContacts();
                } else {
                    callback.onNoContacts();
                }
            }
        });
    }

    public void checkContacts() {
        if (PermissionUtils.hasPermission(context, "android.permission.READ_CONTACTS")) {
            countLocalContacts();
        } else {
            callback.onNoContacts();
        }
    }

    public interface CountCallback {
        void onNoContacts();

        void onHasContacts();
    }
}
