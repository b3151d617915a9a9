package com.galvonex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.hqy.yzj.R;

/**
 * In personal space, asks where to pick persons from: the phone's contacts, colleagues or other
 * contacts. A choice closes the dialog and calls the callback once; cancelling calls nothing.
 */
public class ContactSourceDialog {

    public interface Callback {
        void onSelectMobileContacts(boolean isFromJS);

        void onSelectPersonContacts(boolean isFromJS);

        void onSelectOtherContacts(boolean isFromJS);
    }

    private final Activity activity;
    private final Callback callback;

    public ContactSourceDialog(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String[] items = new String[]{
                activity.getString(R.string.contact_source_mobile),
                activity.getString(R.string.contact_source_colleagues),
                activity.getString(R.string.contact_source_others)
        };
        new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == 0) {
                            callback.onSelectMobileContacts(false);
                        } else if (which == 1) {
                            callback.onSelectPersonContacts(false);
                        } else {
                            callback.onSelectOtherContacts(false);
                        }
                    }
                })
                .show();
    }
}
