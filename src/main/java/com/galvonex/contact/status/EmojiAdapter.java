/*
 * Feeds a grid with one icon cell per StatusEmojiHolder, and reads each holder's status code as a
 * drawable resource id. The adapter keeps the list object it is given, so entries the caller adds
 * to that list before the grid draws will show up.
 */
package com.galvonex.contact.status;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hqy.yzj.R;
import com.galvonex.contact.status.model.StatusEmojiHolder;

import java.util.List;

public class EmojiAdapter extends BaseAdapter {

    private List<StatusEmojiHolder> emojiList;
    private Context context;

    public EmojiAdapter(Context context, List<StatusEmojiHolder> emojiList) {
        this.context = context;
        this.emojiList = emojiList;
    }

    @Override
    public int getCount() {
        return emojiList.size();
    }

    @Override
    public Object getItem(int position) {
        return emojiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are inflated only when the grid offers no recycled view. A recycled view already
        // carries its ViewHolder as its tag, so findViewById runs once per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dialog_status_gv_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StatusEmojiHolder emoji = emojiList.get(position);
        // The image is set only for a non-null entry whose code is zero or more, and that code
        // goes straight to setImageResource as a resource id.
        if (emoji != null && emoji.getStatusCode() >= 0) {
            holder.icon.setImageResource(emoji.getStatusCode());
        }
        return convertView;
    }

    public class ViewHolder {
        public ImageView icon;

        public ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.dialog_status_emoji_item_icon);
        }
    }
}
