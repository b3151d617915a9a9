/*
 * Renders a reply whose quoted original is an image. bind shows a thumbnail of the quoted image
 * with a sender label, and renders the reply text with emoji and clickable mentions, topics,
 * hashtags and URLs. Tapping the image opens a full-screen viewer whose photo id is the last path
 * segment of replyImgUrl. Tapping the jump view asks the listener to jump to the quoted message.
 * The image, jump and double-click handlers read the message back from their view's tag instead of
 * capturing it, so they act on whichever message was bound last.
 */
package com.galvonex.im.chat.adapter.reply;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.EmojiHelper;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.ui.view2.LinkSpan;
import com.galvonex.im.chat.entity.TextMsg;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.base.ChatItemCallback;
import com.galvonex.im.chat.adapter.listener.TracelessMsgListeners;
import com.galvonex.im.chat.message.LinkTextHelper;
import com.galvonex.im.chat.view.YZJTextView;

import java.util.ArrayList;

/**
 * 评论
 * 评论的是图片
 */
public class ReplyImageHolder extends BaseViewHolder{

    /**
     * Used for the label string, image loading, link routing and launching the image viewer.
     */
    private Activity activity;

    private TextView replySender;
    private View view;
    private View jumpView;
    private ImageView replyImage;
    private YZJTextView replyContent;
    private TracelessMsgListeners.TracelessMsgListener listener;

    public ReplyImageHolder(Activity activity, View itemView, TracelessMsgListeners.TracelessMsgListener listener) {
        super(itemView);
        this.activity = activity;
        this.listener = listener;
        this.view = itemView;
        init(itemView);
    }

    private void init(View v) {
        replyImage = v.findViewById(R.id.reply_img);
        replyContent = v.findViewById(R.id.reply_content);
        replySender = v.findViewById(R.id.reply_sender);
        jumpView = v.findViewById(R.id.chatting_msg_item_iv_jump);
    }

    /**
     * callback must not be null, because its onLongClickListener is read unconditionally.
     */
    public void bind(final TextMsg msg, final ChatItemCallback callback) {
        if (msg == null) return;
        // Parses the reply fields (replyPersonName, replyImgUrl, replyMsgId) before any of them is
        // read.
        msg.parseParam();
        // Messages not shown on the left use keyword_task_me and left-side ones use fc5; the
        // resource is handed to the linkifier as the link color.
        int linkCodeColorRes = !msg.isLeftShow() ? R.color.keyword_task_me : R.color.fc5;

        replyImage.setOnLongClickListener(callback.onLongClickListener);
        // Padding and the placeholder are reset before the load so a reused view does not briefly
        // show the previous row's image.
        replyImage.setPadding(0, 0, 0, 0);
        replyImage.setImageResource(R.drawable.common_img_place_news);
        replySender.setText(msg.replyPersonName + activity.getString(R.string.reply_send_pic));
        // The "?w280" suffix is used only for this thumbnail request; the viewer below takes its
        // id from replyImgUrl without it.
        ImageLoader.loadImageWithPlaceholder((Context) activity, msg.replyImgUrl + "?w280", replyImage, R.drawable.common_img_place_news);

        if (!TextUtils.isEmpty(msg.content)) {
            String content = msg.getMsgContentForShowing();
            // The pattern matches the shortest bracketed run without whitespace, such as
            // "[smile]", which is then replaced by an emoji.
            SpannableString contentSpannable = EmojiHelper.buildEmojiText(MelvenixApplication.getContext(), content, "\\[\\S*?\\]");
            replyContent.setOnLongClickListener(callback.onLongClickListener);
            // The listeners are passed positionally: the first forwards mentions, the second
            // forwards to onBodyClick with the whole item view, then come topics and hashtags, and
            // the last routes URLs directly through SchemeRouter without the listener.
            ActivityUtils.linkifyTextAdvanced(activity, replyContent, contentSpannable, new LinkSpan.OnLinkClickListener() {
                @Override
                public void onClick(String userId) {
                    if (listener != null) {
                        listener.onMentionClick(userId);
                    }
                }
            }, ActivityUtils.timeFormat, new LinkSpan.OnLinkClickListener() {
                @Override
                public void onClick(String url) {
                    if (listener != null) {
                        listener.onBodyClick(msg, view);
                    }
                }
            }, linkCodeColorRes, true, new LinkSpan.OnLinkClickListener() {
                @Override
                public void onClick(String topicId) {

                    if (listener != null) {
                        listener.onTopicClick(topicId, null);
                    }
                }
            }, new LinkSpan.OnLinkClickListener() {
                @Override
                public void onClick(String keyWord) {
                    if (listener != null) {
                        listener.onHashtagClick(keyWord);
                    }
                }
            }, new LinkSpan.OnLinkClickListener() {
                @Override
                public void onClick(String url) {
                    SchemeRouter.routeUrl(activity, url, null);
                }
            });

            replyContent.setTag(msg);
            replyContent.setDoubleClickCallBack(new YZJTextView.DoubleClickCallBack() {
                @Override
                public void onDoubleClick(View v) {
                    TextMsg message = (TextMsg) v.getTag();
                    if (listener != null) {
                        // Strips link markup from the raw content rather than from the text
                        // prepared for display, and passes the result to the listener.
                        listener.onDoubleClickText(LinkTextHelper.stripLinkMarkup(message.content));
                    }
                }
            });
        } else {
            // Clears the text so a reused view does not show the previous reply. The long-click
            // and double-click callbacks set by an earlier bind are not removed here.
            replyContent.setText("");
        }
        replyImage.setTag(msg);
        replyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextMsg msg = (TextMsg) v.getTag();
                msg.parseParam();
                // The viewer opens only when the reply has a message id, even though only the
                // image URL is used to build it.
                if (!TextUtils.isEmpty(msg.replyMsgId)) {
                    ArrayList<ru.truba.touchgallery.model.PhotoInfo> photoInfos = new ArrayList<>();
                    ru.truba.touchgallery.model.PhotoInfo info = new ru.truba.touchgallery.model.PhotoInfo();
                    info.fromServer = 1;

                    // The id is the last path segment: "a/b/x1" yields "x1". For "a/b/", split
                    // drops the trailing empty string, so the result is "b".
                    String[] subUrls = msg.replyImgUrl.split("/");
                    info.idOnServer = subUrls[subUrls.length - 1];
                    photoInfos.add(info);
                    //跳转图片展示界面
                    MultiImagesFrameActivity.launchWithGroupAndColleague(
                            activity, null, photoInfos, 0, false, null, false);
                }
            }
        });

        jumpView.setTag(msg);
        jumpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    TextMsg message = (TextMsg) v.getTag();
                    message.parseParam();
                    // Nothing happens without a listener or a replyMsgId; otherwise the id is
                    // passed with false.
                    if (!TextUtils.isEmpty(message.replyMsgId)) {
                        listener.onJumpClick(message.replyMsgId, false);
                    }
                }
            }
        });
    }
}
