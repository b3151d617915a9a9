/*
 * Shared base for the check-in home list rows. getItemView inflates the common record layout once
 * and caches a ViewHolder in the view's tag, so recycled rows skip the findViewById lookups.
 * Subclasses take that view and holder and call resetViews and bindItemStyle to clear what a
 * previous binding left behind. The bind* helpers then attach click handlers that pass the row
 * position to the three listeners given through the setters. The listeners and photoLayout are
 * per-instance state shared by every row this object binds, and the listeners must be set before
 * any row is tapped.
 */
package com.galvonex.checkin.homepage.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.ui.view2.AdapterGridLayout;
import com.melvenix.android.ui.view2.BadgeView;
import com.melvenix.android.util.TrackUtils;
import com.galvonex.checkin.data.CheckinSignListData;
import com.galvonex.logsdk.LogSdk2;
import com.galvonex.utils.Logger;

import java.util.ArrayList;

public abstract class CheckinBaseItemView {
    /**
     * Download base for server-stored photos: subclasses append a photo id to it, and append
     * "?big" as well for the original-size URL.
     */
    public String photourl = ServerConfig.host
            + "/docrest/file/downloadfile/";
    /**
     * Grid wrapper built over the photo container by the latest subclass bindPhotos call; each
     * binding overwrites it, so it only refers to the last row bound.
     */
    public AdapterGridLayout photoLayout = null;
    private OnItemClickListener itemClickListener = null;
    private OnShareClickListener shareClickListener = null;
    private OnOfflineClickListener offlineClickListener = null;
    /**
     * When true, the handlers from bindListClick ignore taps on the row body; share and offline
     * taps are not affected.
     */
    private boolean listClickDisabled = false;

    /**
     * Caches the child views of checkin_record_item; empty, normal, intelligent and outer rows all
     * inflate that one layout, so the same holder fits each of them.
     */
    public static class ViewHolder {
        public TextView textLine1;
        public TextView tvLine1;
        public TextView tvLine2;
        public TextView imIcon;
        public TextView imIconNotNew;
        public RelativeLayout rlItem;
        public RelativeLayout rlItemShare;
        public ImageView ivShareIcon;
        public ImageView imOfflineIcon;
        public ProgressBar pbLoading;
        public LinearLayout llPicSign;
    }

