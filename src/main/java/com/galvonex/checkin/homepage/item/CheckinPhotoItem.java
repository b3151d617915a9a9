/*
 * Binds one photo check-in record into a list row: time on the first line, an inner or outer label
 * with the location feature on the second, and one thumbnail of the record's photos. bindView
 * fills the shared row parts through the base class and calls showPhotos only when the record has
 * photo ids or local attachments. showPhotos builds the attachment list, adds a count badge when
 * there are several photos, and shows the first one; a tap opens a full-screen preview of all of
 * them through PreviewLauncher.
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
import java.util.List;

public class CheckinPhotoItem extends CheckinBaseItemView{

    /**
     * Opens the multi-image preview screen starting at a given image, with both bars hidden and
     * read-only options.
     */
    private class PreviewLauncher {
        /**
         * 图片预览打开方式
         */
        public void launchPreview(final Context context, int currentItem, ArrayList<ru.truba.touchgallery.model.PhotoInfo> infos) {
            // The preview receives every converted image plus the start position; extra_all_images
            // is false and max is 9.
            Intent i = new Intent(context, MultiImageChoosePreviewActivity.class);
            i.putExtra("datas", ru.truba.touchgallery.util.MediaItemConverter.toMediaItems(infos));
            i.putExtra("position", currentItem);
            i.putExtra("extra_all_images", false);
            i.putExtra("max", 9);
            i.putExtra("bottombarhide", true);
            i.putExtra("titlebarhide", true);
            context.startActivity(i);
        }
    }

    private PreviewLauncher previewLauncher;

    public CheckinPhotoItem() {
        this.previewLauncher = new PreviewLauncher();
    }

    /**
     * The row may be recycled, so it is reset before binding; the empty placeholder is hidden and
     * the content layout shown on every bind.
     */
    public View bindView(final Context context, View convertView, final ViewGroup parent, final int position, CheckinSignListData listData) {
        convertView = getItemView(context, convertView, parent);

        ViewHolder viewHolder = getViewHolder(convertView);
        resetViews(viewHolder);
        bindItemStyle(position, viewHolder);
        convertView.findViewById(R.id.ll_item_empty).setVisibility(View.GONE);
        convertView.findViewById(R.id.ll_item).setVisibility(View.VISIBLE);

        if (listData != null) {
            // 具体内容
            viewHolder.tvLine1.setText(listData.getTime());

            String inOrOut = "";
            // Type 5 gets the inner label; every other type gets the outer label.
            if (listData.getType() == 5) {
                inOrOut = context.getString(R.string.checkin_type_inner);
            } else {
                inOrOut = context.getString(R.string.checkin_type_outer);
            }
            String local = "";
            if (!TextUtils.isEmpty(listData.getFeature())) {
                local = listData.getFeature();
            }
            // The format takes the label first and the feature second; an empty feature leaves
            // just the label in the text.
            local = String.format(context.getString(R.string.checkin_homepage_photo_item_tag), inOrOut, local);

            viewHolder.tvLine2.setText(local);
            bindShareButton(viewHolder, position);
            bindListClick(position, viewHolder);
            bindOfflineState(position, listData, viewHolder);

            // Photos are bound only when the record has ids or at least one local attachment;
            // otherwise showPhotos is not called.
            if (!TextUtils.isEmpty(listData.getPhotoIds())
                || (listData.getPhotoAttachments() != null && listData.getPhotoAttachments().size() > 0)) {
                showPhotos(context, viewHolder, listData);
            }
        }

        return convertView;
    }

    /**
     * Local attachments win over photo ids; whichever source is used, the grid shows only the
     * first photo while the preview gets the full list.
     */
    private void showPhotos(final Context context, ViewHolder viewHolder, CheckinSignListData listData) {
        ArrayList<StatusAttachment> attachments = new ArrayList<StatusAttachment>();
        final ArrayList<ImageUrl> imageUrls = new ArrayList<ImageUrl>();
        
        boolean isUseNetworkThumb = true;
        
        // Hides the photo area and stops when both sources are empty.
        if (TextUtils.isEmpty(listData.getPhotoIds())
        		&& listData.getPhotoAttachments().size() <= 0) {
        	viewHolder.llPicSign.setVisibility(View.GONE);
        	return;
        }
        
        viewHolder.llPicSign.setVisibility(View.VISIBLE);
        
        // Local files are shown without network thumbnails.
        if(listData.getPhotoAttachments() != null
        		&& listData.getPhotoAttachments().size() > 0) {
        	isUseNetworkThumb = false;
        	
        	// 本地图片
        	for(CheckinSignListData.PhotoAttachment photoAttachment : listData.getPhotoAttachments()) {
        		
        		 StatusAttachment statusAttachment = new StatusAttachment();
                 statusAttachment.setType(StatusAttachment.AttachmentType.IMAGE);
                 statusAttachment.setmBmiddleUrl(photoAttachment.getOriginalUrl());
                 statusAttachment.setOriginalUrl(photoAttachment.getOriginalUrl());
                 statusAttachment.setThumbUrl(photoAttachment.getThumbUrl());
                 attachments.add(statusAttachment);

                 ImageUrl imageUrl = new ImageUrl(statusAttachment.getOriginalUrl());
                 // The preview thumb is set to the original URL, here and in the id branch.
                 imageUrl.setThumbUrl(statusAttachment.getOriginalUrl());
                 imageUrls.add(imageUrl);
        	}
        	
        } else {
        	// 远程地址
        	String photoIds = listData.getPhotoIds();
            // Ids are comma-separated, for example "a1,b2" gives two attachments in that order.
            String[] ids = photoIds.split(",");

            isUseNetworkThumb = true;
            
            String localPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            
            for (String photoId : ids) {
            	StatusAttachment statusAttachment = new StatusAttachment();
            	statusAttachment.setType(StatusAttachment.AttachmentType.IMAGE);
            	statusAttachment.setServiceID(photoId);
            	// 需要判断是时候本地图片
            	if(photoId.contains(localPath)) {
            		statusAttachment.setmBmiddleUrl(photoId);
            		statusAttachment.setOriginalUrl(photoId);
            		statusAttachment.setThumbUrl(photoId);
            	} else {
            		// Remote ids are prefixed with photourl; the original size adds "?big".
            		statusAttachment.setmBmiddleUrl(photourl + photoId);
            		statusAttachment.setOriginalUrl(photourl + photoId + "?big");
            		statusAttachment.setThumbUrl(photourl + photoId);
            	}
            	attachments.add(statusAttachment);

            	ImageUrl imageUrl = new ImageUrl(statusAttachment.getOriginalUrl());
            	imageUrl.setThumbUrl(statusAttachment.getOriginalUrl());
            	imageUrls.add(imageUrl);
            }
        }
        
        // With more than one photo a badge shows the count, for example 3; with one photo any
        // existing badge is hidden.
        if (attachments.size() > 1) {
        	// The badge is cached in the photo area's tag so a recycled row reuses it instead of
        	// adding another.
        	BadgeView badgeView = (BadgeView) viewHolder.llPicSign.getTag();
        	if (badgeView == null) {
        		badgeView = new BadgeView(context, viewHolder.llPicSign);
        		viewHolder.llPicSign.setTag(badgeView);
        	}
        	badgeView.setBadgePosition(4);
        	badgeView.setText(String.valueOf(attachments.size()));
        	badgeView.showTipWithMargin(2, R.drawable.bg_signrecord_picnum);
        } else {
        	BadgeView badgeView = (BadgeView) viewHolder.llPicSign.getTag();
        	if (badgeView != null) {
        		badgeView.hide();
        	}
        }


        // A new grid layout is built on every bind and handed the single-item adapter.
        photoLayout = new AdapterGridLayout(viewHolder.llPicSign);
        photoLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        photoLayout.setVerticalSpacing(0);
        photoLayout.setColumnWidth((int) context.getResources().getDimension(R.dimen.sign_pic_homepage_size));
        AttachmentGridAdapter adapter = new AttachmentGridAdapter(context);
        adapter.setSpacing(12);
        adapter.setIconId(R.drawable.sign_tip_photo);
        
        // Only the first attachment goes into the grid, so one thumbnail represents the whole
        // record.
        ArrayList<StatusAttachment> list = new ArrayList<StatusAttachment>();
        if(attachments.size()>0) {
        	list.add(attachments.get(0));
        }
        
        adapter.setAttachments(list);
        adapter.setUseNetworkThumb(isUseNetworkThumb);
        adapter.setHideAddButton(true);

        photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (previewLauncher != null) {
                    // The start index comes from the clicked view's tag, which must hold an
                    // Integer or the cast fails.
                    int currentItem = (int) view.getTag();
                    ArrayList<ru.truba.touchgallery.model.PhotoInfo> infos = toPreviewImages(imageUrls);
                    previewLauncher.launchPreview(context, currentItem, infos);
                }
            }
        });
        photoLayout.setAdapter(adapter);
    }
}
