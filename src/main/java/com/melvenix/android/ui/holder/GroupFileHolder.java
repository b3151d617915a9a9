/*
 * Binds a group file or folder from a CheckableFileItem to the shared file list-item layout,
 * setting the avatar, check mark, size, upload date and owner. Row and owner-label clicks go to
 * the listener's onItemClick with the last bound position. Entries of other types only update that
 * position.
 */
package com.melvenix.android.ui.holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.ui.filemodel.CheckableFileItem;
import com.melvenix.android.util.GalleryImageHelper;
import com.dornemex.eas.eclite.media.ImageSizes;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.CommonListItemView;

import java.util.List;

public class GroupFileHolder extends BaseHolder implements View.OnClickListener {

    private TextView statusText;
    private CommonListItem listItem;
    private CommonListItemView contactInfoHolder;

    private int mPos;
    private OnFileItemClickListener listener;
    private Activity mActivity;

    public GroupFileHolder(Activity activity, ViewGroup parent, OnFileItemClickListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.fag_chatfile_item, parent, false));
        this.listener = listener;
        this.mActivity = activity;
    }

    private void bindClicks() {
        listItem.setOnClickListener(this);
        contactInfoHolder.setFileOwnerClickListener(this);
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
        if (item instanceof CheckableFileItem) {
            KdFile entry = ((CheckableFileItem) item).getFile();
            // The thumbnail path is taken whenever the file has a non-blank group id, whatever its
            // extension. Its URL asks for the ImageSizes.MAX_SIZE dimensions.
            if (!com.melvenix.android.util.StringUtils2.isNullOrBlank(entry.getGroupId())) {
                ru.truba.touchgallery.model.PhotoInfo photoInfo = GalleryImageHelper.toGalleryItem(entry, false);
                String thumbUrl = BitmapUtils.getImageUrl(photoInfo.fromServer,
                        photoInfo.isGifType, entry.getGroupId(), photoInfo.idOnServer,
                        ImageSizes.MAX_SIZE.x, ImageSizes.MAX_SIZE.y);
                contactInfoHolder.loadAvatar(thumbUrl, R.drawable.file_tip_img_big);
            } else {
                contactInfoHolder.setAvatarResource(ImageUtils.getFileTipResIdWithFlag(entry.getFileExt(), false, entry.isEncrypted()));
            }
            // A checkable row hides the right icon and shows a single-select mark when checked, or
            // an empty mark otherwise. A non-checkable row only hides the check and leaves the
            // right icon as it was.
            if (((CheckableFileItem) item).isCheckable()) {
                contactInfoHolder.setLeftCheckVisibility(View.VISIBLE);
                contactInfoHolder.setRightIconVisibility(View.GONE);
                if (((CheckableFileItem) item).isChecked()) {
                    contactInfoHolder.setLeftCheckImageRes(R.drawable.common_single_select);
                } else {
                    contactInfoHolder.setLeftCheckImageRes(R.drawable.common_uncheck);
                }
            } else {
                contactInfoHolder.setLeftCheckVisibility(View.GONE);
            }
            contactInfoHolder.setFileSizeVisibility(View.VISIBLE);
            if (entry.isFolder()) {
                // This runs after the avatar branch above, so for folders it is the last avatar
                // call made in the bind.
                contactInfoHolder.setAvatarResource(R.drawable.goup_tip_groupfiles);
                // The folder's length is shown as a file count: a length of 12 yields the
                // localized word for all, then 12, then the word for files.
                contactInfoHolder.setFileSizeText(CursorUtils.getStringById(R.string.all) + (int) entry.getFileLength() + CursorUtils.getStringById(R.string.files));
            } else {
                contactInfoHolder.setFileSizeText(StringUtils2.formatBytes(String.valueOf(entry.getFileLength())));
            }
            // A non-numeric upload date throws on the first parse; the exception is dropped, and
            // the date, visibility and time calls are skipped.
            try {
                contactInfoHolder.setSecondLineTextSafe(DateUtils.formatDateSlash(Long.parseLong(entry.getUploadDate())));
                contactInfoHolder.setCreateTimeVisibility(View.VISIBLE);
                contactInfoHolder.setCreateTimeText(DateUtils.formatTimeHm(Long.parseLong(entry.getUploadDate())));
            } catch (NumberFormatException e) {
            }

            // The owner label is always shown, and a blank owner name leaves the label's previous
            // text in place.
            contactInfoHolder.setFileOwnerVisibility(View.VISIBLE);
            if (!StringUtils2.isNullOrBlank(entry.getOwnerName())) {
                contactInfoHolder.setFileOwnerText(entry.getOwnerName());
            }
            contactInfoHolder.setFirstLineTextSafe(entry.getFileName());
            contactInfoHolder.setFileOwnerColor(mActivity.getResources().getColorStateList(R.color.selector_flie_text_fc52fc2));

            // Hidden on each bind, and nothing later in this method shows it again.
            statusText.setVisibility(View.GONE);
            if (pos > 0) {
                BaseItem preItem = list.get(pos - 1);
                if (preItem instanceof CheckableFileItem) {
                    ((CheckableFileItem) preItem).getFile();
                }
            }

            // Only the row and the owner label are wired; the right icon gets no listener here.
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
