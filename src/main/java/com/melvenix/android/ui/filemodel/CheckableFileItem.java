/*
 * Row model wrapping a file with a checked flag, a separate checkable flag and an item type code
 * chosen by the caller. Both flags start false and change only through their setters.
 */
package com.melvenix.android.ui.filemodel;

import com.melvenix.android.domain.KdFile;

public class CheckableFileItem extends BaseItem {
    private KdFile file;
    /**
     * Setting checked does not consult checkable, so callers decide whether a check is allowed.
     */
    private boolean checked = false;
    // 是否可以check
    private boolean checkable = false;
    private boolean enabled;

    private int itemType;

    public CheckableFileItem(KdFile file, boolean enabled, int itemType) {
        super();
        this.file = file;
        this.enabled = enabled;
        this.itemType = itemType;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public KdFile getFile() {
        return file;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

}
