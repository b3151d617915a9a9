package com.dornemex.eas.eclite.message.openapi.customemotion;

import java.io.Serializable;

/**
 * One custom emotion of the user as the server lists it (filled by Gson from the emotion list and
 * sync answers): its id, type, time and the file ids of its static and animated thumbnails.
 */
public class EmotionDetail implements Serializable {
    private String emojiId;
    private int type;
    private String time;
    private String sThumbnailId;
    private String dThumbnailId;

    public String getEmojiId() {
        return emojiId;
    }

    public int getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public String getSThumbnailId() {
        return sThumbnailId;
    }

    public String getDThumbnailId() {
        return dThumbnailId;
    }
}
