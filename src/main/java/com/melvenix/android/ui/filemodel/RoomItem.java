/*
 * Row model for an audio or video meeting room, built from a room object and the host person. Each
 * getter branches on whether the room object is an XVoiceGroup. Anything else is cast to
 * XVideoGroup, so a room of neither type throws ClassCastException. Host-derived values fall back
 * to an empty string when no host is given.
 */
package com.melvenix.android.ui.filemodel;

import com.melvenix.android.image.ImageLoader;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.meeting.audio.bean.XVoiceGroup;
import com.galvonex.meeting.audio.control.AgoraManager;
import com.galvonex.meeting.video.bean.XVideoGroup;

import java.io.Serializable;

public class RoomItem extends BaseItem implements Serializable{
    public static final int TYPE_AUDIO = 0;
    public static final int TYPE_VIDEO = 1;

    private Object mRoomItem;
    private Person mMasterPerson;

    /**
     * A null room object counts as video in getType and makes the getters that read its fields
     * throw NullPointerException.
     */
    public RoomItem(Object roomItem, Person masterPerson) {
        mRoomItem = roomItem;
        mMasterPerson = masterPerson;
    }

    //会议时长
    public long getDuration() {
        return mRoomItem instanceof XVoiceGroup ? ((XVoiceGroup) mRoomItem).getDuration() :
                ((XVideoGroup) mRoomItem).getDuration();
    }

    @Override
    public int getItemType() {
        return 13;
    }

    public String getMasterName() {
        return mMasterPerson == null ? "" : mMasterPerson.name;
    }

    public String getMasterUid() {
        return mMasterPerson == null ? "" : mMasterPerson.wbUserId;
    }

    public String getRoomAvater() {
         // Asks ImageLoader for the host photo url with size spec 180.
         return mMasterPerson == null ? "" : ImageLoader.appendSpec(mMasterPerson.photoUrl, 180);
    }

    public String getRoomId() {
        return mRoomItem instanceof XVoiceGroup ? ((XVoiceGroup) mRoomItem).channelId :
                ((XVideoGroup) mRoomItem).yzjRoomId;
    }

    public String getTitleName() {
        return mRoomItem instanceof XVoiceGroup ? ((XVoiceGroup) mRoomItem).title :
                ((XVideoGroup) mRoomItem).title;
    }

    public int getType() {
         return mRoomItem instanceof XVoiceGroup ? TYPE_AUDIO : TYPE_VIDEO;
    }

    public int getUserCnt() {
        return mRoomItem instanceof XVoiceGroup ? ((XVoiceGroup) mRoomItem).userCnt :
                ((XVideoGroup) mRoomItem).userCnt;
    }

    public boolean isJoin() {
        // Video rooms always report false. A voice room counts as joined only when the audio
        // manager has joined a channel whose id equals this room's channelId.
        return mRoomItem instanceof XVoiceGroup ? AgoraManager.getInstance().isChannelJoined()
                && AgoraManager.getInstance().getChannelId().equals(((XVoiceGroup) mRoomItem).channelId) : false;
    }
}
