/*
 * Wires the traceless-message icon of a chat row so that touches on it reach a
 * TracelessMsgActionListener along with the bound message.
 */
package com.galvonex.im.chat.adapter.holder;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.hqy.yzj.R;
import com.galvonex.im.chat.entity.TracelessMsg;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.listener.TracelessMsgActionListeners;

public class TracelessMsgHolder extends BaseViewHolder {

    private ImageView tracelessIcon;
    private TracelessMsgActionListeners.TracelessMsgActionListener listener;

    public TracelessMsgHolder(Activity activity, View itemView, TracelessMsgActionListeners.TracelessMsgActionListener listener) {
        super(itemView);
        this.listener = listener;
        tracelessIcon = (ImageView) itemView.findViewById(R.id.chatting_msg_item_traceless);
    }

    public void bindData(TracelessMsg msg) {
        if (msg != null) {
            tracelessIcon.setTag(msg);
            // The message is read back from the view tag at touch time. With no listener the touch
            // returns false and is not consumed, and a null msg leaves the earlier tag and
            // listener in place.
            tracelessIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    boolean result = false;
                    if (listener != null) {
                        TracelessMsg msg = (TracelessMsg) view.getTag();
                        result = listener.onTracelessTouch(view, motionEvent, msg);
                    }
                    return result;
                }
            });
        }
    }
}
