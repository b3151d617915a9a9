/*
 * Fills a popup menu where each row is either a normal menu item or a header row for the signed-in
 * user. getView reuses rows through a PopupViewHolder stored in the row tag. A row counts as the
 * header when its MenuItem is null or its title text is exactly "header"; that row shows the
 * session user's screen name and profile image. A red marker is shown on any non-null item whose
 * hasRedCircle flag is set.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.domain.User;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.baseview.impl.MenuItem;

import java.util.ArrayList;

public class PopupMenuAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<MenuItem> mActionItems;

    public PopupMenuAdapter(Context context, ArrayList<MenuItem> actionItems) {
        mContext = context;
        mActionItems = actionItems;
        // The inflater is fetched once here and reused for every row.
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mActionItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mActionItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PopupViewHolder popupViewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.status_pop_item, null);
            popupViewHolder = new PopupViewHolder();
            popupViewHolder.userName = (TextView) convertView.findViewById(R.id.popup_username);
            popupViewHolder.portrait = (ImageView) convertView.findViewById(R.id.popup_portrait);
            popupViewHolder.redCircle = convertView.findViewById(R.id.red_circle);
            convertView.setTag(popupViewHolder);
        } else {
            popupViewHolder = (PopupViewHolder) convertView.getTag();
        }

        MenuItem item = mActionItems.get(position);
        // A non-null item must have a non-null title, because toString is called on it before the
        // header check.
        if (item != null && !item.mTitle.toString().equals("header")) {
            popupViewHolder.userName.setText(item.mTitle);
            // Title rows are left-aligned next to their icon; when there is no drawable the icon
            // is hidden and the title is centred across the row instead.
            popupViewHolder.userName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            if (item.mDrawable == null) {
                popupViewHolder.portrait.setVisibility(View.GONE);
                popupViewHolder.userName.setGravity(Gravity.CENTER);
            } else {
                popupViewHolder.portrait.setVisibility(View.VISIBLE);
                popupViewHolder.portrait.setImageDrawable(item.mDrawable);
            }
        } else {
            // The header row reads the user from SessionConfig, so a session user must exist when
            // the menu is shown.
            User user = SessionConfig.getUser();
            // The URL is first passed through BitmapUtils.toOriginalUrl, then the literal
            // "_roundcorner" suffix is appended before loading with the people placeholder.
            String portralUrl = BitmapUtils.toOriginalUrl(user.profileImageUrl) + "_roundcorner";
            popupViewHolder.userName.setText(user.screenName);
            ImageLoader.loadImageWithPlaceholder(mContext, portralUrl, popupViewHolder.portrait, R.drawable.common_img_people);
        }

        // The marker is reset on every bind, so a recycled row never keeps a marker from an
        // earlier item; header rows built from a null item always hide it.
        if (item != null && item.hasRedCircle) {
            popupViewHolder.redCircle.setVisibility(View.VISIBLE);
        } else {
            popupViewHolder.redCircle.setVisibility(View.GONE);
        }
        return convertView;
    }

    public static class PopupViewHolder {
        public TextView userName;
        public ImageView portrait;
        public View redCircle;
    }
}
