/*
 * Converts a KdFile into a touchgallery PhotoInfo, marking it as from the server and copying id,
 * extension, size, name, upload time and owner.
 */
package com.melvenix.android.util;

import com.melvenix.android.domain.KdFile;

import ru.truba.touchgallery.model.PhotoInfo;

/**
 * 间接向touchgallery传递参数的工具类。
 */
public class GalleryImageHelper {
    public static PhotoInfo toGalleryItem(KdFile file, boolean isSecFile) {
        PhotoInfo info = new PhotoInfo();
        info.idOnServer = file.getFileId();
        // Any extension ending in "gif" in any case sets isGifType to 1, e.g. "GIF"; everything
        // else gets 0.
        if (file.getFileExt().toLowerCase().endsWith("gif")) {
            info.isGifType = 1;
        } else {
            info.isGifType = 0;
        }
        info.mSize = file.getFileLength();
        info.fromServer = 1;
        info.isSecFile = isSecFile;
        info.fileId = file.getFileId();
        info.ext = file.getFileExt();
        info.fileName = file.getFileName();
        info.time = file.getUploadDate();
        info.ownerId = file.getOwnerId();
        info.ownerName = file.getOwnerName();
        return info;
    }
}
