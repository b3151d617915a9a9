/*
 * Lists external-contact tags in a ListView, each row showing the tag text on the left and the
 * number of its external users on the right. Rows are recycled through an ExtTagViewHolder stored
 * in the view's tag, and each bind resets every visibility it changes.
 */
package com.galvonex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.galvonex.domain.ExtTag;

import java.util.List;

public class ExtTagAdapter extends BaseAdapter{

    private List<ExtTag> tags;
    private Context context;

    public ExtTagAdapter(Context context,List<ExtTag> tags){
        this.context = context;
        this.tags = tags;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExtTagViewHolder holder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.extfriend_tags_item_view,parent,false);
            holder = new ExtTagViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ExtTagViewHolder) convertView.getTag();
        }
        holder.leftText.setText(tags.get(position).getTag());
        // The left icon and center text are not used by this list and are hidden on every bind.
        holder.leftIcon.setVisibility( View.GONE);
        holder.centerText.setVisibility(View.GONE);
        // Concatenating with "" turns the size into text, e.g. a tag with 4 users shows "4";
        // passing the int directly to setText would be read as a string resource id.
        holder.rightText.setText(""+tags.get(position).getExtUsers().size());
        // The last row hides its divider so the list doesn't end with a line; other rows show it
        // again because views are recycled.
        if(tags!=null && position == tags.size() - 1){
            holder.dividerLine.setVisibility(View.GONE);
        }else{
            holder.dividerLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


    class ExtTagViewHolder{

        ImageView leftIcon;
        ImageView rightArrow;
        TextView leftText;
        TextView centerText;
        TextView rightText;
        View dividerLine;

        public ExtTagViewHolder(View view){
            leftIcon = view.findViewById(R.id.left_icon);
            rightArrow = view.findViewById(R.id.right_arrow);
            leftText = view.findViewById(R.id.left_text);
            centerText = view.findViewById(R.id.center_text);
            rightText = view.findViewById(R.id.right_text);
            dividerLine = view.findViewById(R.id.tags_divide_line);
        }
    }
}
