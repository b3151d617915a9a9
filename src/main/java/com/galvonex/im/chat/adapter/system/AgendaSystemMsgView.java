/*
 * Reuses NameRecognitionView's card layout and click handling unchanged for agenda system
 * messages.
 */
package com.galvonex.im.chat.adapter.system;

import android.app.Activity;
import android.view.ViewGroup;

public class AgendaSystemMsgView extends NameRecognitionView {
    public AgendaSystemMsgView(Activity activity, ViewGroup mViewGroup) {
        super(activity, mViewGroup);
    }
}
