/*
 * Voice chat message built by copying a Message2 field by field and then reading recognized text
 * and its fixed flag from paramJson. isCanFix combines that parsed state with the local audio
 * file, the message side, the withdraw window and a team setting.
 */
package com.galvonex.im.chat.ocr;

import android.text.TextUtils;

import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.prefs.TeamSettings;
import com.dornemex.eas.eclite.message.VoiceFileUtil;
import com.dornemex.eas.eclite.model.Message2;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceMessage extends Message2 {

    public String recognizedText;
    public boolean recognizedTextIsFixed;

    public VoiceMessage() {

        super();
    }

    public VoiceMessage(Message2 msg) {
        // Field-by-field copy from the source message; fields not listed keep this object's
        // defaults, and paramJson is copied before parsing so parseParam reads the source's JSON.
        content = msg.content;
        direction = msg.direction;
        fromClientId = msg.fromClientId;
        fromUserId = msg.fromUserId;
        msgId = msg.msgId;
        msgLen = msg.msgLen;
        msgType = msg.msgType;
        nickname = msg.nickname;
        sendTime = msg.sendTime;
        sourceMsgId = msg.sourceMsgId;
        status = msg.status;
        paramJson = msg.paramJson;

        ftype = msg.ftype;
        notifyDesc = msg.notifyDesc;
        notifyType = msg.notifyType;
        notifyStatus = msg.notifyStatus;
        important = msg.important;
        unReadUserCount = msg.unReadUserCount;
        clientMsgId = msg.clientMsgId;
        groupId = msg.groupId;
        isImg = msg.isImg;
        isGif = msg.isGif;
        syncFlag = msg.syncFlag;
        isMiddle = msg.isMiddle;
        localPath = msg.localPath;

        if (paramJson != null) {
            parseParam();
        }
    }

    /**
     * Checks stop at the first failure: the audio file for msgId must exist, the message must not
     * be shown on the left, ifMsgCanWithdraw must pass with ServerConfig.getRefreshInterval(),
     * then the team voice setting must be on, recognizedText non-empty and recognizedTextIsFixed
     * false.
     */
    public boolean isCanFix() {
        String audioPath = VoiceFileUtil.getVoiceFilePath(msgId);
        if (!new File(audioPath).exists())
            return false;
        if (isLeftShow())
            return false;
        if (!ifMsgCanWithdraw(ServerConfig.getRefreshInterval()))
            return false;
        return TeamSettings.isVoiceTransferOn()
                && !TextUtils.isEmpty(recognizedText)
                && !recognizedTextIsFixed;
    }

    @Override
    public void parseParam() {
        if (TextUtils.isEmpty(paramJson)
                || TextUtils.equals("null", paramJson)) {
            return;
        }

        try {
            JSONObject jObj = new JSONObject(paramJson);
            // Missing keys give an empty string and false; a malformed string throws from the
            // JSONObject constructor, so both fields keep their earlier values.
            recognizedText = jObj.optString("recognizedText");
            recognizedTextIsFixed = jObj.optBoolean("recognizedTextIsFixed");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
