/*
 * Binds a text chat message into a reused row view and picks one of three headers: a forward
 * header (sender, group, time) when forwardPersonName is set, a reply header with a clickable
 * quote and jump icon when isReplyMsg() holds, or no header. The body text then gets emoji spans
 * and link handling through ActivityUtils.linkifyTextAdvanced. URL, time, phone and email clicks
 * go to the TracelessMsgListener when one is given, while the last link kind is resolved through
 * SchemeRouter. Views are looked up once in the constructor, and every bindData call resets their
 * visibility because the same holder is reused for other messages.
 */
package com.galvonex.im.chat.adapter.holder;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.ui.view2.LinkSpan;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.EmojiHelper;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.UrlRouter;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.dornemex.eas.eclite.ui.util.CustomDateFormat;
import com.galvonex.im.chat.entity.TextMsg;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.base.ChatItemCallback;
import com.galvonex.im.chat.adapter.listener.TracelessMsgListeners;
import com.galvonex.im.chat.message.LinkTextHelper;
import com.galvonex.im.chat.message.TouchForwardHelper;
import com.galvonex.im.chat.view.YZJTextView;
import com.galvonex.language.LanguageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TextMsgHolder extends BaseViewHolder {

    /**
     * Parses forwardSendTime, which has to match this exact pattern; Locale.US keeps the parsing
     * independent of the device locale.
     */
    public static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Display format for the forward time when LanguageManager reports Chinese; dateFormatEn is
     * used in every other case.
     */
    public static CustomDateFormat dateFormatCn = new CustomDateFormat("# HH:mm", "yyyy\u5e74MM\u6708dd\u65e5 HH:mm");
    public static CustomDateFormat dateFormatEn = new CustomDateFormat("# HH:mm", "yyyy-MM-dd HH:mm");

    private View view;
    private YZJTextView contentText;
    private TextView replyText;
    private ImageView jumpIcon;
    private View replyLine;
    private View textMsgLayout;
    private View headerLayout;

    private TextView forwardPersonText;
    private TextView forwardGroupText;
    private TextView forwardTimeText;

    private Activity activity;
    private TracelessMsgListeners.TracelessMsgListener listener;

    public TextMsgHolder(Activity activity, View view, TracelessMsgListeners.TracelessMsgListener listener) {
        super(view);
        this.view = view;
        contentText = (YZJTextView) view.findViewById(R.id.chatting_msg_item_tv_content);
        replyText = (TextView) view.findViewById(R.id.chatting_msg_item_tv_reply);
        jumpIcon = (ImageView) view.findViewById(R.id.chatting_msg_item_iv_jump);
        replyLine = view.findViewById(R.id.chatting_msg_item_reply_line);
        textMsgLayout = view.findViewById(R.id.text_msg_layout);
        headerLayout = view.findViewById(R.id.text_msg_header);
        forwardPersonText = (TextView) view.findViewById(R.id.forward_person);
        forwardGroupText = (TextView) view.findViewById(R.id.forward_group_name);
        forwardTimeText = (TextView) view.findViewById(R.id.forward_time);

        this.listener = listener;
        this.activity = activity;
    }


    public void bindData(final TextMsg msg, ChatItemCallback callback) {
        String content = msg.content;
        // Runs before any forward or reply field below is read; content is captured first and is
        // replaced by getMsgContentForShowing() only for reply messages.
        msg.parseParam();

        // Messages not shown on the left use keyword_task_me for links and the others use fc5; the
        // same color goes to the reply quote and the body.
        int linkColor = !msg.isLeftShow() ? R.color.keyword_task_me : R.color.fc5;
        // Forward takes priority, so a message with a forward sender never shows the reply header,
        // whatever isReplyMsg() returns.
        if (!TextUtils.isEmpty(msg.forwardPersonName)) {
            headerLayout.setVisibility(View.VISIBLE);
            forwardPersonText.setVisibility(View.VISIBLE);
            forwardGroupText.setVisibility(View.VISIBLE);
            forwardTimeText.setVisibility(View.VISIBLE);
            replyText.setVisibility(View.GONE);
            jumpIcon.setVisibility(View.GONE);
            replyLine.setVisibility(View.VISIBLE);
            String forwardPersonNameStr = activity.getString(R.string.forward_from);
            if (!TextUtils.isEmpty(msg.forwardPersonName)) {
                forwardPersonNameStr += msg.forwardPersonName;
            }
            forwardPersonText.setText(forwardPersonNameStr);
            // A parse failure, including a null forwardSendTime, lands in the catch, which shows
            // the raw string or an empty string instead of a formatted time.
            try {
                Date date = simpleDateFormat.parse(msg.forwardSendTime);
                String dateStr;
                if (LanguageManager.isChinese()) {
                    dateStr = dateFormatCn.format(date);
                } else {
                    dateStr = dateFormatEn.format(date);
                }
                forwardTimeText.setText(dateStr.trim());
            } catch (Exception e) {
                forwardTimeText.setText(TextUtils.isEmpty(msg.forwardSendTime) ? "" : msg.forwardSendTime);
            }

            forwardGroupText.setText(TextUtils.isEmpty(msg.forwardGroupName) ? "" : msg.forwardGroupName);
        } else {
            if (msg.isReplyMsg()) {
                headerLayout.setVisibility(View.VISIBLE);
                replyText.setVisibility(View.VISIBLE);
                jumpIcon.setVisibility(View.VISIBLE);
                replyLine.setVisibility(View.VISIBLE);

                forwardPersonText.setVisibility(View.GONE);
                forwardGroupText.setVisibility(View.GONE);
                forwardTimeText.setVisibility(View.GONE);

                // The tag carries replyMsgId to clickListener; both views get the same id, so
                // either tap targets the same original message.
                replyText.setTag(msg.replyMsgId);
                jumpIcon.setTag(msg.replyMsgId);

                replyText.setOnTouchListener(TouchForwardHelper.TOUCH_LISTENER);
                jumpIcon.setOnTouchListener(TouchForwardHelper.TOUCH_LISTENER);
                replyText.setOnClickListener(clickListener);
                jumpIcon.setOnClickListener(clickListener);
                content = msg.getMsgContentForShowing();
                // The pattern matches bracketed tokens with no whitespace inside, such as "[abc]",
                // as emoji; the quote then gets link spans in linkColor with no click listener
                // passed.
                final SpannableString replyContent = EmojiHelper.buildEmojiText(MelvenixApplication.getContext(), msg.getMsgReplyForShowing(), "\\[\\S*?\\]");
                final SpannableStringBuilder replySpanable = new SpannableStringBuilder(replyContent);
                LinkTextHelper.applyLinkSpans(activity, replySpanable, replyContent, linkColor, null);
                replyText.setText(replySpanable);
            } else {
                // Plain messages hide every header view so that a reused row from a forward or
                // reply message shows no stale header.
                headerLayout.setVisibility(View.GONE);
                replyText.setVisibility(View.GONE);
                jumpIcon.setVisibility(View.GONE);
                replyLine.setVisibility(View.GONE);
            }
        }
        // Uses the same emoji pattern as the reply quote, applied to content as chosen above.
        final SpannableString direavelContent = EmojiHelper.buildEmojiText(MelvenixApplication.getContext(), content, "\\[\\S*?\\]");
        contentText.setOnLongClickListener(callback.onLongClickListener);

        // linkifyTextAdvanced takes its handlers by position: URL, then time (matched with
        // ActivityUtils.timeFormat), then color and flag, then phone, email and finally routed
        // links. Time clicks pass the whole message and row view instead of the clicked text.
        ActivityUtils.linkifyTextAdvanced(activity, this.contentText, direavelContent, new LinkSpan.OnLinkClickListener() {
            @Override
            public void onClick(String url) {
                if (listener != null) {
                    listener.onLinkClick(url);
                }
            }

        }, ActivityUtils.timeFormat, new LinkSpan.OnLinkClickListener() {

            @Override
            public void onClick(String timeInMillis) {
                if (listener != null) {
                    listener.onTimeClick(msg, view);
                }
            }

        }, linkColor, true, new LinkSpan.OnLinkClickListener() {

            @Override
            public void onClick(String phoneNumber) {
                if (listener != null) {
                    listener.onPhoneClick(phoneNumber, null);
                }
            }
        }, new LinkSpan.OnLinkClickListener() {

            @Override
            public void onClick(String email) {
                if (listener != null) {
                    listener.onEmailClick(email);
                }
            }
        }, new LinkSpan.OnLinkClickListener() {

            // Routed links skip the listener: SchemeRouter resolves the url, a host known to
            // UrlRouter opens in NewsWebViewActivity at once, and any other host first asks in a
            // dialog.
            @Override
            public void onClick(final String url) {
                SchemeRouter.routeUrl(activity, url, new SchemeRouter.UriActionListener() {
                    @Override
                    public void onUriAction(final String routedUrl, String postParam, String extendParam) {
                        if (UrlRouter.containsHost(routedUrl)) {
                            Intent webIntent = new Intent(activity, NewsWebViewActivity.class);
                            webIntent.putExtra("webviewUrl", routedUrl);
                            activity.startActivity(webIntent);
                        } else {
                            DialogUtils.showDialog(activity, routedUrl,
                                    activity.getString(R.string.open_outter_url_tips),
                                    activity.getString(R.string.cancel),
                                    null,
                                    activity.getString(R.string.sure),
                                    new com.melvenix.android.dailog.DialogUtils.DialogClickListener() {
                                        @Override
                                        public void onButtonClick(View v) {
                                            // After confirmation this loads routedUrl, the url
                                            // shown in the dialog.
                                            Intent webIntent = new Intent(activity, NewsWebViewActivity.class);
                                            webIntent.putExtra("webviewUrl", routedUrl);
                                            activity.startActivity(webIntent);
                                        }
                                    });
                        }

                    }
                });
            }
        });
        // The message is stored as a tag so the double-click callback reads back the message bound
        // at tap time; it passes content with link markup stripped, not the reply-adjusted text.
        contentText.setTag(msg);
        contentText.setDoubleClickCallBack(new YZJTextView.DoubleClickCallBack() {
            @Override
            public void onDoubleClick(View v) {
                TextMsg textMeg = (TextMsg) v.getTag();
                if (listener != null) {
                    listener.onContentDoubleClick(LinkTextHelper.stripLinkMarkup(textMeg.content));
                }
            }
        });
    }

    /**
     * Shared by replyText and jumpIcon; the boolean is true for a tap on the quote text and false
     * for the jump icon, and msgId comes from the tag set in bindData.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String msgId = (String) view.getTag();
            listener.onReplyClick(msgId, view.getId() == R.id.chatting_msg_item_tv_reply);
        }

    };

}
