package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * A picture picked or taken for a post, a check-in or a draft: its original path or URL, a thumb,
 * the id the server gave it after upload (mServiceID) and the rotation the user applied.
 */
public class ImageUrl implements Serializable {
    private static final long serialVersionUID = 1L;

    public String mServiceID;
    /** MIME type of the picture, such as "image/png". */
    public String mContentType;
    private String originalUrl;
    private String thumbUrl;
    private int rotateDegree;
    private long size;
    private StatusAttachment.AttachmentType type = StatusAttachment.AttachmentType.IMAGE;

    public ImageUrl() {
    }

    public ImageUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getServiceID() {
        return mServiceID;
    }

    public void setServiceID(String serviceID) {
        mServiceID = serviceID;
    }

    public int getRotateDegree() {
        return rotateDegree;
    }

    public void setRotateDegree(int rotateDegree) {
        this.rotateDegree = rotateDegree;
    }

    public StatusAttachment.AttachmentType getType() {
        return type;
    }

    public void setType(StatusAttachment.AttachmentType type) {
        this.type = type;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
