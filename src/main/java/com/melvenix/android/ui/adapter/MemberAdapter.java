package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.NetworkUser;
import com.melvenix.android.image.ImageLoader;

import java.util.List;

/**
 * The avatars of a team's members, one square image each, for the horizontal member strip.
 */
public class MemberAdapter extends BaseAdapter {
    private final Context context;
    private final List<NetworkUser> users;

    public MemberAdapter(Context context, List<NetworkUser> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public NetworkUser getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView avatar = (ImageView) convertView;
        if (avatar == null) {
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36,
                    context.getResources().getDisplayMetrics());
            int padding = size / 9;
            avatar = new ImageView(context);
            avatar.setLayoutParams(new AbsListView.LayoutParams(size + 2 * padding, size + 2 * padding));
            avatar.setPadding(padding, padding, padding, padding);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        ImageLoader.loadImageDefaultSize(context, getItem(position).photoUrl, avatar, R.drawable.common_img_people);
        return avatar;
    }
}
