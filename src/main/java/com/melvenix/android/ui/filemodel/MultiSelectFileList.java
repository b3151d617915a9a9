/*
 * Builds MultiSelectFileItem rows for a picker and keeps them in add order. Every add method
 * routes each new row through initItem, which pre-checks files found in checkedFiles and applies
 * the list's checkable flag. So setCheckedFiles and setCheckable should be called before adding,
 * and setCheckable also reapplies the flag to rows already present.
 */
package com.melvenix.android.ui.filemodel;

import com.melvenix.android.domain.KdFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择器列表
 */
public class MultiSelectFileList {

    private List<BaseItem> items = new ArrayList<>();
    private List<KdFile> checkedFiles;//已选择的文件列表
    private boolean mCheckable = false;// 是否可以check

    private void applyCheckable(){
        for (BaseItem bi : items) {
            MultiSelectFileItem mfi = (MultiSelectFileItem) bi;
            mfi.setCheckable(mCheckable);
        }
    }

    /**
     * Matches by getFileId with equals and stops at the first hit. Pre-checking happens only when
     * checkable is on and checkedFiles is set; with checkable off, a file in checkedFiles is added
     * unchecked.
     */
    private MultiSelectFileItem initItem(MultiSelectFileItem item) {
        if(mCheckable && checkedFiles != null) {
            for (KdFile file : checkedFiles) {
                if (file.getFileId().equals(item.getFile().getFileId())) {
                    item.setChecked(true);
                    break;
                }
            }
        }
        // Only turns the flag on, so a row added while the list is not checkable keeps its default
        // false.
        if(mCheckable)
            item.setCheckable(mCheckable);
        return item;
    }

    public void uncheckAll() {
        for (BaseItem item : items) {
            MultiSelectFileItem cfItem = (MultiSelectFileItem) item;
            cfItem.setChecked(false);
        }
    }

    public void clear() {
        items.clear();
    }

    public List<BaseItem> getItems() {
        return items;
    }

    public void addFiles(List<KdFile> files, boolean enabled, int itemType) {
        for (KdFile file : files) {
            MultiSelectFileItem cfItem = new MultiSelectFileItem(file, enabled, itemType);
            items.add(initItem(cfItem));
        }
    }

    /**
     * Keeps the caller's list by reference and affects only rows added afterwards; rows already
     * present are not rechecked.
     */
    public void setCheckedFiles(List<KdFile> selectedFiles){
        this.checkedFiles = selectedFiles;
    }

    /**
     * @param showDivider 是否显示下边线
     */
    public void addFilesWithOptions(List<KdFile> files, boolean enabled, boolean multiSelect, boolean showDivider) {
        for (KdFile file : files) {
            MultiSelectFileItem cfItem = new MultiSelectFileItem(file, enabled, multiSelect, showDivider);
            items.add(initItem(cfItem));
        }
    }

    /**
     * Rows get multiSelect on and the divider shown. Admin is set only when true, which leaves the
     * default false otherwise.
     */
    public void addFilesWithAdmin(List<KdFile> files, boolean enabled, boolean isAdmin) {
        for (KdFile file : files) {
            MultiSelectFileItem cfItem = new MultiSelectFileItem(file, enabled, true);
            if(isAdmin)
                cfItem.setAdmin(isAdmin);
            items.add(initItem(cfItem));
        }
    }

    public KdFile getFile(int position) {
        if (position < items.size()) {
            MultiSelectFileItem item = (MultiSelectFileItem) items.get(position);
            return item.getFile();
        }
        return null;
    }

    public MultiSelectFileItem getItem(int position) {
        if (position < items.size()) {
            return (MultiSelectFileItem) items.get(position);
        }
        return null;
    }

    public int getSize() {
        return items.size();
    }

    public boolean isEmpty(){
        return items.isEmpty();
    }

    /**
     * Turning the flag off clears checkable on every row but leaves their checked flags unchanged.
     */
    public void setCheckable(boolean checkable) {
        mCheckable = checkable;
        applyCheckable();
    }
}