    /**
     * Follows the adapter convertView pattern. A null view means no recycled row, so the layout is
     * inflated with attachToRoot false, leaving the list to attach it, and a new holder goes into
     * the tag. A non-null view is returned unchanged and keeps its holder.
     */
    public View getItemView(Context context, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.checkin_record_item, viewGroup, false);
            ViewHolder holder = createViewHolder(view);
            view.setTag(holder);
        }
        return view;
    }

    /**
     * Only valid for views produced by getItemView, whose tag holds a ViewHolder; any other tag
     * type makes the cast throw ClassCastException.
     */
    public ViewHolder getViewHolder(View view) {
        return (ViewHolder) view.getTag();
    }

    /**
     * Looks up each child by id once per inflated view; an id the layout lacks leaves that field
     * null.
     */
    public ViewHolder createViewHolder(View view) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.textLine1 = (TextView) view.findViewById(R.id.text_line_1);
        viewHolder.tvLine1 = (TextView) view.findViewById(R.id.tv_line_1);
        viewHolder.tvLine2 = (TextView) view.findViewById(R.id.tv_line_2);
        viewHolder.imIcon = (TextView) view.findViewById(R.id.im_icon);
        viewHolder.imIconNotNew = (TextView) view.findViewById(R.id.im_icon_not_new);
        viewHolder.rlItem = (RelativeLayout) view.findViewById(R.id.rl_item);
        viewHolder.rlItemShare = (RelativeLayout) view.findViewById(R.id.rl_item_share);
        viewHolder.ivShareIcon = (ImageView) view.findViewById(R.id.iv_share_icon);

        viewHolder.llPicSign = (LinearLayout) view.findViewById(R.id.ll_pic_sign);

        viewHolder.imOfflineIcon = (ImageView) view.findViewById(R.id.im_offline_icon);
        viewHolder.pbLoading = (ProgressBar) view.findViewById(R.id.progress_bar);

        return viewHolder;
    }

    /**
     * Sets a new listener on every bind, replacing the one from the row's previous position, so
     * the captured position matches the data now shown. A tap records a tracking event and logs
     * before it reaches itemClickListener.
     */
    public void bindListClick(final int position, ViewHolder viewHolder) {
        viewHolder.rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!listClickDisabled) {
                    TrackUtils.reportSigninRecordClick();
                    Logger.fine("checkin", "首页点击 列表：" + position);
                    CheckinBaseItemView.this.itemClickListener.onClick(v, position);
                }
            }
        });
    }

    /**
     * Picks one of three states from the two flags. Offline and uploading shows only the spinner;
     * offline and not uploading shows only the offline icon; anything else hides both. The icon's
     * handler is set in every case, but a GONE icon gets no taps.
     */
    public void bindOfflineState(final int position, CheckinSignListData data, ViewHolder viewHolder) {
        LogSdk2.i("CheckinBaseItemView", position + " isSignOffline: " + data.isSignOffline() + " isUploading: " + data.isUploading());
        if (data.isSignOffline() && data.isUploading()) {
            viewHolder.imOfflineIcon.setVisibility(View.GONE);
            viewHolder.pbLoading.setVisibility(View.VISIBLE);
        } else if (data.isSignOffline() && !data.isUploading()) {
            viewHolder.imOfflineIcon.setVisibility(View.VISIBLE);
            viewHolder.pbLoading.setVisibility(View.GONE);
        } else {
            viewHolder.imOfflineIcon.setVisibility(View.GONE);
            viewHolder.pbLoading.setVisibility(View.GONE);
        }
        viewHolder.imOfflineIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackUtils.reportSigninRecordClick();
                Logger.info("checkin", "首页点击 离线标志");
                CheckinBaseItemView.this.offlineClickListener.onOfflineClick(v, position);
            }
        });
    }

    /**
     * A share tap is tracked, passed to shareClickListener with the row's position, and then
     * logged. Position 0 gets the first-item background and icon, matching the top-row highlight
     * from bindItemStyle.
     */
    public void bindShareButton(ViewHolder viewHolder, final int position) {
        viewHolder.rlItemShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackUtils.reportSigninRecordShare();
                CheckinBaseItemView.this.shareClickListener.onShareClick(v, position);
                Logger.fine("checkin", "首页点击 分享");
            }
        });

        if (position != 0) {
            viewHolder.rlItemShare.setBackgroundResource(R.drawable.bg_signrecord_sharelayout);
            viewHolder.ivShareIcon.setImageResource(R.drawable.checkin_record_share);
        } else {
            viewHolder.rlItemShare.setBackgroundResource(R.drawable.bg_signrecord_sharelayout_firstitem);
            viewHolder.ivShareIcon.setImageResource(R.drawable.checkin_record_share_first);
        }
    }

    /**
     * Position 0 shows imIcon, colour fc6 and the first-item background; every other position uses
     * imIconNotNew, colour fc2 and the outer background. Both branches set all five properties, so
     * a recycled row never keeps the other style.
     */
    public void bindItemStyle(int position, ViewHolder viewHolder) {
        if (position != 0) {
            viewHolder.imIcon.setVisibility(View.GONE);
            viewHolder.imIconNotNew.setVisibility(View.VISIBLE);
            viewHolder.tvLine1.setTextColor(MelvenixApplication.getContext().getResources().getColor(R.color.fc2));
            viewHolder.tvLine2.setTextColor(MelvenixApplication.getContext().getResources().getColor(R.color.fc2));
            viewHolder.rlItem.setBackgroundResource(R.drawable.bg_signrecord_outerlayout);
        } else {
            //第一条
            viewHolder.imIcon.setVisibility(View.VISIBLE);
            viewHolder.imIconNotNew.setVisibility(View.GONE);
            viewHolder.tvLine1.setTextColor(MelvenixApplication.getContext().getResources().getColor(R.color.fc6));
            viewHolder.tvLine2.setTextColor(MelvenixApplication.getContext().getResources().getColor(R.color.fc6));
            viewHolder.rlItem.setBackgroundResource(R.drawable.bg_signrecord_firstitemlayout);
        }
    }

    /**
     * Clears state that only some row types set, so a recycled view doesn't show another row's
     * offline icon, spinner, photos or photo-count badge. The badge sits in llPicSign's tag, where
     * bindPhotos stores it.
     */
    public void resetViews(ViewHolder viewHolder) {
        viewHolder.imOfflineIcon.setVisibility(View.GONE);
        viewHolder.llPicSign.setVisibility(View.GONE);
        viewHolder.pbLoading.setVisibility(View.GONE);
        BadgeView badge = (BadgeView) viewHolder.llPicSign.getTag();
        if (badge != null) {
            badge.hide();
        }
    }

    /**
     * Each setter replaces the one listener used by all rows bound through this instance.
     */
    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setShareClickListener(OnShareClickListener listener) {
        shareClickListener = listener;
    }

    public void setOfflineClickListener(OnOfflineClickListener listener) {
        offlineClickListener = listener;
    }

    /**
     * Receives the adapter position captured when the row was last bound.
     */
    public interface OnItemClickListener {
        public void onClick(View v, int position);
    }

    public interface OnShareClickListener {
        public void onShareClick(View v, int position);
    }

    public interface OnOfflineClickListener {
        public void onOfflineClick(View v, int position);
    }


    /**
     * Makes one preview entry per ImageUrl, in the same order, so a photo index is also a preview
     * index. Each entry uses the thumb URL and copies the content type. An empty input gives an
     * empty list.
     */
    public ArrayList<ru.truba.touchgallery.model.PhotoInfo> toPreviewImages(ArrayList<ImageUrl> imageUrls) {
        ArrayList<ru.truba.touchgallery.model.PhotoInfo> photoInfos = new ArrayList<>();
        for (int i = 0; i < imageUrls.size(); i++) {
            ru.truba.touchgallery.model.PhotoInfo info = new ru.truba.touchgallery.model.PhotoInfo();
            ImageUrl imageUrl = imageUrls.get(i);
            info.mUrl = imageUrl.getThumbUrl();
            info.mContentType = imageUrls.get(i).mContentType;
            photoInfos.add(info);
        }
        return photoInfos;
    }

}
