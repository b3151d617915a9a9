package com.melvenix.android.domain;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Basic listing data of a file as the doc service returns it (parsed by Gson); wrapped by KdFile.
 */
public class FileInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String fileId;
    public String fileName;
    public String fileExt;
    public long length;
    public String uploadTime;
    public boolean isDir;
    public String folderId;
    public String folderName;
    public String ownerId;
    public String ownerName;
    public String userId;
    public String userName;
    public String md5;
    public String messageId;
    public String tpFileId;
    public boolean isEncrypted;
    public boolean isReadOnly;

    public String toJson() {
        return new Gson().toJson(this);
    }
}
