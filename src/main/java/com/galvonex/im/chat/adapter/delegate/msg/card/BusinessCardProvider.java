/*
 * Turns AppLinkMessage items into business-card rows of the chat list. onCreateViewHolder inflates
 * a left or right card layout and wraps it in a BusinessCardHolder together with the activity and
 * the card listener; onBindViewHolder then hands each message to that holder.
 */
package com.galvonex.im.chat.adapter.delegate.msg.card;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.base.ChatItemCallback;
import com.galvonex.im.chat.adapter.listener.BusinessCardListeners;
import com.galvonex.im.chat.adapter.delegate.BaseMsgDelegate;
import com.galvonex.im.chat.adapter.card.BusinessCardHolder;
import com.galvonex.im.chat.appmsg.AppLinkMessage;

public class BusinessCardProvider extends BaseMsgDelegate<AppLinkMessage, BusinessCardHolder> {

    /**
     * Given to every BusinessCardHolder this delegate creates.
     */
    private BusinessCardListeners.BusinessCardListener listener;

    public BusinessCardProvider(Activity activity, BusinessCardListeners.BusinessCardListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onBindViewHolder(@NonNull BusinessCardHolder holder,
                               @NonNull AppLinkMessage data,
                               ChatItemCallback itemCallback,
                               int position) {
        // Only the message reaches the holder; itemCallback and position are not passed on.
        holder.bind(data);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                               @NonNull ViewGroup group,
                                               int viewType) {
        // Only a viewType of exactly -1 picks the left layout; 0, 1 and -2 all pick the right one.
        View itemView = inflater.inflate(viewType == -1
                ? R.layout.message_left_business_card : R.layout.message_right_business_card, group, false);
        return new BusinessCardHolder(activity, itemView, listener);
    }
}
