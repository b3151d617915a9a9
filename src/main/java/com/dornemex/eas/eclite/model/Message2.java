/*
 * Holds one IM message as a serializable record and decides how it is shown and which actions it
 * allows. `parse` fills the fields from a server JSON object, keeping the raw `param` object as
 * `paramJson`. `transMsg` then calls `parseParam` and wraps the record in a typed subclass chosen
 * by `msgType`, and for some types by `replyType`, `ftype` or the file extension. The many
 * `if…`/`is…` predicates combine `msgType`, `ftype` and wrappers built from `this` to gate UI
 * actions such as relay, share, collect, withdraw and reply. The static helpers read single bits
 * of `status` and split long text.
 */
package com.dornemex.eas.eclite.model;

import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.im.chat.entity.FileMessageWrapper;
import com.galvonex.im.chat.entity.ImageMsg;
import com.galvonex.im.chat.entity.ImageTextMsg;
import com.galvonex.im.chat.entity.MergeMessageWrapper;
import com.galvonex.im.chat.entity.MultiImageTextMsg;
import com.galvonex.im.chat.entity.RedPacketMsg;
import com.galvonex.im.chat.entity.ShareMsg;
import com.galvonex.im.chat.entity.SystemMsg;
import com.galvonex.im.chat.entity.TextLinkMsg;
import com.galvonex.im.chat.entity.TextMsg;
import com.galvonex.im.chat.entity.TracelessMsg;
import com.galvonex.im.chat.entity.UnknownMsg;
import com.galvonex.im.chat.entity.VideoMsg;
import com.galvonex.im.chat.entity.WithdrawInfo;
import com.galvonex.im.chat.reply.ForwardMessage;
import com.galvonex.im.chat.reply.ReplyMessage;
import com.galvonex.im.chat.appmsg.AppLinkMessage;
import com.galvonex.im.chat.ocr.VoiceMessage;
import com.galvonex.im.chat.ocr.OcrMessageItem;
import com.galvonex.imsdk.push.PushLogger;
import com.galvonex.utils.DateFormatUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据结构类： 用于支持IM消息类型。
 *
 *
 */
public class Message2 implements Serializable {
    private static final long serialVersionUID = -8729135065071879174L;

    public static final String CLIENT_IOS = "10200";
    public static final String CLIENT_ANDROID = "10201";
    public static final String CLIENT_WEB = "10203";
    public static final String CLIENT_DESKTOP = "10204";
    public static final String CLIENT_WEIXIN = "10205";
    public static final int NOTIFY_TYPE_MENTION = 1;  // 1@你
    public static final int NOTIFY_TYPE_TASK = 2;  // 2 任务
    public static final int NOTIFY_TYPE_APP = 3;

    public String msgId;
    public String groupId;
    public String fromUserId;
    public String nickname;
    public String sendTime = "";
    public int msgLen;
    /**
     * Numeric type code that `transMsg` and every predicate below switch on; `transMsg` sets it to
     * -1 for codes it does not map.
     */
    public int msgType;
    public String type;
    public String content;
    /**
     * Bit field read by the static helpers: bit 0 read, bit 1 notified by message, bit 2 notified
     * by phone.
     */
    public int status;
    /**
     * 0 means the message is shown on the left, which `ifMsgCanWithdraw` treats as sent by someone
     * else.
     */
    public int direction;
    public boolean important;
    public int syncFlag = 1;
    public String localPath; // 消息中存在的本地路径。
    public String clientMsgId;
    public String replyMsgId;//回复源msgid
    public String replyPersonName;//回复源用户名
    public String replySummary;//回复源内容
    public int replyType;//回复源类型
    public String replyTitle;//回复源标题
    public String replyImgUrl;//回复源图片url
    public String replyURI;//回复源app信息
    /**
     * String form of the server's `param` object, as set by `parse`; `parseParam` and `parseBg`
     * read it.
     */
    public String paramJson;//消息参数jsonstr

    public boolean isImg = false;

    public boolean isImg() {
        return isImg;
    }

    public void setIsImg(boolean isImg) {
        this.isImg = isImg;
    }

    public String bgType = "0";//背景主题

    public String notifyDesc;//通知信息
    public int notifyType;
    public int notifyStatus = 1;//默认高亮1
    public String sourceMsgId;//在待办和动态中 指向公共号
    public String fromClientId;
    public TodoStatus mTodoStatusItem = new TodoStatus();
    public int mCompressPercent;
    public boolean bCompressing = false;
    public int effectiveDuration;//是否有效时长
    /**
     * For type 8, filled from `paramJson` by `parseParam`; the predicates read it directly.
     */
    public int ftype;
    public int isGif;//是否是gif格式图片
    public int unReadUserCount = 0;
    /*是否居中显示*/
    public boolean isMiddle;
    /* 是否是视频消息... */
    public boolean isVideo;

