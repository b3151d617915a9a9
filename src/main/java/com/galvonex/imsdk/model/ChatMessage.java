/*
 * Holds one chat message and moves it between components. parse fills it from a server JSON
 * object, writeToParcel and the Parcel constructor pass it through Android parcels, and clone
 * copies it. The parcel form writes every field in one fixed order and the constructor reads them
 * back in that same order. Any field added to one must therefore be added at the same position in
 * the other.
 */
package com.galvonex.imsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.galvonex.imsdk.util.Utils;

public class ChatMessage implements Parcelable, Serializable, Cloneable {
    public String content;
    public String fromClientId;
    public int direction;
    public String fromUserId;

    public String msgId;

    public int msgLen;

    public int msgType;

    public String sendTime;

    public String nickname;

    public String param;

    public String sourceMsgId;

    public int notifyType;
    /**
     * Starts at 1 for new objects; parse does not set it, so parsed messages keep this default.
     */
    public int notifyStatus = 1;
    public String notifyDesc;

    public int status;

    public String clientMsgId;
    public boolean important = false;

    public String groupId;

    public String userId;

    public String publicId;

    public String localPath;

    public boolean traceless;

    public List<String> filePath;

    public ChatMessage() {
    }

    /**
     * Reads strings, ints and the string list in exactly the order writeToParcel writes them;
     * booleans travel as ints, and any non-zero value is read as true.
     */
    private ChatMessage(Parcel source) {
        content = source.readString();
        direction = source.readInt();
        fromClientId = source.readString();
        fromUserId = source.readString();
        msgId = source.readString();
        msgLen = source.readInt();
        msgType = source.readInt();
        nickname = source.readString();
        param = source.readString();
        sendTime = source.readString();
        sourceMsgId = source.readString();
        status = source.readInt();
        clientMsgId = source.readString();
        notifyDesc = source.readString();
        notifyType = source.readInt();
        notifyStatus = source.readInt();
        important = source.readInt() == 0 ? false : true;
        groupId = source.readString();
        userId = source.readString();
        publicId = source.readString();
        localPath = source.readString();
        traceless = source.readInt() == 0 ? false : true;
        // readStringList fills an existing list, so one is created first; the field has no
        // initializer and is null at this point.
        if (filePath == null)
            filePath = new ArrayList<String>();
        source.readStringList(filePath);
    }

    /**
     * Fills only the id, sender, time, content, length, type, status and direction fields through
     * Utils, plus three optString fields that become an empty string when missing from the JSON.
     * Notify, group, user and file fields stay at their defaults.
     */
    public static ChatMessage parse(final JSONObject data) throws Exception {
        ChatMessage message = new ChatMessage();
        message.msgId = Utils.getString(data, "msgId");
        message.clientMsgId = Utils.getString(data, "clientMsgId");
        message.fromUserId = Utils.getString(data, "fromUserId");
        message.nickname = Utils.getString(data, "nickname");
        message.sendTime = Utils.getString(data, "sendTime");
        message.content = Utils.getString(data, "content");
        message.msgLen = Utils.getInt(data, "msgLen");
        message.msgType = Utils.getInt(data, "msgType");
        message.status = Utils.getInt(data, "status");
        message.direction = Utils.getInt(data, "direction");
        message.sourceMsgId = data.optString("sourceMsgId");
        message.fromClientId = data.optString("fromClientId");
        message.param = data.optString("param");

        return message;
    }

    @Override
    public Object clone() {
        ChatMessage o = null;
        try {
            o = (ChatMessage) super.clone();
        } catch (CloneNotSupportedException e) {
            System.out.println(e.toString());
        }
        return o;
    }

    /**
     * Android looks up this static CREATOR to rebuild ChatMessage from a parcel and to size
     * arrays; both overrides delegate to the named helpers.
     */
    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {

        public ChatMessage readFromParcel(Parcel source) {
            return new ChatMessage(source);
        }

        public ChatMessage[] newArrayOfSize(int size) {
            return new ChatMessage[size];
        }

        @Override
        public ChatMessage createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return newArrayOfSize(size);
        }

    };

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeInt(direction);
        dest.writeString(fromClientId);
        dest.writeString(fromUserId);
        dest.writeString(msgId);
        dest.writeInt(msgLen);
        dest.writeInt(msgType);
        dest.writeString(nickname);
        dest.writeString(param);
        dest.writeString(sendTime);
        dest.writeString(sourceMsgId);
        dest.writeInt(status);
        dest.writeString(clientMsgId);
        dest.writeString(notifyDesc);
        dest.writeInt(notifyType);
        dest.writeInt(notifyStatus);
        dest.writeInt(important ? 1 : 0);
        dest.writeString(groupId);
        dest.writeString(userId);
        dest.writeString(publicId);
        dest.writeString(localPath);
        dest.writeInt(traceless ? 1 : 0);
        dest.writeStringList(filePath);
    }
}
