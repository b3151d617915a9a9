/*
 * Shows two fixed two-button confirmation dialogs, one for signing out and one for location, with
 * the title, message and button labels taken from the activity's string resources.
 */
package com.galvonex.im.chat.loader;

import android.app.Activity;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.DialogUtils.DialogClickListener;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;

public class ChatTypeDialogs
{
    /**
     * The left button gets an empty listener, so it runs no code of its own; only the right button
     * calls the caller's listener.
     */
    public void showSignOutDialog(final Activity activity, DialogClickListener listener) {
        DialogUtils.showDialog(activity,
                activity.getString(R.string.chat_type_signout_txt),
                activity.getString(R.string.chat_type_signout_content),
                activity.getString(R.string.chat_type_signout_left_btn), new DialogClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                    }
                }, activity.getString(R.string.chat_type_signout_right_btn), listener);
    }

    /**
     * Same layout as showSignOutDialog but with the location strings; the caller's listener again
     * handles only the right button.
     */
    public void showLocationDialog(final Activity activity, DialogClickListener listener) {
        DialogUtils.showDialog(activity,
                activity.getString(R.string.chat_type_location_txt),
                activity.getString(R.string.chat_type_location_content),
                activity.getString(R.string.chat_type_location_left_btn), new DialogClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                    }
                }, activity.getString(R.string.chat_type_location_right_btn), listener);
    }
}
