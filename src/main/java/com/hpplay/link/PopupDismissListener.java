/*
 * When the popup is dismissed, the activity's popupWindow and dialogView fields are set to null,
 * so they no longer refer to the closed window and its content view.
 */
package com.hpplay.link;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
    final HpplayLinkActivity activity;


    PopupDismissListener(HpplayLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        this.activity.popupWindow = null;
        this.activity.dialogView = null;
    }
}
