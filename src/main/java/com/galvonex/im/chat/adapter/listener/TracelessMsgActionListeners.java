package com.galvonex.im.chat.adapter.listener;

import android.view.MotionEvent;
import android.view.View;
import com.galvonex.im.chat.entity.TracelessMsg;

public class TracelessMsgActionListeners {

    /**
     * Touches on a traceless message: holding it shows the content.
     */
    public interface TracelessMsgActionListener {
        boolean onTracelessTouch(View view, MotionEvent event, TracelessMsg msg);
    }
}
