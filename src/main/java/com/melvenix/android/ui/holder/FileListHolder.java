/*
 * Binds one file or folder row in a file list and forwards clicks on it. bindViews caches the row
 * views. bindData fills them from the FileItem at a position and records that position and the
 * item. onClick reports the stored position to the listener and then refreshes the left check icon
 * from the same item. Files get a type icon, a size and an optional check icon; folders get their
 * own icon and an arrow. Click handlers are attached only when a FileItem is bound, so onClick
 * always has a fileItem to read.
 */
package com.melvenix.android.ui.holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hqy.yzj.R;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.ui.filemodel.FileItem;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.CommonListItemView;

import java.util.List;

public class FileListHolder extends BaseHolder implements View.OnClickListener {
    private CommonListItem listItem;
    private CommonListItemView contactInfoHolder;
    private View dividerView;
    /**
     * Holds the row root passed to bindViews; bindClickListeners attaches the whole-row click to
     * it.
     */
    public View itemView;
    private FileItem fileItem;
    /**
     * Last bound position, reported to the listener on each click.
     */
    private int mPos;
    private OnFileItemClickListener itemClickListener;
    private Activity mActivity;

    public FileListHolder(Activity act,
                          ViewGroup parent, OnFileItemClickListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.fag_xtshare_file_item, parent, false));
        itemClickListener = listener;
        mActivity = act;
    }

    /**
     * Runs on every bind of a FileItem. View.setOnClickListener replaces any earlier listener, so
     * repeated binds don't stack row handlers.
     */
    private void bindClickListeners() {
        itemView.setOnClickListener(this);
        contactInfoHolder.setLeftCheckClickListener(this);
    }

    @Override
    public void bindViews(View itemView) {
        this.itemView = itemView;
        listItem = itemView.findViewById(R.id.common_list_item);
        contactInfoHolder = listItem.getContactInfoHolder();
        dividerView = itemView.findViewById(R.id.line_divider);
    }

    @Override
    public void bindData(List<BaseItem> dataList, int position) {
        // Stored before the type check, so mPos follows the latest bind even for items that are
        // not files.
        mPos = position;
        contactInfoHolder.setRightArrowVisibility(View.GONE);
        final BaseItem item = dataList.get(position);
        if (item instanceof FileItem) {
            fileItem = ((FileItem) item);
            KdFile kdFile = fileItem.getFile();

            contactInfoHolder.setFirstLineTextSafe(kdFile.getFileName());

            // The upload date string is parsed as a long once, for both the date and the time. A null
            // or non-numeric value shows an empty date and time.
            Long uploadDate = null;
            try {
                uploadDate = Long.parseLong(kdFile.getUploadDate());
            } catch (NumberFormatException e) {
                uploadDate = null;
            }
            String us = uploadDate == null ? "" : DateUtils.formatDateSlash(uploadDate);
            contactInfoHolder.setSecondLineTextSafe(us);

            contactInfoHolder.setCreateTimeVisibility(View.VISIBLE);
            String ut = uploadDate == null ? "" : DateUtils.formatTimeHm(uploadDate);
            contactInfoHolder.setCreateTimeText(ut);

            if (!StringUtils2.isEmpty(kdFile.getOwnerName())) {
                contactInfoHolder.setFileOwnerText(kdFile.getOwnerName());
                contactInfoHolder.setFileOwnerVisibility(View.VISIBLE);
            } else {
                contactInfoHolder.setFileOwnerVisibility(View.GONE);
            }

            // Checkable files show the selection icon and use the edge margin for the divider
            // (showEdge true); other files hide the check and use the base margin.
            if (!kdFile.isFolder()) {
                if (fileItem.isCheckable()) {
                    contactInfoHolder.setLeftCheckImageRes(fileItem.getSelectIcon(mActivity));
                    contactInfoHolder.setLeftCheckVisibility(View.VISIBLE);

                    setDividerVisible(true, true);
                } else {
                    contactInfoHolder.setLeftCheckVisibility(View.GONE);
                    setDividerVisible(true, false);
                }

                // ImageUtils picks the type icon from the file extension.
                contactInfoHolder.setAvatarResource(ImageUtils.getFileTipResId(kdFile.getFileExt(), false));

                contactInfoHolder.setRightArrowVisibility(View.GONE);
                contactInfoHolder.setFileSizeVisibility(View.VISIBLE);
                contactInfoHolder.setFileSizeText(StringUtils2.formatFileSize(kdFile.getFileLength()));
            } else {
                contactInfoHolder.setAvatarResource(fileItem.getIcon());
                contactInfoHolder.setRightArrowVisibility(View.VISIBLE);
                contactInfoHolder.setFileSizeVisibility(View.GONE);
                contactInfoHolder.setLeftCheckVisibility(View.GONE);

                setDividerVisible(true, false);
            }

            // The last row hides its divider, overriding the visible divider set above. For
            // example, with 5 items the row at position 4 has no divider.
            if (position == dataList.size() - 1) {
                setDividerVisible(false, false);
            }
            bindClickListeners();
        }


    }


    /**
     * showEdge picks the left margin: true uses list_divider_padding_left_49dp and false uses
     * list_divider_padding_left_88base. Margin and height change only when visible. The cast
     * requires the divider's layout params to be FrameLayout params, otherwise a
     * ClassCastException is thrown.
     */
    public void setDividerVisible(boolean visible, boolean showEdge) {
        if (dividerView != null) {
            dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                int left = showEdge ? dividerView.getContext().getResources().getDimensionPixelSize(R.dimen.list_divider_padding_left_49dp)
                        : dividerView.getContext().getResources().getDimensionPixelSize(R.dimen.list_divider_padding_left_88base);
                FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) dividerView.getLayoutParams();
                flp.setMargins(left, 0, 0, 0);
                flp.height = dividerView.getContext().getResources().getDimensionPixelSize(R.dimen.common_bg_frame_line);
                dividerView.setLayoutParams(flp);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, mPos);
        }

        // The icon is re-read after the listener runs, so it shows any selection change the
        // listener made to the item. A hidden check icon is left alone.
        if (contactInfoHolder.getLeftCheckVisibility() == View.VISIBLE) {
            contactInfoHolder.setLeftCheckImageRes(fileItem.getSelectIcon(mActivity));
        }
    }
}
