/*
 * Row model for a file in a picker list. It holds checked, checkable and enabled flags, a single
 * or multiple selection mode, a divider flag, an admin flag and an item type code. getSelectIcon
 * turns the checked flag into one of two drawables.
 */
package com.melvenix.android.ui.filemodel;

import android.app.Activity;

import com.hqy.yzj.R;
import com.melvenix.android.domain.KdFile;

/**
 * 选择器列表的item
 */
public class MultiSelectFileItem extends BaseItem {
    private KdFile file;
    private boolean checked = false;// 是否选中
    private boolean checkable = false;// 是否可以check
    /**
     * Set only at construction; no setter exists.
     */
    private boolean enabled;// 是否可用

    private boolean showDivider;
    private boolean multiSelect;//是否多选
    private int itemType;

    /**
     * Starts false and stays so unless setAdmin is called.
     */
    private boolean isAdmin = false;//是否是群主/管理员

    /**
     * Leaves multiSelect and showDivider false. The other two constructors fix the item type at 0.
     */
    public MultiSelectFileItem(KdFile file, boolean enabled, int itemType) {
        super();
        this.file = file;
        this.enabled = enabled;
        this.itemType = itemType;
    }

    /**
     * Always shows the divider.
     */
    public MultiSelectFileItem(KdFile file, boolean enabled, boolean multiSelect) {
        this.enabled = enabled;
        this.multiSelect = multiSelect;
        this.file = file;
        itemType = 0;
        showDivider = true;
    }

    public MultiSelectFileItem(KdFile file, boolean enabled, boolean multiSelect, boolean showDivider) {
        this.enabled = enabled;
        this.multiSelect = multiSelect;
        this.file = file;
        itemType = 0;
        this.showDivider = showDivider;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public KdFile getFile() {
        return file;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Ignores the activity and always returns the same multi-select drawable.
     */
    private int getCheckedIcon(Activity activity) {

        return R.drawable.common_multi_select;
    }

    /**
     * Depends only on checked; enabled and checkable are not consulted.
     */
    public int getSelectIcon(Activity activity) {
        if(checked)
            return getCheckedIcon(activity);
        else
            return R.drawable.common_uncheck;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setAdmin(boolean admin) {
        this.isAdmin = admin;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public boolean isAdmin() {
        return isAdmin;
    }
}
