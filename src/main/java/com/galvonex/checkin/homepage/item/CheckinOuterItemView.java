/*
 * Binds a check-in row for records shown with a feature and a feature detail, together with their
 * photos. bindOuterView resets and styles the recycled row, formats both values into one tag line,
 * and wires the share, list and offline handlers. It calls bindPhotos only when photo ids or photo
 * attachments exist. bindPhotos builds StatusAttachment and ImageUrl lists from either source,
 * badges the count when there is more than one, shows the first photo in a grid, and opens a
 * full-screen preview of all photos when the grid is tapped.
 */
package com.galvonex.checkin.homepage.item;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.ui.activity.MultiImageChoosePreviewActivity;
import com.melvenix.android.ui.adapter.AttachmentGridAdapter;
import com.melvenix.android.ui.view2.AdapterGridLayout;
import com.melvenix.android.ui.view2.BadgeView;
import com.galvonex.checkin.data.CheckinSignListData;

import java.util.ArrayList;

public class CheckinOuterItemView extends CheckinBaseItemView {

    /**
     * Starts the multi-image preview screen at the given index with the title and bottom bars
     * hidden, passing the photos as media items under "datas".
     */
    private class PhotoPreviewLauncher {
        public void openPreview(Context context, int index, ArrayList<ru.truba.touchgallery.model.PhotoInfo> photoInfos) {
            Intent intent = new Intent(context,
                    MultiImageChoosePreviewActivity.class);
            intent.putExtra("datas", ru.truba.touchgallery.util.MediaItemConverter.toMediaItems(photoInfos));
            intent.putExtra("position", index);
            intent.putExtra("extra_all_images", false);
            intent.putExtra("max", 9);


            intent.putExtra("bottombarhide", true);
            intent.putExtra("titlebarhide", true);
            context.startActivity(intent);
        }
    }

    private PhotoPreviewLauncher previewLauncher = new PhotoPreviewLauncher();

