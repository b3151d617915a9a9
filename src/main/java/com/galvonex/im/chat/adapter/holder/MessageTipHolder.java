package com.galvonex.im.chat.adapter.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.model.Message2;
import com.galvonex.im.chat.adapter.base.ChatItemCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The time line above a message. It is shown for the first message and when more than five
 * minutes passed since the message before; otherwise the message joins the one before.
 */
public class MessageTipHolder {

    private static final long MERGE_INTERVAL = 5 * 60 * 1000L;

    private final SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private final SimpleDateFormat showFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
    private TextView timeView;

    public MessageTipHolder(Activity activity, View view) {
        timeView = (TextView) view.findViewById(R.id.chatting_msg_item_time);
    }

    /**
     * @return true when the message joins the one before (no time line)
     */
    public boolean bind(Message2 message, Message2 previous, ChatItemCallback callback, int pos, int count) {
        Date time = parse(message == null ? null : message.sendTime);
        Date previousTime = parse(previous == null ? null : previous.sendTime);
        boolean merged = time != null && previousTime != null
                && Math.abs(time.getTime() - previousTime.getTime()) <= MERGE_INTERVAL;
        if (timeView != null) {
            timeView.setVisibility(merged || time == null ? View.GONE : View.VISIBLE);
            if (!merged && time != null) {
                timeView.setText(showFormat.format(time));
            }
        }
        return merged;
    }

    private Date parse(String sendTime) {
        if (TextUtils.isEmpty(sendTime)) {
            return null;
        }
        try {
            return parseFormat.parse(sendTime);
        } catch (ParseException e) {
            return null;
        }
    }
}
