/*
 * Carries the serializable data for one photo, mostly in public fields plus a few private ones
 * behind accessors. Equality depends only on mUrl, which getImagePath and setImagePath read and
 * write under another name. Two photos with the same URL match even when their ids, sizes or
 * owners differ.
 */
package ru.truba.touchgallery.model;

import java.io.Serializable;

public class PhotoInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private long imageId;
    /**
     * Kept as a String here, unlike the numeric modification time in MediaItem.
     */
    private String dateModify;
    public String mName;
    public long mSize;
    public String mUrl;
    public String mSmallUrl;
    public String mContentType;

    public String msgId;
    public String groupId;
    public int isGifType;
    public String ownerId;
    public String ownerName;
    public String fileId;
    public String fileName;
    public String ext;
    public boolean isSecFile = false;
    public String idOnServer;

    public boolean isEncrypted;

    public int fromServer;
    public String localPath;
    public String time;
    private int rotateDegree;

    @Override
    public boolean equals(Object o) {
        if (o instanceof PhotoInfo) {
            String url = ((PhotoInfo) o).getImagePath();
            // A null URL on either side makes the objects unequal, even when both are null.
            if (url != null && mUrl != null && url.equals(mUrl)) {
                return true;
            }
        }
        return false;
    }

    public long getImageId() {
        return imageId;
    }

    public void setImageId(long imageId) {
		this.imageId = imageId;
	}
	
	public String getDateModify() {
		return dateModify;
	}

	public void setDateModify(String dateModify) {
		this.dateModify = dateModify;
	}

    /**
     * Same field as mUrl, so setting either one changes what equals compares.
     */
    public String getImagePath() {
        return mUrl;
    }

    public void setImagePath(String path) {
        this.mUrl = path;
    }


    public int getRotateDegree() {
        return rotateDegree;
    }

    public void setRotateDegree(int rotateDegree) {
        this.rotateDegree = rotateDegree;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