    /**
     * Record attachments win over the id string; thumbnails are marked as network-loaded only when
     * the photos come from server ids.
     */
    private void bindPhotos(final Context context, ViewHolder viewHolder, CheckinSignListData data) {
        // Reached from bindOuterView only when photos exist, so this hide branch isn't taken
        // there; getPhotoAttachments() is read here only when the id string is empty.
        if (TextUtils.isEmpty(data.getPhotoIds()) && data.getPhotoAttachments().size() <= 0) {
            viewHolder.llPicSign.setVisibility(View.GONE);
        } else {
            viewHolder.llPicSign.setVisibility(View.VISIBLE);

            ArrayList<StatusAttachment> statusAttachments = new ArrayList<>();
            final ArrayList<ImageUrl> imageUrls = new ArrayList<>();
            boolean isUseNetWork = true;
            // Attachment URLs are used directly: the original URL serves as both middle and
            // original, and the thumb URL stays separate.
            if (data.getPhotoAttachments() != null && data.getPhotoAttachments().size() > 0) {
                isUseNetWork = false;
                for (CheckinSignListData.PhotoAttachment photoAttachment : data.getPhotoAttachments()) {
                    StatusAttachment attachment = new StatusAttachment();
                    attachment.setType(StatusAttachment.AttachmentType.IMAGE);
                    attachment.setmBmiddleUrl(photoAttachment.getOriginalUrl());
                    attachment.setOriginalUrl(photoAttachment.getOriginalUrl());
                    attachment.setThumbUrl(photoAttachment.getThumbUrl());
                    statusAttachments.add(attachment);
                    ImageUrl imageUrl = new ImageUrl(attachment.getOriginalUrl());
                    // The ImageUrl's thumb is set to the original URL too, so the preview shows
                    // full-size images rather than thumbnails.
                    imageUrl.setThumbUrl(attachment.getOriginalUrl());
                    imageUrls.add(imageUrl);
                }
            } else {
                String arrayIds = data.getPhotoIds();
                // For example, "x1,y2" gives two photos in that order; ids containing the
                // external-storage path are treated as local paths and copied into all three URLs.
                String[] dataArray = arrayIds.split(",");

                for (String serviceId : dataArray) {
                    StatusAttachment attachment = new StatusAttachment();
                    attachment.setType(StatusAttachment.AttachmentType.IMAGE);
                    attachment.setServiceID(serviceId);
                    if (serviceId.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                        attachment.setmBmiddleUrl(serviceId);
                        attachment.setOriginalUrl(serviceId);
                        attachment.setThumbUrl(serviceId);
                    } else {
                        // Server ids become photourl plus the id for middle and thumb, and the
                        // same URL plus "?big" for the original, e.g. .../downloadfile/x1?big.
                        attachment.setmBmiddleUrl(photourl + serviceId);
                        attachment.setOriginalUrl(photourl + serviceId + "?big");
                        attachment.setThumbUrl(photourl + serviceId);
                    }
                    statusAttachments.add(attachment);
                    ImageUrl imageUrl = new ImageUrl(attachment.getOriginalUrl());
                    imageUrl.setThumbUrl(attachment.getOriginalUrl());
                    imageUrls.add(imageUrl);
                }
            }
            // The badge is made once per photo container and cached in its tag, so rebinding
            // reuses it; two photos show "2", and one photo hides an old badge.
            if (statusAttachments.size() > 1) {
                //显示徽标
                BadgeView badge = (BadgeView) viewHolder.llPicSign.getTag();
                if (badge == null) {
                    badge = new BadgeView(context, viewHolder.llPicSign);
                    viewHolder.llPicSign.setTag(badge);
                }
                badge.setBadgePosition(4);
                badge.setText(String.valueOf(statusAttachments.size()));
                badge.showTipWithMargin(2, R.drawable.bg_signrecord_picnum);
            } else {
                BadgeView badge = (BadgeView) viewHolder.llPicSign.getTag();
                if (badge != null) {
                    badge.hide();
                }
            }
            // Each bind builds a fresh grid wrapper over the same container and stores it in the
            // shared photoLayout field.
            photoLayout = new AdapterGridLayout(viewHolder.llPicSign);
            photoLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            photoLayout.setVerticalSpacing(0);
            photoLayout.setColumnWidth((int) context.getResources().getDimension(R.dimen.sign_pic_homepage_size));

            AttachmentGridAdapter adapter = new AttachmentGridAdapter(context);
            adapter.setSpacing(12);
            adapter.setIconId(R.drawable.sign_tip_photo);

            //首页只展示第一张图片
            ArrayList<StatusAttachment> tempAttachments = new ArrayList<>();
            if (statusAttachments.size() > 0) {
                tempAttachments.add(statusAttachments.get(0));
            }

            adapter.setAttachments(tempAttachments);

            adapter.setUseNetworkThumb(isUseNetWork);
            adapter.setHideAddButton(true);


            photoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (previewLauncher != null) {
                        // The tapped view's tag gives the start index for the preview, which still
                        // spans the full imageUrls list.
                        int position = (Integer) v.getTag();
                        ArrayList<ru.truba.touchgallery.model.PhotoInfo> photoInfos = toPreviewImages(imageUrls);
                        previewLauncher.openPreview(context, position, photoInfos);
                    }
                }
            });

            photoLayout.setAdapter(adapter);
        }
    }

    /**
     * Reset comes before styling so a recycled row starts with the photo area, spinner and offline
     * icon hidden; with null data only the style and section visibility are applied.
     */
    public View bindOuterView(Context context, View view, ViewGroup viewGroup, int position, CheckinSignListData data) {
        view = getItemView(context, view, viewGroup);
        ViewHolder viewHolder = getViewHolder(view);

        resetViews(viewHolder);
        bindItemStyle(position, viewHolder);

        view.findViewById(R.id.ll_item_empty).setVisibility(View.GONE);
        view.findViewById(R.id.ll_item).setVisibility(View.VISIBLE);

        if (data != null) {
            viewHolder.tvLine1.setText(data.getTime());
            //拼接Tag标签
            String tagText = String.format(context.getString(R.string.checkin_homepage_outer_item_tag),
                    data.getFeature(), data.getFeatureDetail());
            // The format string takes two arguments, the feature first and then the feature
            // detail, and the result replaces the second text line.
            viewHolder.tvLine2.setText(tagText);

            bindShareButton(viewHolder, position);
            bindListClick(position, viewHolder);
            //设置离线标示
            bindOfflineState(position, data, viewHolder);
            //设置图片
            if (!TextUtils.isEmpty(data.getPhotoIds()) || (data.getPhotoAttachments() != null && data.getPhotoAttachments().size() > 0)) {
                bindPhotos(context, viewHolder, data);
            }
        }
        return view;
    }
}
