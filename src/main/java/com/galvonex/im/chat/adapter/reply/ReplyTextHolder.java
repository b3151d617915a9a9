/*
 * Renders a reply to a text message. bind builds a header reading "sender : title summary" with
 * only the title and summary colored, renders the reply body with emoji and clickable mentions,
 * topics, hashtags and URLs, and wires the quoted block and the jump view. The quoted block routes
 * replyURI through SchemeRouter, and the jump view asks the listener to jump to replyMsgId. Both
 * of these read the message from their view's tag, so they act on the message bound last.
 */
package com.galvonex.im.chat.adapter.reply;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.EmojiHelper;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.ui.view2.LinkSpan;
import com.galvonex.im.chat.entity.TextMsg;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.base.ChatItemCallback;
import com.galvonex.im.chat.adapter.listener.TracelessMsgListeners;
import com.galvonex.im.chat.message.LinkTextHelper;
import com.galvonex.im.chat.view.YZJTextView;

/**
 * 回复
 */
public class ReplyTextHolder extends BaseViewHolder{

    private Activity activity;

    private View replyLayout;
    private TextView replyTitle;
    private View view;
    private YZJTextView replyContent;
    private View jumpView;
    private TracelessMsgListeners.TracelessMsgListener listener;

    public ReplyTextHolder(Activity activity, View itemView, TracelessMsgListeners.TracelessMsgListener listener) {
        super(itemView);
        this.listener = listener;
        this.activity = activity;
        this.view = itemView;
        init(itemView);
    }

    private void init(View v) {
        replyLayout = v.findViewById(R.id.reply_layout);
        replyTitle = v.findViewById(R.id.reply_title);
        replyContent = v.findViewById(R.id.reply_content);
        jumpView = v.findViewById(R.id.chatting_msg_item_iv_jump);
    }

    public void bind(final TextMsg msg, final ChatItemCallback callback) {
        if (msg == null) return;

        // The color is chosen by the side the message is shown on and is reused for both the
        // header span and the body links.
        int linkCodeColorRes = !msg.isLeftShow() ? R.color.keyword_task_me : R.color.fc5;

        //解析参数
        msg.parseParam();

        // With sender "S", title "T" and summary "U", the header is "S : T U". A null field is
        // concatenated as the text "null".
        String title = msg.replyTitle + " " + msg.replySummary;
        String titleFull = msg.replyPersonName + " : " + title;
        SpannableString titleSpannable = new SpannableString(titleFull);
        // The span runs from full length minus title length to the end, which covers 4 to 7 in the
        // example, so only "T U" is colored and "S : " keeps the default color.
        titleSpannable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(linkCodeColorRes)),
                                titleSpannable.length() - title.length(),
                                titleSpannable.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        replyTitle.setText(titleSpannable);

        if (!TextUtils.isEmpty(msg.content)) {
            String content = msg.getMsgContentForShowing();
            SpannableString contentSpannable = EmojiHelper.buildEmojiText(MelvenixApplication.getContext(), content, "\\[\\S*?\\]");
            // callback must not be null; its long-click listener is attached here and to the
            // quoted block below.
            replyContent.setOnLongClickListener(callback.onLongClickListener);
            // The listeners are positional, in the same order as in the image reply: mentions,
            // body clicks with the item view, topics, hashtags, then URLs routed directly through
            // SchemeRouter.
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
                        // Passes the content with link markup stripped, taken from the tagged
                        // message rather than the displayed spannable.
                        listener.onDoubleClickText(LinkTextHelper.stripLinkMarkup(message.content));
                    }
                }
            });
        } else {
            // Clears the body so a reused view does not keep the previous reply's text.
            replyContent.setText("");
        }

        replyLayout.setOnLongClickListener(callback.onLongClickListener);
        replyLayout.setTag(msg);
        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing happens only when a listener is set and replyURI is non-empty; the
                // message is parsed again because it is read back from the tag.
                if (listener != null) {
                    TextMsg msg = (TextMsg) v.getTag();
                    msg.parseParam();
                    if (!TextUtils.isEmpty(msg.replyURI))
                        SchemeRouter.routeUrl(activity, msg.replyURI, null);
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
                    // Jumps only when the quoted message id is present, passing false with it.
                    if (!TextUtils.isEmpty(message.replyMsgId)) {
                        listener.onJumpClick(message.replyMsgId, false);
                    }
                }
            }
        });



    }
}
