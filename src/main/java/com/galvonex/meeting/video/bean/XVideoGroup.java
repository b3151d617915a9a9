/*
 * Describes a video or live room as the server sends it, mapped by Gson and Serializable so it can
 * be passed between components. The constants give meaning to the int fields status, fromType and
 * roomType. The query methods derive flags from them: whether the room is still a prepared one
 * with no room id, whether it is single-type or video-type, or whether it is a one-invitee group
 * started through TYPE_ADD_START. copyFrom refreshes an existing instance from a newer one, and
 * getDuration extends the server duration by the time elapsed since currentTime was set.
 */
package com.galvonex.meeting.video.bean;

import com.google.gson.annotations.SerializedName;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 视频群组model
 */
public class XVideoGroup implements IProguardKeeper, Serializable {

    /**
     * Values matched against videoStatus, which defaults to STATUS_END (0).
     */
    public static final int STATUS_DISCONNECT = 3;
    public static final int STATUS_PAUSE = 2;
    public static final int STATUS_START = 1;
    public static final int STATUS_END = 0;

    /**
     * 群多人视频
     */
    public static final int TYPE_MUTI_GROUP = 0;
    /**
     * 点对点视频
     */
    public static final int TYPE_SINGLE_GROUP = 1;
    public static final int TYPE_ADD_START = 2;// 添加参会人

    public static final int ROOM_TYPE_VIDEO = 1;//视频房间
    public static final int ROOM_TYPE_LIVE = 2;//视频直播类型

    //服务端下发
    @SerializedName("title")
    public String title;
    @SerializedName("status")
    public int videoStatus = XVideoGroup.STATUS_END;
    //提供商房间值
    @SerializedName("providerRoomId")
    public String TCRoomId;
    @SerializedName("rejoin")
    public boolean rejoin = false;
    //提供商参数值
    @SerializedName("providerUsrId")
    public String usrId;
    //提供商签名
    @SerializedName("providerUsrToken")
    public String usrSig;
    //视频群组唯一标识
    @SerializedName("yzjRoomId")
    public String yzjRoomId;
    @SerializedName("fromType")
    @Deprecated
    public int fromType = TYPE_MUTI_GROUP;

    @SerializedName("userCnt")
    public int userCnt = 0;// 参与者总数，包含发起人

    @SerializedName("createTime")
    public long createTime = 0;//视频群组创建时间
    @SerializedName("duration")
    public long duration = 0;//视频群组时长
    @SerializedName("creatorUid")
    public String creatorUid;//发起者uid

    @SerializedName("liveMasterUid")//主播的身份用于判断断退出直播的房主一类人员
    public String liveMasterUid;
    @SerializedName("liveMasterSrcType")//主播的源设备类型，默认是0
    public int videoSrcType = 0;

    @SerializedName("invitationId")//邀请函id
    public String invitationId;

    @SerializedName("inviteeIds")
    public ArrayList<String> inviteeIds;//被邀请者的id集合

    @SerializedName("roomType")//房间类型
    public int roomType = ROOM_TYPE_VIDEO;

    @SerializedName("autoCamera")//接收者自动开摄像头
    public boolean autoCamera;

    @SerializedName("userChange")//视频群人员发生变更
    public boolean userChange;

    @SerializedName("userIds")//视频群人员id列表
    public ArrayList<String> userIds;

    @SerializedName("providerSDKAttrs")//提供商SDK参数
    public ProviderSDKAttrs providerSDKAttrs;



    /**
     * Local timestamp with no SerializedName annotation; getDuration treats 0 as not set.
     */
    public long currentTime;

    public XVideoGroup() {
    }

    /**
     * Copies the listed fields and leaves rejoin, inviteeIds, autoCamera, userChange and
     * currentTime unchanged. userIds and providerSDKAttrs are assigned by reference, so afterwards
     * both objects share the same list and the same attrs instance.
     */
    public void copyFrom(XVideoGroup copy) {
        this.title = copy.title;
        this.videoStatus = copy.videoStatus;
        this.fromType = copy.fromType;
        this.userCnt = copy.userCnt;
        this.createTime = copy.createTime;
        this.duration = copy.duration;
        this.creatorUid = copy.creatorUid;
        this.yzjRoomId = copy.yzjRoomId;
        this.TCRoomId = copy.TCRoomId;
        this.usrId = copy.usrId;
        this.usrSig = copy.usrSig;
        this.liveMasterUid = copy.liveMasterUid;
        this.videoSrcType = copy.videoSrcType;

        this.invitationId = copy.invitationId;
        this.userIds = copy.userIds;

        this.roomType = copy.roomType;
        this.providerSDKAttrs = copy.providerSDKAttrs;
    }

    public long getDuration() {
        // Adds the wall-clock milliseconds since currentTime to the stored duration. For example,
        // duration 60000 with currentTime set 5000 ms ago gives 65000. When currentTime is 0, the
        // stored duration is returned unchanged.
        return duration + (0 == currentTime ? 0 : System.currentTimeMillis() - currentTime);
    }

    public boolean is2PersonFromMultiGroup() {
        // True only when there is exactly one invitee and fromType is TYPE_ADD_START (2).
        return inviteeIds != null && inviteeIds.size() == 1 && fromType == TYPE_ADD_START;
    }

    public boolean isPrepareRoom() {
        // A yzjRoomId that StringUtils2.isEmpty reports as empty marks a room still being
        // prepared.
        return StringUtils2.isEmpty(yzjRoomId);
    }

    public boolean isSingleType() {
        return TYPE_SINGLE_GROUP == fromType;
    }

    //是否是视频房间
    public boolean isVideoRoomType() {
        return roomType == ROOM_TYPE_VIDEO;
    }

    /**
     * Provider SDK parameters, nested under the providerSDKAttrs key.
     */
    public static class ProviderSDKAttrs implements IProguardKeeper, Serializable{
        @SerializedName("sdkAppId")
        public int sdkAppId;
        @SerializedName("accountType")
        public int accountType;
    }
}
