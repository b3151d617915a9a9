/*
 * Binds a list of KdFile entries to ListView rows, drawing folders and files differently and
 * tracking which rows the user has ticked. getView reuses row views through a FileViewHolder kept
 * in the view tag, fills name, date, icon, size and owner from the file, and puts a click listener
 * on the left check image that toggles that row's position in selectedPositions. Selection is
 * stored as row positions turned into strings, so it follows indices rather than the files
 * themselves. The check image's own tag holds its checked state: getView resets it on each bind
 * and the listener flips it.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hqy.yzj.R;
import com.melvenix.android.domain.KdFile;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.CommonListItemView;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter2 extends BaseAdapter {
    /**
     * The constructor stores the caller's list reference, and getCount, getItem and getView all
     * index it, so changes made to it show after notifyDataSetChanged.
     */
    public List<KdFile> files;
    private LayoutInflater mInflater;
    private Context ctx;
    /**
     * Positions are kept as decimal strings, for example row 3 as "3"; because the elements are
     * strings, remove(String) removes by value, not by index.
     */
    private List<String> selectedPositions = new ArrayList<String>();
    /**
     * Only affects file rows; folder rows never show a check box.
     */
    private boolean showCheckbox;

    public FileListAdapter2(Context ctx, List<KdFile> files, boolean showCheckbox) {
        this.ctx = ctx;
        this.mInflater = LayoutInflater.from(ctx);
        this.files = files;
        this.showCheckbox = showCheckbox;
    }

    private int getDefaultIcon() {
        return R.drawable.doc_tip_file;
    }

    /**
     * Returns the live list itself, so changes made by the caller also change what getView marks
     * as checked.
     */
    public List<String> getSelectedPositions() {
        return selectedPositions;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids follow list order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FileViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.v8_fag_xtshare_file_item,
                    null);
            holder = new FileViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FileViewHolder) convertView.getTag();
            // A recycled row may come from a folder, so the arrow is hidden here and the folder
            // branch turns it back on.
            holder.infoHolder.setRightArrowVisibility(View.GONE);
        }

        KdFile kdFile = files.get(position);
        // The upload date is a string parsed as a long; a null or non-numeric value shows an
        // empty date and time.
        String uploadDay = "", uploadTime = "";
        try {
            long uploadDate = Long.parseLong(kdFile.getUploadDate());
            uploadDay = DateUtils.formatDateSlash(uploadDate);
            uploadTime = DateUtils.formatTimeHm(uploadDate);
        } catch (NumberFormatException e) {
        }
        // Folders get the folder icon, no size, no check box and a right arrow, plus a divider
        // with the wider indent.
        if (kdFile.isFolder()) {
            holder.infoHolder.setFirstLineTextSafe(kdFile.getFileName());
            holder.infoHolder.setSecondLineTextSafe(uploadDay);
            holder.infoHolder.setCreateTimeText(uploadTime);
            // 如果是文件夹，不需要勾选框
            holder.infoHolder.setLeftCheckVisibility(View.GONE);
            holder.setDividerVisible(true, false);
            holder.infoHolder.setRightArrowVisibility(View.VISIBLE);
            // 设置文件夹图标
            holder.infoHolder.setAvatarResource(getDefaultIcon());

            holder.infoHolder.setFileSizeVisibility(View.GONE);

        } else {
            holder.infoHolder.setFirstLineTextSafe(kdFile.getFileName());
            // The check image and its tag are reset to unchecked so a recycled row does not carry
            // over the previous row's state; the divider then uses the indent for rows with a
            // check box.
            if (showCheckbox) {
                holder.infoHolder.setLeftCheckVisibility(View.VISIBLE);
                holder.infoHolder.setLeftCheckImageRes(R.drawable.file_select_uncheck);
                holder.infoHolder.setLeftCheckTagValue(false);
                holder.setDividerVisible(true, true);
            } else {
                holder.infoHolder.setLeftCheckVisibility(View.GONE);
                holder.setDividerVisible(true, false);
            }

            holder.infoHolder.setRightArrowVisibility(View.GONE);
            holder.infoHolder.setAvatarResource(ImageUtils.getFileTipResId(kdFile.getFileExt(), false));
            holder.infoHolder.setFileSizeVisibility(View.VISIBLE);
            holder.infoHolder.setFileSizeText(StringUtils2.formatFileSize(kdFile.getFileLength()));
            holder.infoHolder.setSecondLineTextSafe(uploadDay);
            holder.infoHolder.setCreateTimeText(uploadTime);
            if (!StringUtils2.isBlank(kdFile.getOwnerName())) {
                holder.infoHolder.setFileOwnerText(kdFile.getOwnerName());
                holder.infoHolder.setFileOwnerVisibility(View.VISIBLE);
            } else {
                holder.infoHolder.setFileOwnerVisibility(View.GONE);
            }

            // Restores the checked look after the reset, for example for row 5 when it scrolls
            // back into view after being ticked.
            if (selectedPositions.contains(String.valueOf(position))) {
                holder.infoHolder.setLeftCheckImageRes(R.drawable.file_select_check);
                holder.infoHolder.setLeftCheckTagValue(true);
            }
        }

        // A new listener is set on every bind so it captures the current position; a recycled view
        // would otherwise toggle the index of the row it showed before.
        holder.infoHolder.setLeftCheckClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean checked = false;
                // A missing tag counts as unchecked.
                if (v.getTag() != null) {
                    checked = (Boolean) v.getTag();
                }
                if (!checked) {
                    selectedPositions.add(String.valueOf(position));
                } else {
                    selectedPositions.remove(String.valueOf(position));
                }
                ((ImageView) v)
                        .setImageResource(checked ? R.drawable.file_select_uncheck
                                : R.drawable.file_select_check);

                // The flipped tag is what the next click reads; getView overwrites it on the next
                // bind.
                v.setTag(!checked);
            }
        });

        if (position == files.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Holds the views of one row so getView does not look them up again for recycled rows.
     */
    public class FileViewHolder {
        public CommonListItem listItem;
        public CommonListItemView infoHolder;
        public View divider;

        public FileViewHolder(View convertView) {
            // The layout must contain a CommonListItem with this id, or the cast fails.
            listItem = (CommonListItem) convertView.findViewById(R.id.common_list_item);
            infoHolder = listItem.getContactInfoHolder();
            divider = convertView.findViewById(R.id.line_divider);
        }


        /**
         * A visible divider gets a left margin of list_divider_padding_left_49dp when the row has
         * a check box, otherwise list_divider_padding_left_96base, and a height of
         * common_bg_frame_line; the cast requires the divider's parent to be a LinearLayout.
         */
        public void setDividerVisible(boolean visible, boolean needCheckIndent) {
            if (divider != null) {
                divider.setVisibility(visible ? View.VISIBLE : View.GONE);
                if (visible) {
                    int indent;
                    if (needCheckIndent) {
                        indent = divider.getContext().getResources().getDimensionPixelSize(R.dimen.list_divider_padding_left_49dp);
                    } else {
                        indent = divider.getContext().getResources().getDimensionPixelSize(R.dimen.list_divider_padding_left_96base);
                    }

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) divider.getLayoutParams();
                    params.setMargins(indent, 0, 0, 0);
                    params.height = divider.getContext().getResources().getDimensionPixelSize(R.dimen.common_bg_frame_line);
                    divider.setLayoutParams(params);
                }
            }
        }
    }
}
