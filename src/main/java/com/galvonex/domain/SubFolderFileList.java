/*
 * A file listing for one subfolder. It adds the parent folder id to the paging fields it inherits.
 */
package com.galvonex.domain;

public class SubFolderFileList extends FileListBase {

    public String pFolderId;

    public SubFolderFileList(String pFolderId) {
        this.pFolderId = pFolderId;
    }


}
