/*
 * Renders a text message that may carry up to two link buttons. With no attachments, the whole
 * content is shown as emoji text. Otherwise the first line becomes a title, the rest becomes the
 * body, and one or two link views are filled. Their tags hold the link value, the app id and the
 * message; the shared click listener passes the tapped view to the TextMsgListener after filtering
 * duplicate clicks.
 */
package com.galvonex.im.chat.adapter.holder;

import android.app.Activity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.WindowBarUtils;
import com.melvenix.android.util.EmojiHelper;
import com.galvonex.im.chat.entity.TextLinkMsg;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.listener.TextMsgListeners;

public class TextLinkMsgHolder extends BaseViewHolder {

    private Activity hostActivity;
    private TextMsgListeners.TextMsgListener listener;

    public View linkView;

    public TextView titleView;
    public TextView contentView;
    public TextView link1View;
    public View divider1;
    public View divider2;
    public TextView link2View;

    public TextLinkMsgHolder(Activity activity, View view, TextMsgListeners.TextMsgListener listener){
        super(view);

        this.hostActivity = activity;
        this.listener = listener;

        linkView = view.findViewById(R.id.chatting_msg_item_linkview);
        titleView = (TextView) view.findViewById(R.id.chatting_msg_item_link_title);
        contentView = (TextView) view.findViewById(R.id.chatting_msg_item_link_content);
        link1View = (TextView) view.findViewById(R.id.chatting_msg_item_link_link1);
        divider1 = view.findViewById(R.id.chatting_msg_item_link_divider_1);
        divider2 = view.findViewById(R.id.chatting_msg_item_link_divider);
        link2View = (TextView) view.findViewById(R.id.chatting_msg_item_link_link2);
    }

    public void bindLinkMessage(final TextLinkMsg linkMsg){
        // Returns before any view change when the message or the link container is missing.
        if(linkMsg == null || linkView == null || linkMsg == null) {
            return;
        }

        linkView.setVisibility(View.VISIBLE);
        if(linkMsg.msgAttaches == null || linkMsg.msgAttaches.size() == 0) {
            // The pattern matches the shortest bracketed run of non-space characters, which
            // EmojiHelper turns into emoji spans.
            SpannableString spannableString
                    = EmojiHelper.buildEmojiText(hostActivity, linkMsg.content, "\\[\\S*?\\]");
            titleView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(spannableString);
            divider1.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
            link1View.setVisibility(View.GONE);
            link2View.setVisibility(View.GONE);
        }else {
            String content = linkMsg.content;
            String title = "";
            // A title is split off only when a newline appears after index 0. For example,
            // "Hi\nthere" gives title "Hi" and body "there", and "Hi\n" gives title "Hi" and an
            // empty body. Content that starts with a newline keeps everything as body. Content
            // must be non-null in this branch.
            if(content.indexOf("\n") > 0) {
                title = content.substring(0, content.indexOf("\n"));
                if(content.indexOf("\n") + "\n".length() < content.length()) {
                    content = content.substring(content.indexOf("\n") + "\n".length(), content.length());
                } else {
                    content = "";
                }
            }

            SpannableString spannableString
                    = EmojiHelper.buildEmojiText(hostActivity, content, "\\[\\S*?\\]");
            if(TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(spannableString);

            // Exactly one attachment shows one link. Any larger count shows two links built from
            // the first two attachments and ignores the rest.
            if(linkMsg.msgAttaches.size() == 1) {
                divider1.setVisibility(View.VISIBLE);
                divider2.setVisibility(View.GONE);
                link1View.setVisibility(View.VISIBLE);
                link2View.setVisibility(View.GONE);
                link1View.setText(linkMsg.msgAttaches.get(0).name);
                // The plain tag holds the link value, the tag keyed by the view id holds the app
                // id, and the tag keyed by id plus one holds the whole message.
                link1View.setTag(linkMsg.msgAttaches.get(0).value);
                link1View.setTag(link1View.getId(), linkMsg.msgAttaches.get(0).appid);
                link1View.setTag(link1View.getId() + 1, linkMsg);
            } else {
                divider1.setVisibility(View.VISIBLE);
                divider2.setVisibility(View.VISIBLE);
                link1View.setVisibility(View.VISIBLE);
                link2View.setVisibility(View.VISIBLE);
                link1View.setText(linkMsg.msgAttaches.get(0).name);
                link1View.setTag(linkMsg.msgAttaches.get(0).value);
                link1View.setTag(link1View.getId(), linkMsg.msgAttaches.get(0).appid);
                link1View.setTag(link1View.getId() + 1, linkMsg);
                link2View.setText(linkMsg.msgAttaches.get(1).name);
                link2View.setTag(linkMsg.msgAttaches.get(1).value);
                link2View.setTag(link2View.getId(), linkMsg.msgAttaches.get(1).appid);
                link2View.setTag(link2View.getId() + 1, linkMsg);
            }

            // Both views get the listener even when the second link is hidden.
            link1View.setOnClickListener(clickListener);
            link2View.setOnClickListener(clickListener);
        }
    }

    /**
     * Initialized with the instance, before the constructor body runs. Repeated clicks are dropped
     * by isDuplicateClick, and the listener receives the view so it can read the tags set in
     * bindLinkMessage.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if(WindowBarUtils.isDuplicateClick()){
                return ;
            }

            if (TextLinkMsgHolder.this.listener != null) {
                TextLinkMsgHolder.this.listener.onClick(v);
            }
        }
    };

}
