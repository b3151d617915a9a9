/*
 * Backs a list of chat-message search hits. The owner clears the list or appends SearchResult
 * batches to it, and getView renders each hit as a row with the sender's avatar and name, a
 * friendly send time and the message text. Sender details come from CurrentUser for the user's own
 * messages and from the person cache otherwise. Recycled rows reuse a ViewHolder stored in the
 * view tag, and row taps go to the OnMessageClickListener given at construction.
 */
package com.galvonex.search.ingroup.chatrecord;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.SearchResult;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.DateFormats;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.CommonListItemView;

import java.util.LinkedList;
import java.util.List;

public class ChatRecordAdapter extends BaseAdapter {

    /**
     * Receives the SearchResult of the tapped row; a null listener makes taps do nothing.
     */
    public interface OnMessageClickListener {
        void onMessageClick(SearchResult searchResult);
    }

    /**
     * Rows in display order; position indexes straight into this list.
     */
    private List<SearchResult> messageList;

    private OnMessageClickListener listener;

    private Context mContext;

    public ChatRecordAdapter(Context mContext, OnMessageClickListener listener) {
        messageList = new LinkedList<SearchResult>();
        this.mContext = mContext;
        this.listener = listener;
    }

    public void clearAllData() {
        messageList.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows, so later result pages extend the list instead of replacing
     * it.
     */
    public synchronized void addMessages(List<SearchResult> messages) {
        messageList.addAll(messages);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SearchResult searchResult = messageList.get(position);
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder in its tag, so only newly inflated rows
        // look up their child views.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.search_text_in_group_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Recycled rows still hold the previous sender's name; blanking it first keeps a stale
        // name from showing when the cache has no person or the person has no name.
        viewHolder.contactHolder.setFirstLineTextSafe("");
        if (CurrentUser.get().isCurrentMe(searchResult.message.fromUserId)) {
            String url = ImageLoader.appendSpec(CurrentUser.get().photoUrl, 180);
            viewHolder.contactHolder.loadAvatarWithName(url, CurrentUser.get().workStatus);
            viewHolder.contactHolder.setFirstLineTextSafe(CurrentUser.get().name);
        } else if ("XT-10000".equals(searchResult.message.fromUserId)) {
            // This sender id goes through the cache like any other but always gets the 180 spec
            // URL; a cache miss loads the avatar with a null URL and empty status.
            Person person = Cache.getPersonByWbId(searchResult.message.fromUserId);
            if (person != null) {
                if (!TextUtils.isEmpty(person.name)) {
                    viewHolder.contactHolder.setFirstLineTextSafe(person.name);
                }
                String url = ImageLoader.appendSpec(person.photoUrl, 180);
                viewHolder.contactHolder.loadAvatarWithName(url, person.workStatus);
            } else {
                viewHolder.contactHolder.loadAvatarWithName(null, "");
            }
        } else {
            Person person = Cache.getPersonByWbId(searchResult.message.fromUserId);
            if (person != null) {
                if (!TextUtils.isEmpty(person.name)) {
                    viewHolder.contactHolder.setFirstLineTextSafe(person.name);
                }
                boolean downloadOriginalPhoto = false;
                // Bit 2 of hasOpened selects the unscaled photo URL: hasOpened = 5 (binary 101)
                // gives 5 >> 2 = 1, so the original URL is used, while 3 gives 0 and keeps the 180
                // spec URL; negative values never take this path.
                if (person.hasOpened >= 0 && ((person.hasOpened >> 2) & 1) == 1) {
                    downloadOriginalPhoto = true;
                }
                String url = ImageLoader.appendSpec(person.photoUrl, 180);
                if (downloadOriginalPhoto) {
                    url = person.photoUrl;
                }
                viewHolder.contactHolder.loadAvatarWithName(url, person.workStatus);
            } else {
                viewHolder.contactHolder.loadAvatarWithName(null, "");
            }
        }

        // set time
        String time = DateFormats.formatFriendlyDate(searchResult.message.sendTime);
        // When the friendly format yields the localized "today" label, the row shows the clock
        // time instead; an empty result becomes the localized unknown-time label.
        String today = MelvenixApplication.getContext().getString(R.string.todonotice_title_time_today);
        if (TextUtils.isEmpty(time)) {
            time = MelvenixApplication.getContext().getString(R.string.todonotice_title_unknow);
        } else if (!TextUtils.isEmpty(today) && today.equals(time)) {
            time = DateFormats.formatTime(searchResult.message.sendTime);
        }
        viewHolder.contactHolder.setTime(time);

        // set message
        String content = searchResult.message.content;
        if (!TextUtils.isEmpty(content)) {
            // Without highlight data the raw content is shown; otherwise the highlight list
            // becomes HTML coloured with high_text_color and is parsed by Html.fromHtml.
            if (null == searchResult.highlight || searchResult.highlight.isEmpty()) {
                viewHolder.contactHolder.setSecondLineTextSafe(content);
            } else {
                viewHolder.contactHolder.setSecondLineText(
                        Html.fromHtml(SearchResult
                                .getHighLightToShowForHtml(
                                        searchResult.highlight,
                                        mContext.getResources().getColor(
                                                R.color.high_text_color))));
            }
        }

        // Attached on every bind so a recycled row reports the result it now shows, not the one it
        // was inflated for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMessageClick(searchResult);
                }
            }
        });
        // Only the top row hides its divider; both cases are set because rows are reused.
        if (position == 0) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public class ViewHolder {
        CommonListItemView contactHolder;
        View divider;

        public ViewHolder(View itemView) {
            contactHolder = ((CommonListItem) itemView.findViewById(R.id.common_list_item))
                    .getContactInfoHolder();
            divider = itemView.findViewById(R.id.common_item_withavatar_diverline);

        }
    }
}
