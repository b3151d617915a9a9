package com.galvonex.im.chat.entity;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.Message2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file message (msgType 8 and 15, and the files of other kinds): the file's id, name, extension, size and kind (ftype 1/2 image, 3 video, 4 voice) from its paramJson.
 */
public class FileMessageWrapper extends Message2 {
    public String fileId;
    public String name;
    public String ext;
    public String size;
    public String previewId;
    public String emojiType;
    public String folderId;
    public String folderName;
    public String uploadDate;
    public String mergeId;
    public boolean isEncrypted;

    public FileMessageWrapper() {
    }

    /**
     * Copies the message and reads the type's fields from its paramJson.
     */
    public FileMessageWrapper(Message2 msg) {
        copy(msg);
        nickname = msg.nickname;
        fromClientId = msg.fromClientId;
        sourceMsgId = msg.sourceMsgId;
        clientMsgId = msg.clientMsgId;
        notifyDesc = msg.notifyDesc;
        notifyType = msg.notifyType;
        notifyStatus = msg.notifyStatus;
        unReadUserCount = msg.unReadUserCount;
        replyMsgId = msg.replyMsgId;
        replyPersonName = msg.replyPersonName;
        replySummary = msg.replySummary;
        replyType = msg.replyType;
        replyTitle = msg.replyTitle;
        replyImgUrl = msg.replyImgUrl;
        replyURI = msg.replyURI;
        ftype = msg.ftype;
        isGif = msg.isGif;
        isImg = msg.isImg;
        isMiddle = msg.isMiddle;
        bgType = msg.bgType;
        parseParam();
    }

    @Override
    public void parseParam() {
        if (TextUtils.isEmpty(paramJson) || TextUtils.equals("null", paramJson)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(paramJson);
            fileId = json.optString("file_id", fileId);
            name = json.optString("name", name);
            ext = json.optString("ext", ext);
            size = json.optString("size", size);
            ftype = json.optInt("ftype", ftype);
            previewId = json.optString("previewId", previewId);
            emojiType = json.optString("emojiType", emojiType);
            folderId = json.optString("folderId", folderId);
            folderName = json.optString("folderName", folderName);
            uploadDate = json.optString("uploadDate", uploadDate);
            mergeId = json.optString("mergeId", mergeId);
            isEncrypted = json.optBoolean("isEncrypted", isEncrypted);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
