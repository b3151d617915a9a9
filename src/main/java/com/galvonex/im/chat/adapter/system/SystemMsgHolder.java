/*
 * Binds a chat system message into one shared container by choosing among three views according to
 * its sysType. bind parses the message's parameters, clears the container, then shows the
 * name-recognition card, the agenda card or the plain view. The plain view's text, icon, link
 * color and re-edit link are filled by bindNormalMessage. All three views are created once in the
 * constructor and reattached on each bind.
 */
package com.galvonex.im.chat.adapter.system;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.view2.LinkSpan;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ListUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.im.chat.entity.SystemMsg;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.base.ChatItemCallback;
import com.galvonex.im.chat.adapter.listener.TextLinkMsgListeners;

public class SystemMsgHolder extends BaseViewHolder {
    private Activity activity;
    private TextLinkMsgListeners.TextLinkMsgListener listener;

    private LinearLayout systemContent;
    private View normalView;
    private TextView contentText;
    private ImageView iconView;
    private TextView extraText;

    private NameRecognitionView nameRecognitionView;
    private AgendaSystemMsgView agendaSystemMsgView;

    /**
     * The plain view is inflated detached, and both card views take systemContent as their parent
     * group, so none of them is attached until bind picks one.
     */
    public SystemMsgHolder(Activity activity, View convertView, TextLinkMsgListeners.TextLinkMsgListener listener) {
        super(convertView);
        this.activity = activity;
        this.listener = listener;
        systemContent = (LinearLayout) convertView.findViewById(R.id.system_content);
        normalView = LayoutInflater.from(activity).inflate(R.layout.message_normal_system_msg,
                                                         systemContent, false);
        contentText = (TextView) normalView.findViewById(R.id.chatting_msg_item_tv_systemmsg);
        iconView = (ImageView) normalView.findViewById(R.id.chatting_msg_item_system_icon);
        extraText = (TextView) normalView.findViewById(R.id.extra_text);
        nameRecognitionView = new NameRecognitionView(activity, systemContent);
        agendaSystemMsgView = new AgendaSystemMsgView(activity, systemContent);
    }

    /**
     * The text size is reset on each call because the holder is reused and a previous message may
     * have enlarged it.
     */
    private void bindNormalMessage(final SystemMsg message) {
        contentText.setText(message.content);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.common_font_fs8));
        iconView.setVisibility(View.GONE);
        // The icon, link color, keyword links and re-edit link apply only when paramJson is
        // non-null; otherwise the content stays plain text.
        if (message.paramJson != null) {
            if (!ListUtils.isEmpty(message.logo)) {
                iconView.setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithPlaceholder(activity, message.logo, iconView,0);
            }
            int color;
            try {
                // A blank color defaults to #f35959; an unparsable one falls back to the fc4
                // resource.
                color = StringUtils2.isBlank(message.color) ? Color.parseColor("#f35959") : Color.parseColor(message.color);
            } catch (Exception e) {
                color = contentText.getContext().getResources().getColor(R.color.fc4);
            }
            // Content that contains the multexpression_item_redpaper string with msgType 0 uses
            // the larger fs5 size.
            if (message.content.contains(activity.getString(R.string.multexpression_item_redpaper))&& message.msgType==0) {
                contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.common_font_fs5));
            }

            ActivityUtils.setLinkTextEscaped(contentText, message.content, message.keyword, new LinkSpan.OnLinkClickListener() {
                @Override
                public void onClick(String param) {
                    if (listener != null) {
                        listener.onLinkClick(message);
                    }
                }
            }, color, false);

            // The re-edit link shows only for a withdrawMsg sent by the current user that
            // isMsgCanReEdit allows. Tapping it hands the original content and paramJson to the
            // listener.
            if (CurrentUser.get().isCurrentMe(message.fromUserId) && TextUtils.equals(message.sysType,"withdrawMsg") && message.isMsgCanReEdit()){
                extraText.setVisibility(View.VISIBLE);
                extraText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                extraText.getPaint().setAntiAlias(true);//抗锯齿

                extraText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (listener!=null){
                            listener.onReEditClick(message.originContent,message.paramJson);
                        }
                    }
                });
            }
        }
    }

    /**
     * A null message changes nothing and leaves the previous content in place. parseParam is
     * called before any field is read, and extraText is hidden up front because only
     * bindNormalMessage may show it again.
     */
    public void bind(SystemMsg message, int position, ChatItemCallback callback) {
        if (message != null) {
            message.parseParam();
            extraText.setVisibility(View.GONE);
            // Clearing first is required because every branch attaches a root view again, and
            // adding a view that still has a parent throws.
            systemContent.removeAllViews();
            if (TextUtils.equals(message.sysType, "NAME_RECOGNITION")) {
                nameRecognitionView.show(message);
            } else if (TextUtils.equals(message.sysType, "MSG_TO_AGENDA")) {
                agendaSystemMsgView.show(message);
            } else {
                systemContent.addView(normalView);
                systemContent.requestLayout();
                bindNormalMessage(message);
            }
        }
    }

}