    public int percent;
    public int preFetchFlag;/*是否优化发送.1表示优化发送*/
    /**
     * Chunk size in characters used by `getParksMsg`.
     */
    public static final int MSG_SINGLE_MAX_LEN = 500;

    /**
     * Splits text into chunks of `MSG_SINGLE_MAX_LEN`. `isNeedCutMsg` returns false, so the whole
     * message goes into a one-element list.
     */
    public static List<String> getParksMsg(String message) {
        List<String> partsMsgList = new ArrayList<String>();
        if (isNeedCutMsg(message)) {
            int lastIndex = 0;
            // Ceiling division of the length by the chunk size. For example, 1201 chars gives 2
            // plus 1 for the remainder of 201, so 3 parts: [0,500), [500,1000) and [1000,1201).
            int len = message.length() / MSG_SINGLE_MAX_LEN + ((message.length() % MSG_SINGLE_MAX_LEN > 0) ? 1 : 0);
            for (int i = 0; i < len; i++) {
                lastIndex = (i + 1) * MSG_SINGLE_MAX_LEN;
                // Clamps the last chunk's end to the string length so `substring` stays in range.
                if ((lastIndex) > message.length()) {
                    lastIndex = message.length();
                }
                String m = message.substring(i * MSG_SINGLE_MAX_LEN, lastIndex);
                partsMsgList.add(m);
                PushLogger.logMessage("getParksMsg == " + m);
            }
        } else {
            partsMsgList.add(message);
        }
        return partsMsgList;
    }

    /**
     * 是否需要分包处理
     *
     * @param message
     * @return
     */
    public static boolean isNeedCutMsg(String message) {
        return false;
    }

    /**
     * 判断消息是否已读。
     *
     * @param status
     * @return boolean
     */
    public static boolean isHasRead(int status) {
        // Tests bit 0; for example, status 5 (binary 101) is read, and status 4 is not.
        return (status & 01) == 0x01;
    }

    public static boolean isHasNotifyByMessage(int status) {
        // Tests bit 1; status 5 gives false, status 6 gives true.
        return ((status >> 1) & 0x01) == 0x01;
    }

    public static boolean isHasNotifyByPhone(int status) {
        // Tests bit 2; status 5 gives true.
        return ((status >> 2) & 0x01) == 0x01;
    }

    /**
     * 设置消息未读的状态。
     *
     * @param status
     * @return int
     */
    public static int resetUnReadStatus(int status) {
        // Returns the status with bit 0 set, for example 4 becomes 5. The caller must store the
        // result, since only the local copy is changed.
        return status |= 01;
    }

