/*
 * Displays a voice-only message as a bubble whose width grows with the message length, plus a
 * playback icon. The icon animates while the message status is 4. bind parses the message's
 * parameters, then sizes the bubble and sets the icon, and wires long-click to the callback and
 * click to the shared listener. Pixel sizes are computed once in the constructor from the
 * activity's density.
 */
package com.galvonex.im.chat.adapter.voice;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hqy.yzj.R;
import com.melvenix.android.util.DensityUtils;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.base.ChatItemCallback;
import com.galvonex.im.chat.adapter.listener.ItemClickListener;
import com.galvonex.im.chat.ocr.VoiceMessage;

/**
 * 语音消息类型
 */
public class VoiceMsgHolder extends BaseViewHolder {

    private ImageView voicePic;
    private View voiceLayout;

    private int maxWidth = 0;// 语音的最大长度
    private int minWidth = 0;// 语音的最小长度
    private int unitWidth = 0;// 语音每单位时长的宽度
    private ItemClickListener clickListener;

    public VoiceMsgHolder(Activity activity, View rootView, ItemClickListener clickListener) {
        super(rootView);
        voiceLayout = rootView.findViewById(R.id.chatting_msg_item_voice);
        voicePic = (ImageView) rootView.findViewById(R.id.chatting_msg_item_voice_pic);
        // The limits are converted from dp to pixels here so that updateVoiceState works purely in
        // pixels.
        maxWidth = DensityUtils.dip2px(activity, 160.0F);
        minWidth = DensityUtils.dip2px(activity, 60.0F);
        unitWidth = DensityUtils.dip2px(activity, 3.0F);
        this.clickListener = clickListener;
    }

    public void bind(VoiceMessage msg, ChatItemCallback callback) {
        if (msg != null) {
            // parseParam runs on every bind, before msgLen and status are read in
            // updateVoiceState.
            msg.parseParam();
            updateVoiceState(msg);
            voiceLayout.setTag(msg);
            voiceLayout.setOnLongClickListener(callback.onLongClickListener);
            voiceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onClick(view);
                    }
                }
            });
        }
    }

    private void updateVoiceState(final VoiceMessage msg) {
        ViewGroup.LayoutParams vLps = voiceLayout.getLayoutParams();
        // The width is minWidth plus unitWidth per unit of msgLen, capped at maxWidth. For
        // example, msgLen 10 gives 3×10+60 = 90 dp. msgLen 34 gives 162 dp, which is clamped to
        // 160 dp.
        int lengthWidth = msg.msgLen * unitWidth + minWidth;
        if (lengthWidth > maxWidth) {
            lengthWidth = maxWidth;
        }
        vLps.width = lengthWidth;
        voiceLayout.setLayoutParams(vLps);
        // The still icon for the message's side is set first, and is replaced below if the message
        // is playing.
        voicePic.setBackgroundResource(msg
                .isLeftShow() ? R.drawable.message_voice_play_left_3
                : R.drawable.message_voice_play_right_3);
        // status 4: the voice is playing, run the animation
        if (msg.status == 4) {
            voicePic
                    .setBackgroundResource(msg.isLeftShow() ? R.drawable.animation_voice_play_left
                            : R.drawable.animation_voice_play_right);

            // The animation starts only once the view is attached to a window.
            voicePic.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    if (voicePic.getBackground() instanceof AnimationDrawable) {
                        ((AnimationDrawable) voicePic.getBackground()).start();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                }
            });
        } else if (voicePic.getBackground() instanceof AnimationDrawable && ((AnimationDrawable) voicePic.getBackground()).isRunning()) {
            // A running animation is reset to its first frame and stopped once the view is
            // attached.
            voicePic.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    if (voicePic.getBackground() instanceof AnimationDrawable) {
                        ((AnimationDrawable) voicePic.getBackground()).selectDrawable(0);
                        ((AnimationDrawable) voicePic.getBackground()).stop();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                }
            });
        }
    }
}
