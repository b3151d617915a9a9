package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of BottomIconListDialog. Each pair is (title string resource, icon drawable resource); an
 * icon of 0 shows the title alone.
 */
public class IconGridAdapter extends BaseAdapter {

    private final Context context;
    private List<Pair<Integer, Integer>> icons = new ArrayList<Pair<Integer, Integer>>();

    public IconGridAdapter(Context context) {
        this.context = context;
    }

    /** Keeps the list passed, so the dialog's click positions match the rows. */
    public void setIcons(List<Pair<Integer, Integer>> icons) {
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return icons == null ? 0 : icons.size();
    }

    @Override
    public Pair<Integer, Integer> getItem(int position) {
        return icons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_icon_item, parent, false);
        }
        ImageView iconView = (ImageView) convertView.findViewById(R.id.bottom_icon_image);
        TextView textView = (TextView) convertView.findViewById(R.id.bottom_icon_text);
        Pair<Integer, Integer> pair = getItem(position);
        textView.setText(pair.first);
        if (pair.second != null && pair.second != 0) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(pair.second);
        } else {
            iconView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
