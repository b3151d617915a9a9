/*
 * Holds CheckableFileItem rows for picking a file, with lookups by position and selection helpers
 * that scan every row. Every helper casts rows to CheckableFileItem.
 */
package com.melvenix.android.ui.filemodel;

import com.melvenix.android.domain.KdFile;

import java.util.ArrayList;
import java.util.List;

public class FileSelectionList {
    private List<BaseItem> items = new ArrayList<>();
    /**
     * Read only when rows are added, so setCheckable must come before addFiles to affect them.
     */
    private boolean checkable = false;

    public void clear() {
        items.clear();
    }

    public List<BaseItem> getItems() {
        return items;
    }

    /**
     * Returns the first checked row's file in list order, or null when none is checked or the list
     * is empty.
     */
    public KdFile getCheckedFile() {
        for (BaseItem item : items) {
            CheckableFileItem cfItem = (CheckableFileItem) item;
            if (cfItem.isChecked())
                return cfItem.getFile();
        }
        return null;
    }

    public void uncheckAll() {
        for (BaseItem item : items) {
            CheckableFileItem cfItem = (CheckableFileItem) item;
            cfItem.setChecked(false);
        }
    }

    public void addFiles(List<KdFile> files, boolean enabled, int itemType) {
        for (KdFile file : files) {
            CheckableFileItem cfItem = new CheckableFileItem(file, enabled, itemType);
            if (checkable)
                cfItem.setCheckable(true);
            items.add(cfItem);
        }
    }

    public KdFile getFile(int position) {
        if (position < items.size()) {
            CheckableFileItem item = (CheckableFileItem) items.get(position);
            return item.getFile();
        }
        return null;
    }

    public int getSize() {
        return items.size();
    }

    /**
     * Checks every row whose file id equals the given one and leaves other rows as they are, so
     * single selection needs uncheckAll first. A null id on the given file throws.
     */
    public void checkFile(KdFile file) {
        for (BaseItem item : items) {
            CheckableFileItem cfItem = (CheckableFileItem) item;
            if (file.getFileId().equals(cfItem.getFile().getFileId())) {
                cfItem.setChecked(true);
            }
        }
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

}
