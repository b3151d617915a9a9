/*
 * Binds a chat file or folder to a shared list-item layout. bindData reads the KdFile from a
 * MultiSelectFileItem, sets the avatar, size, upload date, owner, right menu icon, left check mark
 * and a read/unread header, and then wires clicks. Clicks on the row, the owner label or the right
 * icon all go to onItemClick with the last bound position, so the listener tells them apart by the
 * view. The header depends on the previous list entry, so the rows rely on list order.
 */
package com.melvenix.android.ui.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.ui.filemodel.MultiSelectFileItem;
import com.melvenix.android.util.GalleryImageHelper;
import com.dornemex.eas.eclite.media.ImageSizes;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.CommonListItemView;

import java.util.List;

public class ChatFileHolder extends BaseHolder implements View.OnClickListener {
    private TextView statusText;
    private CommonListItem listItem;
    private CommonListItemView contactInfoHolder;

    /**
     * Position from the last bind, recorded even when the entry is not a file item.
     */
    private int mPos;
    private OnFileItemClickListener listener;
    private Activity mActivity;

    public ChatFileHolder(Activity activity, ViewGroup parent, OnFileItemClickListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.fag_chatfile_item, parent, false));
        this.listener = listener;
        this.mActivity = activity;
    }

    private void bindClicks() {
        listItem.setOnClickListener(this);
        contactInfoHolder.setFileOwnerClickListener(this);
        contactInfoHolder.setRightIconClickListener(this);
    }

    /**
     * Exact, case-sensitive match: "png" counts, but "PNG" or ".png" does not, and null or empty
     * is false.
     */
    private boolean isImageExt(String ext) {
        return !TextUtils.isEmpty(ext) && (ext.equals("png") || ext.equals("gif") || ext.equals("jpg") || ext.equals("jpeg") || ext.equals("bmp"));
    }

    @Override
    public void bindViews(View view) {
        statusText = (TextView) view.findViewById(R.id.status_tv);
        listItem = (CommonListItem) view.findViewById(R.id.common_list_item);
        contactInfoHolder = listItem.getContactInfoHolder();
    }

    @Override
    public void bindData(List<BaseItem> list, int pos) {
        mPos = pos;
        BaseItem item = list.get(pos);
        if (item instanceof MultiSelectFileItem) {
            KdFile entry = ((MultiSelectFileItem) item).getFile();
            // Folders always get the group-files icon. Image files get a server thumbnail with the
            // image tip as placeholder, and other files get an icon chosen by extension and
            // encryption flag.
            if (entry.isFolder()) {
                contactInfoHolder.setAvatarResource(R.drawable.goup_tip_groupfiles);
            } else {
                if (isImageExt(entry.getFileExt())) {
                    ru.truba.touchgallery.model.PhotoInfo photoInfo = GalleryImageHelper.toGalleryItem(entry, false);
                    String thumbUrl = BitmapUtils.getImageUrl(photoInfo.fromServer,
                            photoInfo.isGifType, entry.getGroupId(), photoInfo.idOnServer,
                            ImageSizes.THUMB_SIZE.x, ImageSizes.THUMB_SIZE.y);
                    contactInfoHolder.loadAvatar(thumbUrl, R.drawable.file_tip_img_big);
                } else {
                    contactInfoHolder.setAvatarResource(ImageUtils.getFileTipResIdWithFlag(entry.getFileExt(), false, entry.isEncrypted()));
                }
            }

            contactInfoHolder.setFileSizeVisibility(View.VISIBLE);
            if (entry.isFolder()) {
                // For folders the length field is shown as a count of files, cast to int, between
                // two localized words.
                contactInfoHolder.setFileSizeText(CursorUtils.getStringById(R.string.all_word) + (int) entry.getFileLength() + CursorUtils.getStringById(R.string.files));
            } else {
                contactInfoHolder.setFileSizeText(StringUtils2.formatBytes(String.valueOf(entry.getFileLength())));
            }
            // A non-numeric upload date throws on the first parse, so none of the three date calls
            // run and the exception is dropped.
            try {
                contactInfoHolder.setSecondLineTextSafe(DateUtils.formatDateSlash(Long.parseLong(entry.getUploadDate())));
                contactInfoHolder.setCreateTimeVisibility(View.VISIBLE);
                contactInfoHolder.setCreateTimeText(DateUtils.formatTimeHm(Long.parseLong(entry.getUploadDate())));
            } catch (NumberFormatException e) {
            }
            contactInfoHolder.setFirstLineTextSafe(entry.getFileName());
            contactInfoHolder.setFileOwnerColor(mActivity.getResources().getColorStateList(R.color.selector_flie_text_fc52fc2));

            // Hidden on every bind so a recycled row does not keep a header from its earlier item;
            // only the enabled branch below shows it again.
            statusText.setVisibility(View.GONE);
            // Stays null for the first row or when the row above is not a file item, and the
            // header logic treats that as the start of a group.
            KdFile previousEntry = null;
            if (pos > 0) {
                BaseItem preItem = list.get(pos - 1);
                if (preItem instanceof MultiSelectFileItem) {
                    previousEntry = ((MultiSelectFileItem) preItem).getFile();
                }
            }


            contactInfoHolder.setRightIconResource(R.drawable.bg_list_btn_more);
            // In multi-select mode the right icon is hidden only for a folder the current user
            // does not own and whose item is not marked admin; every other entry shows it. Outside
            // multi-select it is hidden.
            if (((MultiSelectFileItem) item).isMultiSelect()) {
                if (entry.isFolder() && !(entry.getOwnerId().equals(CurrentUser.get().getUserId())) && !((MultiSelectFileItem) item).isAdmin()) {
                    if (entry.getOwnerId().equals(CurrentUser.get().getUserId()) || ((MultiSelectFileItem) item).isAdmin()) {
                        contactInfoHolder.setRightIconVisibility(View.VISIBLE);
                    } else {
                        contactInfoHolder.setRightIconVisibility(View.GONE);
                    }
                } else {
                    contactInfoHolder.setRightIconVisibility(View.VISIBLE);
                }
            } else {
                contactInfoHolder.setRightIconVisibility(View.GONE);
            }
            // Checkable rows swap the right icon for a left check mark. Folders get a dimmed mark,
            // and files get the icon their item picks for its selection state.
            if (((MultiSelectFileItem) item).isCheckable()) {
                if (contactInfoHolder.getRightIconVisibility() == View.VISIBLE) {
                    contactInfoHolder.setRightIconVisibility(View.GONE);
                }
                contactInfoHolder.setLeftCheckVisibility(View.VISIBLE);
                if (entry.isFolder()) {
                    contactInfoHolder.setLeftCheckImageRes(R.drawable.common_dimmed);
                } else {
                    contactInfoHolder.setLeftCheckImageRes(((MultiSelectFileItem) item).getSelectIcon(mActivity));
                }
            } else {
                contactInfoHolder.setLeftCheckVisibility(View.GONE);
            }

            // The owner label shows only when dividers are on and the owner name is not blank.
            if (((MultiSelectFileItem) item).isShowDivider()) {
                if (!StringUtils2.isNullOrBlank(entry.getOwnerName())) {
                    contactInfoHolder.setFileOwnerText(entry.getOwnerName());
                    contactInfoHolder.setFileOwnerVisibility(View.VISIBLE);
                } else {
                    contactInfoHolder.setFileOwnerText("");
                    contactInfoHolder.setFileOwnerVisibility(View.GONE);
                }
            } else {
                contactInfoHolder.setFileOwnerVisibility(View.GONE);
            }

            if (((MultiSelectFileItem) item).isEnabled()) {
                String status;
                if (entry.isRead()) {
                    status = CursorUtils.getStringById(R.string.act_fileshare_person_tv_readed_text);
                } else {
                    status = CursorUtils.getStringById(R.string.act_fileshare_person_tv_unread_text);
                }
                // Show the read/unread header only where the state differs from the previous entry
                if (previousEntry == null) {
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(status);
                } else {
                    // For entries read, read, unread, headers show at positions 0 and 2.
                    if (previousEntry.isRead() != entry.isRead()) {
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText(status);
                    }
                }
            }


            // Listeners are set again on every bind, and all of them point at this holder.
            bindClicks();
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(v, mPos);
        }
    }
}
