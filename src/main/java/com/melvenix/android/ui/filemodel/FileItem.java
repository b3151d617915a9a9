/*
 * Row model for a file or folder in a file list, carrying the file, checked and checkable flags,
 * an item type code and a share type. The share type picks the folder icon in getIcon.
 * getSelectIcon picks the check-box drawable from the checked flag and the hosting activity.
 */
package com.melvenix.android.ui.filemodel;

import android.app.Activity;

import com.hqy.yzj.R;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.galvonex.ui.filelist.FileShareModel;

public class FileItem extends BaseItem {
    private KdFile file;
    /**
     * checkable is only stored and exposed; setChecked does not test it.
     */
    private boolean checked = false;// 是否选中
    private boolean checkable = false;// 是否可以check

    private int itemType;

    //文件共享组件的item类型
    private FileShareModel.ShareType shareType = FileShareModel.ShareType.TYPE_NONE;

    /**
     * Constructors that take no item type use 2, and those that take no share type keep TYPE_NONE.
     * Checked starts false unless it is passed in.
     */
    public FileItem(KdFile file, boolean checkable) {
        super();
        this.file = file;
        this.checkable = checkable;
        itemType = 2;
    }

    public FileItem(KdFile file, boolean checkable, boolean checked) {
        super();
        this.file = file;
        this.checkable = checkable;
        this.checked = checked;
        itemType = 2;
    }

    public FileItem(KdFile file, boolean checkable, boolean checked, int itemType) {
        super();
        this.file = file;
        this.checkable = checkable;
        this.checked = checked;
        this.itemType = itemType;
    }

    public FileItem(KdFile file, boolean checkable, int itemType) {
        super();
        this.file = file;
        this.checkable = checkable;
        this.itemType = itemType;
    }

    public FileItem(KdFile file, boolean checkable, FileShareModel.ShareType shareType) {
        super();
        this.file = file;
        this.checkable = checkable;
        itemType = 2;
        this.shareType = shareType;
    }

    public FileItem(KdFile file, boolean checkable, boolean checked, FileShareModel.ShareType shareType) {
        super();
        this.file = file;
        this.checkable = checkable;
        this.checked = checked;
        itemType = 2;
        this.shareType = shareType;

    }


    public boolean isChecked() {
        return checked;
    }

    public boolean isCheckable() {
        return checkable;
    }

    /**
     * 共享、公共文件夹的icon图标
     */
    public int getIcon(){
        int resourceId;
        // An unlisted share type falls back to the normal folder icon, the same as TYPE_NONE. A
        // null share type throws from the switch.
        switch (shareType){
            case TYPE_NONE:
                resourceId = R.drawable.file_icon_normal_folder;
                break;
            case TYPE_SHARE_FILE:
                resourceId = R.drawable.file_icon_share_folder;
                break;
            case TYPE_PUBLIC_FILE:
                resourceId = R.drawable.file_icon_public_folder;
                break;
            default:
                resourceId = R.drawable.file_icon_normal_folder;
                break;
        }
        return resourceId;
    }
    public KdFile getFile() {
        return file;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * A MyFileActivity host gets one checked drawable; any other activity, or null, gets the other
     * one.
     */
    private int getCheckedIcon(Activity activity) {
        if(activity == null)
            return R.drawable.file_select_check_bl;
        if(activity instanceof MyFileActivity){
            return R.drawable.file_select_check_ye;
        }else{
            return R.drawable.file_select_check_bl;
        }
    }

    /**
     * Unchecked rows return the same uncheck drawable whatever the activity, and checkable is not
     * consulted.
     */
    public int getSelectIcon(Activity activity) {
        if(isChecked()){
            return getCheckedIcon(activity);
        }else{
            return R.drawable.file_select_uncheck;
        }
    }

    @Override
    public int getItemType() {
        return itemType;
    }

}
