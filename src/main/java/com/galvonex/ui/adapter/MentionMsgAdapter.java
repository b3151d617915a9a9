/*
 * Lists messages in a RecyclerView with send time, sender name and avatar, and message text
 * rendered with emoji and links. The adapter is itself the click listener of every item view:
 * onClick hands the clicked view's tag, cast to Message2, to the OnMentionClickListener.
 * bindMessage stores the message as the tag of the row's rootView. Sender details come from a
 * person lookup by the message's fromUserId.
 */
package com.galvonex.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DateFormats;
import com.melvenix.android.util.EmojiHelper;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.StringUtils;

import java.util.List;

public class MentionMsgAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context mContext;
    private List<Message2> messages;
    private OnMentionClickListener clickListener = null;

    public MentionMsgAdapter(Context mContext, List<Message2> messages) {
        this.mContext = mContext;
        this.messages = messages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMentionViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMessage((MentionViewHolder) holder, position);
    }

    public MentionViewHolder createMentionViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.mention_msg_item, parent, false);
        MentionViewHolder viewHolder = new MentionViewHolder(view);
        view.setOnClickListener(this);
        return viewHolder;
    }

    public void setClickListener(OnMentionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void bindMessage(MentionViewHolder mentionViewHolder, int position) {
        Message2 message = messages.get(position);
        if (null == message) {
            return;
        }
        // An empty friendly date becomes the unknown-time label. When the friendly form equals
        // today's label, only the clock time is shown, so a message sent today shows its time
        // rather than the word for today.
        String dateFormat = DateFormats.formatFriendlyDate(message.sendTime);
        Resources resources = MelvenixApplication.getContext().getResources();
        String today = resources.getString(R.string.todonotice_title_time_today);
        if (TextUtils.isEmpty(dateFormat)) {
            dateFormat = resources.getString(R.string.todonotice_title_unknow);
        } else if (!TextUtils.isEmpty(today) && today.equals(dateFormat)) {
            dateFormat = DateFormats.formatTime(message.sendTime);
        }
        mentionViewHolder.timeView.setText(dateFormat);
        // The pattern marks square-bracketed runs with no whitespace as emoji codes.
        SpannableString ss = EmojiHelper.buildEmojiText(mContext, message.content, "\\[\\S*?\\]");
        // The context is cast to Activity here, so this adapter must be created with an Activity
        // context, or binding throws ClassCastException.
        ActivityUtils.linkifyText((Activity) mContext, mentionViewHolder.contentView, ss, null, ActivityUtils.timeFormat, null,
                R.color.fc5, R.color.fc5, R.color.fc5);
        mentionViewHolder.rootView.setTag(message);
        // Name and avatar are reset before the lookup, so a recycled holder does not keep the
        // previous sender when the user id is blank.
        mentionViewHolder.userNameView.setText("");
        mentionViewHolder.avatarView.setImageResource(R.drawable.common_img_people);
        if (!StringUtils.isBlank(message.fromUserId)) {
            Person person = PersonDataHelper.getInstance().getByPersonId(message.fromUserId);
            // When the sender is not found locally, this returns with no name and the default avatar.
            if (null == person) {
                return;
            }
            // A blank name or photo URL leaves the reset empty name or default avatar in place.
            if (!StringUtils.isBlank(person.name)) {
                mentionViewHolder.userNameView.setText(person.name);
            }
            if (!StringUtils.isBlank(person.photoUrl)) {
                ImageLoader.loadDefaultImage(mContext, person.photoUrl, mentionViewHolder.avatarView);
            }
        }
    }

    @Override
    public int getItemCount() {
        return null == messages ? 0 : messages.size();
    }

    @Override
    public void onClick(View v) {
        if (null != clickListener) {
            clickListener.onMentionClick(v, (Message2) v.getTag());
        }
    }

    public interface OnMentionClickListener {
        void onMentionClick(View view, Message2 message);
    }

    /**
     * Static holder that looks up the row's child views once per inflated item.
     */
    public static class MentionViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        ImageView avatarView;
        TextView userNameView;
        TextView contentView;
        View rootView;

        MentionViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.time);
            avatarView = (ImageView) itemView.findViewById(R.id.avatar);
            userNameView = (TextView) itemView.findViewById(R.id.userName);
            contentView = (TextView) itemView.findViewById(R.id.msgContent);
            rootView = itemView.findViewById(R.id.rootView);
        }
    }
}
