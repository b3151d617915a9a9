package com.galvonex.meeting.video.event;

import com.galvonex.meeting.common.member.MeetingMember;
import com.google.gson.Gson;

import java.util.List;

/**
 * A message of the live room, posted on the bus by RoomController: type 0 carries a LiveTextMsg
 * (room chat and tips), type 1 a LiveCmdMsg (custom command).
 */
public class TencentMsgEvent {
    private int type;
    private Object data;

    public TencentMsgEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    /**
     * A text line of the room: type 0 chat, 1 member tip, 2 system tip, 3 like. Sent as JSON in
     * the group text message.
     */
    public static class LiveTextMsg {
        private int type;
        private String sendAccount;
        private String sendName;
        private String msg;

        public LiveTextMsg(int type, String sendAccount, String sendName, String msg) {
            this.type = type;
            this.sendAccount = sendAccount;
            this.sendName = sendName;
            this.msg = msg;
        }

        public int getType() {
            return type;
        }

        public String getSendAccount() {
            return sendAccount;
        }

        public String getSendName() {
            return sendName;
        }

        public String getMsg() {
            return msg;
        }

        public String toJson() {
            return new Gson().toJson(this);
        }
    }

    /**
     * A custom command of the room (ILVCustomCmd): its code, the sender's account and the parsed
     * parameter. The receiver resolves the member it concerns into keyPerson.
     */
    public static class LiveCmdMsg {
        private int cmd;
        private String sendAccount;
        private LiveCmdParam param;
        private MeetingMember keyPerson;

        public LiveCmdMsg(int cmd, String sendAccount, LiveCmdParam param) {
            this.cmd = cmd;
            this.sendAccount = sendAccount;
            this.param = param;
        }

        public int getCmd() {
            return cmd;
        }

        public String getSendAccount() {
            return sendAccount;
        }

        public LiveCmdParam getParam() {
            return param;
        }

        public MeetingMember getKeyPerson() {
            return keyPerson;
        }

        public void setKeyPerson(MeetingMember keyPerson) {
            this.keyPerson = keyPerson;
        }
    }

    /**
     * JSON parameter of a custom command. For a master transfer (1790) the new master's uid is
     * sent as both userId and liveMasterUid.
     */
    public static class LiveCmdParam {
        public int roomId;
        public String userId;
        public String liveMasterUid;
        public int videoSrcType;
        public List<String> userIds;

        public LiveCmdParam(int roomId, String userId, int videoSrcType) {
            this.roomId = roomId;
            this.userId = userId;
            this.liveMasterUid = userId;
            this.videoSrcType = videoSrcType;
        }
    }
}
