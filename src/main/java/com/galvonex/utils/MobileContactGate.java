package com.galvonex.utils;

import android.app.Activity;

import com.galvonex.contact.helper.ContactPermissionChecker;
import com.galvonex.permission.PermissionUtils;

/**
 * Decides in personal space whether persons are picked from the phone's contacts: allowed when
 * the contacts permission is held and the phone has contacts, skipped when it has none, denied
 * without the permission. isRecent is true when the phone contacts were counted in this check.
 */
public class MobileContactGate {

    public interface Callback {
        void onAllowed(boolean isRecent);

        void onDenied(boolean isRecent);

        void onSkipped(boolean isRecent);
    }

    private final Activity activity;
    private final Callback callback;

    public MobileContactGate(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void start() {
        if (!PermissionUtils.hasPermission(activity, "android.permission.READ_CONTACTS")) {
            callback.onDenied(false);
            return;
        }
        new ContactPermissionChecker(activity, new ContactPermissionChecker.CountCallback() {
            @Override
            public void onNoContacts() {
                callback.onSkipped(true);
            }

            @Override
            public void onHasContacts() {
                callback.onAllowed(true);
            }
        }).checkContacts();
    }
}
