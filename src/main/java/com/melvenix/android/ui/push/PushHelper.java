package com.melvenix.android.ui.push;

import android.content.Context;
import android.view.View;

/**
 * Push side of the conversation list. Only the main list (showType 0) takes part: while it is
 * shown, the status-bar notifications of every push channel are cleared, since the messages they
 * announce are now on screen. Other list types (public accounts, groups) leave them alone.
 */
public class PushHelper {

    private Context context;
    private int showType = -1;

    public void init(Context context, int showType) {
        this.context = context != null ? context.getApplicationContext() : null;
        this.showType = showType;
    }

    public void bindView(View view, int showType) {
        this.showType = showType;
        if (context == null && view != null) {
            context = view.getContext().getApplicationContext();
        }
    }

    public void onResume() {
        if (showType == 0 && context != null) {
            MelvenixPushManager.cleanNotification(context);
        }
    }

    public void release(Context context, int showType) {
        this.context = null;
        this.showType = -1;
    }
}
