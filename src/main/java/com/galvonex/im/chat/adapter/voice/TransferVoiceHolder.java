/*
 * Shows a voice message along with its speech-recognised text. For messages shown on the right
 * that can still be fixed, it also shows a clickable fix link that opens FixVoiceMsgActivity. bind
 * stores the message as the view tag and wires clicks to the shared ItemClickListener, then hands
 * off to bindContent. bindContent sets the text, its colour, the fix span, the double-click
 * behaviour and the playback icon. The icon animation is started or stopped only when the icon
 * view is attached to a window.
 */
package com.galvonex.im.chat.adapter.voice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.ui.view2.LinkSpan;
import com.dornemex.eas.eclite.EcliteConfig;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.base.ChatItemCallback;
import com.galvonex.im.chat.adapter.listener.ItemClickListener;
import com.galvonex.im.chat.ocr.VoiceMessage;
import com.galvonex.im.chat.message.LinkTextHelper;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.chat.ui.FixVoiceMsgActivity;
import com.galvonex.im.chat.view.YZJTextView;

/**
 * 语音转文字消息
 */
public class TransferVoiceHolder extends BaseViewHolder {

    private YZJTextView contentText;
    private ImageView voicePic;
    private View voiceRoot;
    private Activity mActivity;
    /**
     * Font size of 13 dp converted to pixels once per holder; it is passed to the LinkSpan on the
     * API 23+ path.
     */
    private int mSize = DensityUtils.dipToPx(MelvenixApplication.getContext(), 13.0F);
    private ItemClickListener clickListener;

    public TransferVoiceHolder(Activity activity, View rootView, ItemClickListener clickListener) {
        super(rootView);
        contentText = (YZJTextView) rootView.findViewById(R.id.transfer_content);
        voicePic = (ImageView) rootView.findViewById(R.id.transfer_voice_pic);
        voiceRoot = rootView.findViewById(R.id.voice_root_layout);
        this.mActivity = activity;
        this.clickListener = clickListener;
    }

    /**
     * A null message leaves the views exactly as the previous bind left them.
     */
    public void bind(VoiceMessage msg, ChatItemCallback callback) {
        if (msg != null) {
            bindContent(msg,callback);
            // The tag lets the shared click listener recover which VoiceMessage the clicked view
            // belongs to.
            voiceRoot.setTag(msg);
            voiceRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(clickListener != null){
                        clickListener.onClick(view);
                    }
                }
            });
        }
    }

    /**
     * The double-click callback below reads the message back from contentText's tag, so setTag
     * must run before any double-click can arrive.
     */
    private void bindContent(final VoiceMessage item, ChatItemCallback callback) {
        contentText.setText(item.recognizedText);
        contentText.setTag(item);
        contentText.setOnLongClickListener(callback.onLongClickListener);
        contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickListener != null){
                    clickListener.onClick(view);
                }
            }
        });

        // Left-shown messages are coloured by whether their text is already fixed. Right-shown
        // messages are coloured by whether they can still be fixed.
        if (item.isLeftShow()) {
            contentText.setTextColor(item.recognizedTextIsFixed ? mActivity.getResources().getColor(R.color.voice_left_fixed) : mActivity.getResources().getColor(R.color.voice_left_not_fix));
        } else {
            contentText.setTextColor(item.isCanFix() ? mActivity.getResources().getColor(R.color.voice_right_not_fix) : mActivity.getResources().getColor(R.color.fc6));
            if (item.isCanFix()) {
                // The fix link is added only for right-shown, fixable messages whose status is not
                // 5 and when the callback does not disable fixing.
                if (item.status != 5 && !callback.fixDisabled) {
                    String fix = mActivity.getString(R.string.fix_voice_transfer) + " ";
                    // The span runs from the end of the recognised text to one before the end,
                    // leaving out the trailing space. For example, 5 characters of text plus a
                    // 4-character label-and-space gives a span over indices 5 to 8.
                    SpannableString spannableString = new SpannableString(item.recognizedText + fix);
                    // On API 23+ the span gets the extra size and flag arguments. The click there
                    // opens the fix screen without the status-3 check used on older versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        spannableString.setSpan(new LinkSpan(fix, mActivity.getResources().getColor(R.color.voice_fix_hight), new LinkSpan.OnLinkClickListener() {
                            @Override
                            public void onClick(String content) {
                                // The cast assumes the hosting activity is a ChatActivity whenever
                                // shouldRefreshChat is true.
                                if (EcliteConfig.shouldRefreshChat() && mActivity != null) {
                                    ((ChatActivity) mActivity).notifyDataSetChanged();
                                }
                                TrackUtils.reportSimple("voitransfer_correct");
                                Intent intent = new Intent(mActivity, FixVoiceMsgActivity.class);
                                intent.putExtra("msg", item);
                                // The message goes in the "msg" extra, and request code 18 brings
                                // the result back to the hosting activity.
                                mActivity.startActivityForResult(intent, 18);
                            }
                        }, false, mSize,false), item.recognizedText.length(), spannableString.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        spannableString.setSpan(new LinkSpan(fix, mActivity.getResources().getColor(R.color.voice_fix_hight), new LinkSpan.OnLinkClickListener() {
                            @Override
                            public void onClick(String content) {
                                if (EcliteConfig.shouldRefreshChat() && mActivity != null) {
                                    ((ChatActivity) mActivity).notifyDataSetChanged();
                                }
                                // On older API levels the fix screen is opened only when the
                                // status is neither 5 nor 3.
                                if (item.status != 5 && item.status != 3) {
                                    TrackUtils.reportSimple("voitransfer_correct");
                                    Intent intent = new Intent(mActivity, FixVoiceMsgActivity.class);
                                    intent.putExtra("msg", item);
                                    mActivity.startActivityForResult(intent, 18);
                                }
                            }
                        }, false), item.recognizedText.length(), spannableString.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // This replaces the plain text set at the start of bindContent with the text
                    // plus the fix link.
                    contentText.setText(spannableString);
                    contentText.requestLayout();
                }
            }
        }
        // This movement method makes the LinkSpan receive touches and dispatch its click.
        contentText.setYZJMovementMethod(YZJTextView.LinkMovement.getInstance());
        contentText.setDoubleClickCallBack(new YZJTextView.DoubleClickCallBack() {
            @Override
            public void onDoubleClick(View v) {
                // The message is read from the view's tag rather than captured, so it matches the
                // latest bind.
                VoiceMessage msg = (VoiceMessage) v.getTag();
                if (!TextUtils.isEmpty(msg.recognizedText) && clickListener != null) {
                    // Link markup is stripped before the recognised text is copied into the chat
                    // input. Empty text is ignored.
                    clickListener.fillChatInput(LinkTextHelper.stripLinkMarkup(msg.recognizedText));
                }

            }
        });
        // Each bind first resets to the still icon for the message's side.
        voicePic.setBackgroundResource(item
                .isLeftShow() ? R.drawable.message_voice_play_left_3
                : R.drawable.message_voice_play_right_3);
        // status 4: the voice is playing, run the animation
        if (item.status == 4) {
            voicePic
                    .setBackgroundResource(item.isLeftShow() ? R.drawable.animation_voice_play_left
                            : R.drawable.animation_voice_play_right);
            // Starting is deferred until attach, since the animation is started only when the view
            // is in a window. A new listener is added on every bind with status 4.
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
            // When the background is an animation that is still running, it is reset to frame 0
            // and stopped once the view is attached.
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
