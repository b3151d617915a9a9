/*
 * Serializable model of one chat message: sender type, text, photos, attachments, location and
 * delivery state. Its producers, such as Comment.convertToSession, fill it field by field.
 */
package com.melvenix.android.domain;

import com.dornemex.eas.eclite.model.Person;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatMessage implements Serializable {

    public enum SenderType {
        ME, OTHER, SYSTEM, TIME
    }

    public enum PlayState {
        PLAYING, NORMAL
    }

    private static final long serialVersionUID = -3500705925460638042L;
    public ArrayList<Attachment> mAttachments;
    public long mCreate;
    public String mFeatureName;
    /**
     * For a message with a server id, convertToSession stores the creation time as text here;
     * otherwise it stores the temporary local id. The server id itself goes to mServiceID.
     */
    public String mId;
    public ArrayList<ru.truba.touchgallery.model.PicInfo> mPhotos;
    public String mServiceID;
    public SenderType mType = SenderType.ME;
    public String mTargetClassName;
    public String mText;
    public String mThreadID;
    public User mUser;
    /**
     * -1 is the value held before any location is set.
     */
    public double mLat = -1;
    public double mLon = -1;
    /**
     * Bit flags copied from Comment.type by convertToSession; 1 is the default.
     */
    public int mAttachmentType = 1;

    public PlayState mSign = PlayState.NORMAL;

    public Person personDetail;
    public boolean mUnread = true;
    /**
     * convertToSession sets 3 when the message has a server id and 4 when it has only a local id.
     * 4 is also the default.
     */
    public int mMsgState = 4;

    public String getFeatureName() {
        return mFeatureName;
    }

    public String getID() {
        return mId;
    }

    public double getLat() {
        return mLat;
    }

    public double getLon() {
        return mLon;
    }

    public int getMsgState() {
        return mMsgState;
    }

    public String getServiceID() {
        return mServiceID;
    }

    public String getTargetClassName() {
        return mTargetClassName;
    }

    public String getText() {
        return mText;
    }

    public SenderType getType() {
        return mType;
    }


}
