/*
 * Turns VoiceMessage items into voice rows without transcribed text. onCreateViewHolder inflates
 * the left or right voice-no-text layout and creates a VoiceMsgHolder with the activity and the
 * item click listener; onBindViewHolder passes each message and the item callback to that holder.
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
import com.galvonex.im.chat.adapter.voice.VoiceMsgHolder;
import com.galvonex.im.chat.ocr.VoiceMessage;

public class VoiceNoTextProvider extends BaseMsgDelegate<VoiceMessage, VoiceMsgHolder> {

    /**
     * Shared by every VoiceMsgHolder this delegate creates.
     */
    private ItemClickListener listener;

    public VoiceNoTextProvider(Activity activity, ItemClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onBindViewHolder(@NonNull VoiceMsgHolder holder,
                               @NonNull VoiceMessage data,
                               ChatItemCallback itemCallback, int position) {
        holder.bind(data, itemCallback);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                               @NonNull ViewGroup group, int viewType) {
        // Non-negative viewType values take the right layout and negative ones the left; for
        // example 0 gives message_right_voice_no_text and -1 gives message_left_voice_no_text.
        View itemView = inflater.inflate(viewType > -1 ? R.layout.message_right_voice_no_text :
                R.layout.message_left_voice_no_text, group, false);
        return new VoiceMsgHolder(activity, itemView, listener);
    }
}
