/*
 * Turns OcrMessageItem items into voice rows that also show text. onCreateViewHolder inflates the
 * left or right voice-with-text layout and creates a TransferVoiceHolder with the activity and the
 * item click listener; onBindViewHolder passes each item and the item callback to that holder.
 */
package com.galvonex.im.chat.adapter.delegate.msg.voice;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.base.ChatItemCallback;
import com.galvonex.im.chat.adapter.listener.ItemClickListener;
import com.galvonex.im.chat.adapter.delegate.BaseMsgDelegate;
import com.galvonex.im.chat.adapter.voice.TransferVoiceHolder;
import com.galvonex.im.chat.ocr.OcrMessageItem;

public class VoiceWithTextProvider extends BaseMsgDelegate<OcrMessageItem, TransferVoiceHolder> {

    /**
     * Shared by every TransferVoiceHolder this delegate creates.
     */
    private ItemClickListener listener;

    public VoiceWithTextProvider(Activity activity, ItemClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onBindViewHolder(@NonNull TransferVoiceHolder holder,
                               @NonNull OcrMessageItem data,
                               ChatItemCallback itemCallback, int position) {
        holder.bind(data, itemCallback);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                               @NonNull ViewGroup group, int viewType) {
        // A viewType of 0 or above picks the right layout and -1 or below the left; the holder
        // gets the same listener in either case.
        View itemView = inflater.inflate(viewType > -1 ? R.layout.message_right_voice_with_text :
                R.layout.message_left_voice_with_text, group, false);
        return new TransferVoiceHolder(activity, itemView, listener);
    }
}
