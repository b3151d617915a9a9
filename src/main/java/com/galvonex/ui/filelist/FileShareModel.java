package com.galvonex.ui.filelist;

/**
 * Where a cloud-disk file or folder comes from; it picks the request source and the folder icon.
 */
public class FileShareModel {

    public enum ShareType {
        TYPE_NONE, TYPE_MYFILE, TYPE_SHARE_FILE, TYPE_PUBLIC_FILE
    }
}
