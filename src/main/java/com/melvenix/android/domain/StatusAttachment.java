package com.melvenix.android.domain;

/**
 * An attachment of a post or a check-in: a picture, a video, a voice clip or a file, with the
 * file id the upload returned and the middle-size picture URL.
 */
public class StatusAttachment extends ImageUrl {
    private static final long serialVersionUID = 1L;

    public enum AttachmentType {
        IMAGE, VIDEO, VOICE, FILE, UNKNOWN
    }

    private String fileId;
    private String mBmiddleUrl;

    public StatusAttachment() {
        setType(AttachmentType.UNKNOWN);
    }

    public StatusAttachment(String originalUrl) {
        super(originalUrl);
        setType(AttachmentType.UNKNOWN);
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getmBmiddleUrl() {
        return mBmiddleUrl;
    }

    public void setmBmiddleUrl(String mBmiddleUrl) {
        this.mBmiddleUrl = mBmiddleUrl;
    }
}
