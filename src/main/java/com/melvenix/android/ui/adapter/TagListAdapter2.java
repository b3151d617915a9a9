/*
 * Binds rows of a cursor of tag marks, each showing an avatar, title, a friendly update time and
 * one of three media areas. CursorAdapter drives it: newView inflates a row and attaches a
 * TagViewHolder, then bindView converts the current cursor row to a TagMark and fills the holder.
 * getView throws away recycled views that lack the expected id so that foreign rows are never
 * bound. Both action buttons of each row get the TagMark as their tag and share the listener
 * passed in.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.TagMark;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.DateFormats;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.melvenix.android.util.StringUtils2;

public class TagListAdapter2 extends CursorAdapter {
    private LayoutInflater mInflater;

    public TagListAdapter2(Activity context, View.OnClickListener clickListener) {
        // Starts with no cursor and auto-requery off, so the list is empty until a cursor is
        // supplied through CursorAdapter's cursor-changing methods.
        super(context, null, false);
        mInflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
    }

    private View.OnClickListener clickListener;

    /**
     * Both buttons in a row get the same TagMark and the same listener, so the listener must tell
     * them apart by the view passed to it.
     */
    private void attachClickTag(View view, TagMark tag) {
        view.setTag(tag);
        view.setOnClickListener(clickListener);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TagViewHolder holder = (TagViewHolder) view.getTag();
        // newView already attaches a holder; this also covers a view that reaches bindView without
        // one.
        if (holder == null) {
            holder = new TagViewHolder(view);
            view.setTag(holder);
        }

        TagMark tag = TagMark.fromCursor(cursor);
        ImageLoader.loadDefaultImage(context, tag.headUrl, holder.avatar);
        holder.owner.setText(tag.title);

        // If the friendly text is empty, an "unknown" label is shown. If it equals the localized
        // "today" label, it is replaced by the clock time. For example, a mark updated this
        // morning shows its time rather than the word for today, while older marks keep the
        // friendly date.
        String ttag = DateFormats.formatFriendlyDate(DateFormats.formatMillis(tag.updateTime));
        String today = MelvenixApplication.getContext().getString(R.string.todonotice_title_time_today);
        if (TextUtils.isEmpty(ttag)) {
            ttag = MelvenixApplication.getContext().getString(R.string.todonotice_title_unknow);
        } else if (!TextUtils.isEmpty(today) && today.equals(ttag)) {
            ttag = DateFormats.formatTime(DateFormats.formatMillis(tag.updateTime));
        }

        holder.time.setText(ttag);
        if (tag.media != null) {
            // 1: text, 2: image, 3: app
            holder.content.setVisibility(tag.media.type == 1 ? View.VISIBLE : View.GONE);
            holder.image.setVisibility(tag.media.type == 2 ? View.VISIBLE : View.GONE);
            holder.appView.setVisibility(tag.media.type == 3 ? View.VISIBLE : View.GONE);
            switch (tag.media.type) {
                case 2:
                    // Adds a w280 parameter to the image URL, joined with & when a query already
                    // exists. For example, "a.jpg" becomes "a.jpg?w280" and "a.jpg?x=1" becomes
                    // "a.jpg?x=1&w280". A null URL is passed to the loader unchanged.
                    String display = tag.media.imgUrl;
                    if (display != null) {
                        if (display.contains("?")) {
                            display += "&w280";
                        } else {
                            display += "?w280";
                        }
                    }
                    ImageLoader.loadImageWithPlaceholder(context, display, holder.image, R.drawable.common_img_place_pic);
                    break;
                case 3:
                    holder.appTitle.setText(tag.media.header);
                    holder.appDescription.setText(tag.media.text);
                    if (!TextUtils.isEmpty(tag.media.icon)) {
                        if (tag.media.icon.startsWith("drawable://")) {
                            int resId = Integer.parseInt(tag.media.icon.substring("drawable://".length()));
                            ImageLoader.loadResourceImageWithPlaceholder(context, resId, holder.appIcon, resId);
                        } else if (tag.media.icon.startsWith("http")) {
                            ImageLoader.loadImageWithPlaceholder(context, tag.media.icon, holder.appIcon, R.drawable.mark_tip_link);
                        } else {
                            // A value that is neither a drawable reference nor http is handed to
                            // ImageUtils for a file-type icon. Only this branch reformats the
                            // description and sets its visibility. The other branches leave
                            // visibility as the recycled row had it.
                            holder.appIcon.setImageResource(ImageUtils.getFileTipResId(tag.media.icon, false));
                            String description = StringUtils2.formatBytes(tag.media.text);
                            if (TextUtils.isEmpty(description)) {
                                holder.appDescription.setVisibility(View.GONE);
                            } else {
                                holder.appDescription.setVisibility(View.VISIBLE);
                                holder.appDescription.setText(description);
                            }
                        }
                    } else {
                        // An empty icon is still passed to the loader, so the link placeholder is
                        // what normally appears.
                        ImageLoader.loadImageWithPlaceholder(context, tag.media.icon, holder.appIcon, R.drawable.mark_tip_link);
                    }
                    break;
                default:
                    // Handles type 1 and any unknown type. For unknown types the text is set, but
                    // all three media areas stay hidden by the visibility lines above.
                    holder.content.setText(tag.media.text);
                    break;
            }
        } else {
            holder.content.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.appView.setVisibility(View.GONE);
        }

        // The ring icon is reset on every bind, so a recycled row never keeps an earlier mark's
        // ring.
        holder.ring.setVisibility(tag.hasRing() ? View.VISIBLE : View.GONE);

        attachClickTag(holder.noticeButton, tag);
        attachClickTag(holder.deleteButton, tag);
    }

    @Override
    public Object getItem(int position) {
        // Negative positions return null instead of touching the cursor.
        if (position < 0) {
            return null;
        }
        // Moving the shared cursor here changes its position for anything else reading it, and it
        // needs a cursor to have been set.
        mCursor.moveToPosition(position);
        return TagMark.fromCursor(mCursor);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view whose id is not xtchating_item_msg_todo is dropped. Passing null makes
        // CursorAdapter build a fresh row through newView, so bindView never casts a foreign tag
        // to TagViewHolder.
        if (convertView != null && (convertView.getId() != R.id.xtchating_item_msg_todo)) {
            return super.getView(position, null, parent);
        } else {
            return super.getView(position, convertView, parent);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.fag_tag_list_item, null);
        view.setTag(new TagViewHolder(view));
        return view;
    }

    /**
     * Caches every child view of a row so bindView avoids repeated findViewById calls; the app
     * fields belong to the type 3 block.
     */
    protected class TagViewHolder {
        private ImageView avatar, ring, image, appIcon;
        private TextView owner, time, content, appTitle, appDescription;

        private View noticeButton, deleteButton;
        private View appView;

        public TagViewHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.tag_list_item_avatar);
            owner = (TextView) view.findViewById(R.id.tag_list_item_tv_owner);
            time = (TextView) view.findViewById(R.id.tag_list_item_tv_time);
            content = (TextView) view.findViewById(R.id.tag_list_item_tv_content);

            ring = (ImageView) view.findViewById(R.id.tag_list_item_iv_ring);

            image = (ImageView) view.findViewById(R.id.tag_list_item_image);

            // app
            appView = view.findViewById(R.id.tag_list_item_app_view);
            appIcon = (ImageView) view.findViewById(R.id.tag_list_item_app_icon);
            appTitle = (TextView) view.findViewById(R.id.tag_list_item_app_title);
            appDescription = (TextView) view.findViewById(R.id.tag_list_item_app_description);

            // button
            noticeButton = view.findViewById(R.id.tag_notice);
            deleteButton = view.findViewById(R.id.tag_delete);
        }
    }
}
