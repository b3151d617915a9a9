/*
 * Click handler that closes the activity's popup window if there is one. It leaves the popupWindow
 * field set, unlike message -6, which also clears it.
 */
package com.hpplay.link;

import android.view.View;

import com.hpplay.util.Logger;

class DismissClickListener implements View.OnClickListener {
    final HpplayLinkActivity activity;

    DismissClickListener(HpplayLinkActivity hpplaylinkactivity) {
        activity = hpplaylinkactivity;
    }

    @Override
    public void onClick(View view) {
        Logger.debug("HpplayLinkActivity", "--OnClickListener----hpplay_dialog_bt_tx----------");
        if (activity.popupWindow != null)
            activity.popupWindow.dismiss();
    }
}