    /**
     * 功能描述：解析背景
     *
     * @param msg
     */
    public static void parseBg(Message2 msg) {
        // Resets to "0" first, so a missing, null or unparseable `bgType` in `paramJson` leaves
        // the default. Parse errors are only printed.
        msg.bgType = "0";
        if (msg.paramJson != null && msg.paramJson != "") {
            try {
                JSONObject param;
                param = new JSONObject(msg.paramJson);
                if (param.has("bgType") && !param.isNull("bgType")) {
                    msg.bgType = param.getString("bgType");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 功能描述：解析消息
     *
     * @param obj
     * @return
     * @throws Exception
     */
    public static Message2 parse(JSONObject obj) throws Exception {
        // The scalar fields come from the top-level object. Everything under `param` is read only
        // when that key exists and is non-null.
        Message2 msg = new Message2();
        msg.msgId = BaseResponse.getString(obj, "msgId");
        msg.clientMsgId = BaseResponse.getString(obj, "clientMsgId");
        msg.fromUserId = BaseResponse.getString(obj, "fromUserId");
        msg.nickname = BaseResponse.getString(obj, "nickname");
        msg.sendTime = BaseResponse.getString(obj, "sendTime");
        msg.content = BaseResponse.getString(obj, "content");
        msg.msgLen = BaseResponse.getInt(obj, "msgLen");
        msg.msgType = BaseResponse.getInt(obj, "msgType");
        msg.status = BaseResponse.getInt(obj, "status");
        msg.direction = BaseResponse.getInt(obj, "direction");
        msg.sourceMsgId = obj.optString("sourceMsgId");// 公共号id

        msg.fromClientId = obj.optString("fromClientId");// "fromClientId":"10204", String
        if (StringUtils2.isEmpty(msg.sourceMsgId)) {
            msg.mTodoStatusItem.msgId = msg.msgId;
            msg.mTodoStatusItem.msgFrom = TodoStatus.FROM_OTHER;
        } else {
            msg.mTodoStatusItem.msgId = msg.sourceMsgId;
            msg.mTodoStatusItem.msgFrom = TodoStatus.FROM_PUBACC;
        }

        // Early return leaves `paramJson` null, `notifyStatus` 1 and `bgType` "0".
        if (!obj.has("param") || obj.isNull("param"))
            return msg;

        msg.paramJson = obj.optJSONObject("param").toString();
        msg.notifyDesc = obj.optJSONObject("param").optString("notifyDesc");
        msg.notifyType = obj.optJSONObject("param").optInt("notifyType");
        // With no notify text the status stays highlighted (1). Otherwise it takes the message's
        // `status`.
        msg.notifyStatus = StringUtils2.isBlank(msg.notifyDesc) ? 1 : msg.status;
        msg.important = obj.optJSONObject("param").optBoolean("important", false);

        msg.replyMsgId = obj.optJSONObject("param").optString("replyMsgId");
        msg.replySummary = obj.optJSONObject("param").optString("replySummary");
        msg.replyPersonName = obj.optJSONObject("param").optString("replyPersonName");
        msg.replyType = obj.optJSONObject("param").optInt("replyType");
        msg.replyTitle = obj.optJSONObject("param").optString("replyTitle");
        msg.replyImgUrl = obj.optJSONObject("param").optString("replyImgUrl");
        msg.replyURI = obj.optJSONObject("param").optString("replyURI");

        msg.type = obj.optJSONObject("param").optString("type");
        //背景主题
        if (obj.has("bgType") && !obj.isNull("bgType")) {
            msg.bgType = obj.getString("bgType");
        } else {
            msg.bgType = "0";
        }
        return msg;
    }

    /**
     * For replies, prefixes the content with the resource string and the replied person's name. A
     * null name is replaced in the field itself with "**", so later calls see "**".
     */
    public String getMsgContentForShowing() {
        if (isReplyMsg()) {
            StringBuilder sb = new StringBuilder();
            if (replyPersonName == null) {
                replyPersonName = "**";
            }
            if (replyPersonName != null) {
                sb.append(CursorUtils.getString(R.string.ext_466));
                sb.append(replyPersonName);
                sb.append("：");
            }
            sb.append(content);
            return sb.toString();
        }
        return content;
    }

    /**
     * Builds "name：summary" for replies, with newline characters removed from the summary.
     * Non-replies get the plain content.
     */
    public String getMsgReplyForShowing() {
        if (isReplyMsg()) {
            StringBuilder sb = new StringBuilder();
            if (replyPersonName == null) {
                replyPersonName = "**";
            }
            if (replyPersonName != null) {
                sb.append(replyPersonName);
                sb.append("：");
            }
            if (replySummary != null)
                sb.append(replySummary.replaceAll("\\n", ""));
            return sb.toString();
        }
        return content;
    }

    /**
     * Returns null for non-replies, so callers must check before using the text.
     */
    public String getMsgReplySummaruForHight() {
        if (isReplyMsg()) {
            return "：(" + replySummary + ")//\n";
        }
        return null;
    }

    /**
     * A message counts as a reply whenever `replyMsgId` is non-empty, whatever its `replyType`.
     */
    public boolean isReplyMsg() {
        return !TextUtils.isEmpty(replyMsgId);
    }

    public String getReplyHint() {
        return CursorUtils.getString(R.string.ext_466) + nickname;
    }

    public String getSendReplySummary() {
        return content;
    }

    /**
     * Returns null for null input. Otherwise it returns a new typed wrapper built from `src`;
     * every branch, including the default, replaces `ret`.
     */
    public static Message2 transMsg(final Message2 src) {
        if (src == null)
            return null;
        // Must run before the switch so that `ftype` is filled from `paramJson` for type 8.
        src.parseParam();
        // Reset so that only the branches below which set it make the message display centred.
        src.isMiddle = false;
        Message2 ret = src;
        switch (src.msgType) {
            case 0:
            case 1: {
                ret = new SystemMsg(src);
                ret.isMiddle = true;
                break;
            }
            case 2: {
                ret = new TextMsg(src);
                // `replyType` 3 becomes a `ReplyMessage` and 2 a `ForwardMessage`. Both are
                // rebuilt from `src`, not from the `TextMsg`; type 1 or any other value stays a
                // `TextMsg`.
                if (!TextUtils.isEmpty(((TextMsg) ret).replyMsgId) && ((TextMsg) ret).replyType != 1) {
                    if (((TextMsg) ret).replyType == 3) {
                        ret = new ReplyMessage(src);
                    } else if (((TextMsg) ret).replyType == 2) {
                        ret = new ForwardMessage(src);
                    }
                }

                break;
            }
            case 3: {
                ret = new VoiceMessage(src);
                // Voice with recognized text becomes an OCR item only while the team
                // voice-transfer setting is on.
                if (!TextUtils.isEmpty(((VoiceMessage) ret).recognizedText) && TeamSettings.isVoiceTransferOn()) {
                    ret = new OcrMessageItem(src);
                }
                break;
            }
            case 4: {
                ret = new ImageMsg(src);
                break;
            }
            case 5: {
                ret = new TextLinkMsg(src);
                ret.isMiddle = true;
                break;
            }
            case 6: {
                ImageTextMsg it = new ImageTextMsg(src);
                // Multi-news image-text is rewrapped from the `ImageTextMsg`; both forms are
                // centred.
                if (it.isTypeNewsMutil()) {
                    ret = new MultiImageTextMsg(it);
                } else {
                    ret = it;
                }
                ret.isMiddle = true;
                break;
            }
            case 7: {
                ret = new ShareMsg(src);
                // `customStyle` 3 turns a share into an app link built from `src`.
                if (((ShareMsg) ret).customStyle == 3) {
                    ret = new AppLinkMessage(src);
                }
                break;
            }
            case 8:
            case 15: {
                FileMessageWrapper file = new FileMessageWrapper(src);
                // Checks run in this order: `ftype` 1 or 2, or an image extension, becomes an
                // image; 3 becomes video; 4 becomes voice; anything else stays a plain file
                // wrapper.
                if (file.ftype == 1 || file.ftype == 2 || ImageUtils.isImageFile(file.ext)) {
                    ret = new ImageMsg(file);
                } else if (file.ftype == 3) {
                    ret = new VideoMsg(file);
                } else if (file.ftype == 4) {// 语音文件转换：对应语音消息
                    ret = new VoiceMessage(file);
                } else
                    ret = file;
                break;
            }
            case 9: {
                ret = new WithdrawInfo(src);
                ret.isMiddle = true;
                break;
            }
            case 10: {
                ret = new ImageMsg(src);
                break;
            }
            case 13: {
                ret = new RedPacketMsg(src);
                break;
            }
            case 14: {
                ret = new TracelessMsg(src);
                break;
            }
            case 16: { //合并转发消息
                ret = new MergeMessageWrapper(src);
                break;
            }
            default: {
                ret = new UnknownMsg(src);
                // Marks unmapped codes as -1 so later checks on `msgType` treat them as unknown.
                ret.msgType = -1;
                break;
            }
        }

        return ret;
    }

    /**
     * Only type 8 gets `ftype` from JSON; for other types it keeps its current value, 0 by
     * default. A missing key gives 0, and a parse error is printed and ignored.
     */
    public void parseParam() {
        if (msgType == 8 && !TextUtils.isEmpty(paramJson)) {
            try {
                JSONObject jsonObject = new JSONObject(paramJson);
                ftype = jsonObject.optInt("ftype");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overwrites the listed fields from `src`. `clientMsgId`, `nickname` and the reply and notify
     * fields are not touched.
     */
    public void copy(final Message2 src) {
        this.msgId = src.msgId;
        this.groupId = src.groupId;
        this.fromUserId = src.fromUserId;
        // A blank incoming `sendTime` keeps the existing one.
        if (!StringUtils2.isBlank(src.sendTime)) {
            this.sendTime = src.sendTime;
        }
        this.msgLen = src.msgLen;
        this.msgType = src.msgType;
        this.content = src.content;
        this.status = src.status;
        this.direction = src.direction;
        this.important = src.important;
        this.syncFlag = src.syncFlag;
        this.paramJson = src.paramJson;
        if (!TextUtils.isEmpty(src.localPath)) //优先使用新泛型中的本地文件路径
            this.localPath = src.localPath;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null) {
            if (o == this)
                return true;
            Message2 obj = (Message2) o;
            // Equal when a non-empty `msgId` or `clientMsgId` of this object matches either id of
            // the other. For example, this `msgId` "a" equals another message whose `clientMsgId`
            // is "a".
            boolean ret = (!TextUtils.isEmpty(msgId) && (TextUtils.equals(msgId, obj.msgId)
                    || TextUtils.equals(msgId, obj.clientMsgId)))
                    || (!TextUtils.isEmpty(clientMsgId) && (TextUtils.equals(clientMsgId, obj.msgId)
                    || TextUtils.equals(clientMsgId, obj.clientMsgId)));
            return ret;
        }
        return false;
    }

    public boolean isShowCloudDisk() {
        // Uses the field filled by `parseParam`, so it is false until that has run on a type 8
        // message.
        return msgType == 8 && (ftype == 0 || ftype == 1);
    }

    public boolean isCanMoveFile() {
        if (msgType == 8 || msgType == 15) {
            FileMessageWrapper file = new FileMessageWrapper(this);
            // Movable only for ordinary files (`ftype` 0) whose extension is not an image type.
            return ftype == 0 && !ImageUtils.isImageFile(file.ext);
        }
        return false;
    }

    public boolean isShowVoiceTrans() {
        if (msgType == 3) {
            VoiceMessage voiceMessage = new VoiceMessage(this);
            // For voice, this is the exact opposite of `isVoiceCanCopy`: true when there is no
            // transcription or the setting is off.
            return TextUtils.isEmpty(voiceMessage.recognizedText) || !TeamSettings.isVoiceTransferOn();
        }
        return false;
    }

    public boolean ifOnlyShareToStatus() {
        if (!UserPrefs.isPersonalSpace() && (msgType == 10 || msgType == 8)) {
            // Outside personal space, types 10 and 8 are limited to status sharing unless the
            // param marks them as an "original" emoji.
            return TextUtils.isEmpty(paramJson) || !TextUtils.equals(new FileMessageWrapper(this).emojiType, "original");
        }
        return false;
    }

    public boolean isOriginalEmoji() {
        if (msgType == 8) {
            FileMessageWrapper file = new FileMessageWrapper(this);
            return TextUtils.equals("original", file.emojiType);
        }
        return false;
    }

    /**
     * Gives the same result as `isOriginalEmoji`.
     */
    public boolean isEmojiOriginal() {
        if (msgType == 8) {
            FileMessageWrapper file = new FileMessageWrapper(this);
            return TextUtils.equals(file.emojiType, "original");
        }
        return false;
    }

    public boolean isVideoMsg() {
        return (msgType == 8 || msgType == 15) && ftype == 3;
    }

    public boolean isShowWorkPlan() {
        // True for copyable voice, text, share, and type 8 files with `ftype` 0 or 1.
        return isVoiceCanCopy() || msgType == 2 || msgType == 7 || (msgType == 8 && (ftype == 0 || ftype == 1));
    }

    public boolean isVoiceCanCopy() {
        if (msgType == 3) {
            VoiceMessage voiceMessage = new VoiceMessage(this);
            return TeamSettings.isVoiceTransferOn() && !TextUtils.isEmpty(voiceMessage.recognizedText);
        }
        return false;
    }

    public boolean isLeftShow() {
        return direction == 0;
    }

    public boolean isVoiceMsg() {
        return msgType == 3;
    }

    public boolean isFileMsg() {
        return msgType == 4 || msgType == 8 || msgType == 15;
    }

    //1:1会话
    public boolean isCanMerge(int chatType) {
        return chatType == 1 || chatType == 2;
    }

    public boolean ifWithdrawMsg() {
        return this.msgType == 9 && TextUtils.equals("withdrawMsg", type);
    }

    /**
     * Checks run in order: merged messages (16) are always relayable; 3, 4 and 5 never are; type
     * 10 is blocked only for original emoji; encrypted type 15 is blocked; everything else is
     * allowed.
     */
    public boolean ifCanRelay() {
        if (msgType == 16) {
            return true;
        }
        if (msgType == 3 || msgType == 4 || msgType == 5) {
            return false;
        }
        if (msgType == 10) {
            return !TextUtils.equals(new ImageMsg(this).emojiType, "original");
        }
        if (msgType == 15 && new FileMessageWrapper(this).isEncrypted) {
            return false;
        }
        return true;
    }

    public boolean ifCanMark() {
        // Only text, share and type 8 can be marked, and type 8 excludes original emoji and video
        // (`ftype` 3).
        if (msgType != 2 && msgType != 7 && msgType != 8) {
            return false;
        }
        if (msgType == 8) {
            FileMessageWrapper file = new FileMessageWrapper(this);
            return !TextUtils.equals("original", file.emojiType) && file.ftype != 3;
        }
        return true;
    }

    public boolean ifFileCollection() {
        if (msgType == 8) {
            FileMessageWrapper file = new FileMessageWrapper(this);
            // Type 8 qualifies when there is no param or it is not an original emoji, and it is
            // not video.
            return (TextUtils.isEmpty(file.paramJson) || !TextUtils.equals("original", file.emojiType)) && file.ftype != 3;
        }
        return false;
    }

    public boolean ifFavoriteMsg() {
        return msgType == 9 && TextUtils.equals(type, "favorite");
    }

    /**
     * The window is `minute` × 60000 ms, so 2 gives 120000 ms. Because of `Math.abs`, send times
     * in the future also pass, and a `sendTime` that does not parse returns false.
     */
    public boolean ifMsgCanWithdraw(int minute) {
        if (isLeftShow())//不是自己发的不能撤回
            return false;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // `sendTime` is read as "yyyy-MM-dd HH:mm:ss" in GMT+8, whatever the device's zone is.
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            long lt = dateFormat.parse(sendTime).getTime();
            return Math.abs(DateFormatUtils.currentTimeMillis() - lt) <= (minute * 60 * 1000);
        } catch (ParseException ex) {
            return false;
        }
    }

    // 发送5分钟内可重新编辑
    public boolean isMsgCanReEdit() {
        // Same time check as withdraw with a fixed 300000 ms (5 min) window, but without the
        // direction check.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            long lt = dateFormat.parse(sendTime).getTime();
            return Math.abs(DateFormatUtils.currentTimeMillis() - lt) <= 300000L;
        } catch (ParseException ex) {
            return false;
        }
    }

    public boolean ifCanShare() {
        // Personal space blocks sharing, and only types 10, 2 and 6 pass.
        if (UserPrefs.isPersonalSpace() ||
                (msgType != 10 && msgType != 2 && msgType != 6))
            return false;

        // Only a receiver that already is a file wrapper gets the emoji and video exclusion.
        if (this instanceof FileMessageWrapper) {
            FileMessageWrapper file = new FileMessageWrapper(this);
            return !TextUtils.equals(file.emojiType, "original") && file.ftype != 3;
        }
        return true;
    }


    public boolean isCanCollection() {
        // The exclusions are tested before the allowances, so status 5 blocks even text. Types 3,
        // 4, 7 and 10 fall through to false.
        if (status == 5 ||
                msgType == 5 || msgType == 6
                || msgType == 15 || msgType == 9 || msgType == 0) {
            return false;
        }
        if (msgType == 2 || msgType == 16)
            return true;

        if (msgType == 8 && !isOriginalEmoji()) {
            FileMessageWrapper file = new FileMessageWrapper(this);
            // Type 8 is collectable unless `ftype` is 4 (voice file) or 2.
            return !(file.ftype == 4 || file.ftype == 2);
        }
        return false;
    }

    public boolean isSupportReply() {
        if (msgType == 2 || (msgType == 3 && TeamSettings.isVoiceTransferOn()
                && !TextUtils.isEmpty(new VoiceMessage(this).recognizedText))) {
            return true;
        }
        if (msgType == 8 || msgType == 15) {
            FileMessageWrapper file = new FileMessageWrapper(this);
            if (isOriginalEmoji()) {
                return false;
            }
            // Uses this object's `ftype`, not the wrapper's. An image extension qualifies unless
            // `ftype` is 2.
            if (ftype == 1 || ftype == 0 || (ImageUtils.isImageFile(file.ext) && ftype != 2)) {
                return true;
            }
        }
        // Share messages (7) are the last type that can be replied to.
        return msgType == 7;
    }

    public boolean isTypeNewsMutil() {
        if (msgType == 6) {
            ImageTextMsg msg = new ImageTextMsg(this);
            // Model "3" marks multi-news, the same check `transMsg` uses to pick
            // `MultiImageTextMsg`.
            return "3".equals(msg.model);
        }
        return false;
    }

    public boolean isTypeNewsTodo(ChatGroup group) {
        if (msgType == 6) {
            ImageTextMsg msg = new ImageTextMsg(this);
            return (group != null && group.groupType == 8) ||
                    (msg.todoNotify && !"4".equals(msg.model));
        }
        return false;
    }

    @Override
    public String toString() {
        return "msgId:" + msgId + " status:" + status;
    }

}
