package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.util.StringUtils2;

import java.util.List;

/**
 * A single-choice tag list; a selectedPosition of -1 means nothing is selected.
 */
public class TagListAdapter extends BaseAdapter {

    private List<String> tags;
    private Activity activity;
    private int selectedPosition = -1;

    public TagListAdapter(Activity activity, List<String> tags) {
        this.activity = activity;
        this.tags = tags;
    }

    private void bindTag(TagViewHolder holder, String tag, int position) {
        // An empty tag or the literal text "null" shows as blank; other tags are shown trimmed.
        if (StringUtils2.isNotEmpty(tag) && !"null".equals(tag)) {
            holder.title.setText(tag.trim());
        } else {
            holder.title.setText("");
        }
        // Both branches set the colour and the check icon, so a recycled row never keeps the
        // checked look.
        if (selectedPosition == position) {
            holder.title.setTextColor(activity.getResources().getColor(R.color.fc5));
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
            holder.title.setTextColor(activity.getResources().getColor(R.color.fc1));
        }

    }


    /**
     * A null list gives null; a position out of range throws.
     */
    public String getTag(int position) {
        return tags != null ? tags.get(position) : null;
    }

    @Override
    public int getCount() {
        return tags != null ? tags.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getTag(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Runs only when getCount is above zero, so the list is non-null here.
        String item = tags.get(position);
        TagViewHolder holder;
        View v = convertView;

        if (v == null) {
            v = LayoutInflater.from(activity).inflate(R.layout.setting_contacttag_list_item, parent, false);
            holder = new TagViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (TagViewHolder) v.getTag();
        }

        bindTag(holder, item, position);

        return v;
    }

    private class TagViewHolder {
        TextView title;
        ImageView checkIcon;

        public TagViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.tv_tag);
            checkIcon = (ImageView) view.findViewById(R.id.iv_chosen);
        }
    }

    /**
     * The first equal tag wins and no match clears the selection. Tags are compared untrimmed, a
     * null tag throws, and a null list changes nothing.
     */
    public void selectTag(String tag) {
        if (tags != null) {
            selectedPosition = -1;
            for (int i = 0; i < getCount(); i++) {
                if (tag.equals(getTag(i))) {
                    selectedPosition = i;
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }
}
