/*
 * Builds the outgoing chat message model and converts it to and from stored messages. Factory
 * methods turn a received message, a shared file, a web page, a news attachment, a status or a
 * video into a SendMessageItem, filling msgType, content and a JSON param string.
 * buildSendMessageItemParam then merges mention, importance and reply data into that param before
 * sending. After the server answers, changeToRec turns the item into a Message2 and moves voice
 * and image files from paths keyed by the local msgId to paths keyed by the server msgId. The
 * param string is the shared state that most methods parse and rewrite, and the optional Bundle
 * carries local file paths between these steps.
 */
package com.dornemex.eas.eclite.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.domain.Status;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.util.ListUtils;
import com.dornemex.eas.eclite.media.ImageSizes;
import com.dornemex.eas.eclite.message.VoiceFileUtil;
import com.dornemex.eas.eclite.message.SendMessageResponse;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.galvonex.im.chat.entity.FileMessageWrapper;
import com.galvonex.im.chat.entity.ImageTextMsg;
import com.galvonex.im.chat.message.ChatMessageFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送消息项类<br>
 */
public class SendMessageItem implements Serializable, Cloneable {
    /**
     * Summary texts are read from resources once, when the class is first loaded. changeToRec
     * shows TRACELESS_NORMAL_CONTENT in place of the real content for any traceless message, so
     * the stored copy never holds the hidden text.
     */
    public static final String TRACELESS_NORMAL_CONTENT = CursorUtils.getResString(R.string.ext_273);
    public static final String VOICE_NORMAL_CONTENT = CursorUtils.getResString(R.string.ext_274);
    public static final String IMAGE_NORMAL_CONTENT = CursorUtils.getResString(R.string.ext_275);
    public static final String FILE_NORMAL_CONTENT = CursorUtils.getResString(R.string.ext_276);
    public static final String FILE_SEC_NORMAL_CONTENT = CursorUtils.getResString(R.string.ext_277);

    /**
     * Marker stored in localPath by changeFromRecMessageItem when an image has no local path, no
     * thumbnail and no large file on disk. It is not a real file path.
     */
    public static final String RESET_IMG_PATH = "reset_img_path";
    public static final int TRACELESS_MAX_INPUT = 140;
    private static final long serialVersionUID = 2843821277598571968L;
    /**
     * 消息目标组ID（群聊时）
     */
    public String groupId;
    /**
     * 消息目标组类型（群聊时）
     */
    public int groupType;
    /**
     * 消息目标用户ID
     */
    public String toUserId;
    /**
     * 消息内容
     */
    public String content;
    /**
     * 消息长度
     */
    public int msgLen;
    /**
     * 消息类型
     */
    public int msgType;

    /**
     * notifyTo holds the ids of mentioned people and is built up by buildSendMessageItemParam.
     * notifyType is set to 1 there as soon as any mention name or reply target is found.
     */
    public List<String> notifyTo;
    public int notifyType;

    /**
     * 是否为GIF图片
     */
    public int isGif;
    /**
     * 消息时间
     */
    public String sendTime;

    /**
     * 附加参数（JSON）
     */
    public String param;

    /**
     * 是否重要消息
     */
    public boolean important = false;

    /**
     * 是否阅后即焚
     */
    public boolean traceless = false;

    /**
     * Holds local file paths under the keys "Voice", "SmallImg", "BigImg" and the flag
     * "isOriginImage". Read it through getBundle(), which creates it on first use, because the
     * field itself may be null.
     */
    public Bundle bundle;

    /**
     * A random UUID is assigned at construction and serves as the local id until the server
     * returns its own id in changeToRec.
     */
    public String msgId;

    public String localPath;

    public boolean isVideo;
    public String publicId;
    /**
     * Filled only from the string entries of the "filePath" array in param. Other JSON value types
     * in that array are skipped.
     */
    public List<String> filePath;
    public String size;//文件大小

    /* 消息转发字段 */
    public String forwardPersonName;
    public String forwardGroupName;
    public String forwardSendTime;
    /* 消息回复字段 */
    public String replyMsgId;//被回复的消息id
    public String replyPersonName;//被回复的人的name
    public String replySummary;//被回复消息的消息简介，主要用来展示
    public String name;//名称
    public String ext;//后缀
    public String replyTitle;//被回复消息的title
    public String replyURI;//被回复消息的URI
    public String replyImgUrl;//被回复消息的ImgUrl

    public int replyType;//被回复的消息类型

    /**
     * 被@的人员ID
     */
    public List<String> mMentionIds;

    /**
     * Rewrites the item's param JSON in place and returns the same instance. Existing param keys
     * are kept, and mention, important and reply keys are added or overwritten. A JSONException
     * stops the work, leaves param unchanged and is only printed.
     */
    public static SendMessageItem buildSendMessageItemParam(SendMessageItem createSendMessageItem) {
        try {
            JSONObject json = new JSONObject();

            if (createSendMessageItem.param != null)
                json = new JSONObject(createSendMessageItem.param);

            // Mentions are only looked for when there is text content, so a reply with empty
            // content adds no notify data, although the reply fields below are still written.
            if (!StringUtils2.isEmpty(createSendMessageItem.content)) {
                List<String> notifyToNames = ListUtils.extractMentions(createSendMessageItem.content);
                // A reply also notifies the replied-to person. Their name is put at index 0 so it
                // is resolved before the names mentioned in the text.
                if (!TextUtils.isEmpty(createSendMessageItem.replyMsgId)) {
                    if (notifyToNames == null) {
                        notifyToNames = new ArrayList<String>();
                        notifyToNames.add(createSendMessageItem.replyPersonName);
                    } else {
                        notifyToNames.add(0, createSendMessageItem.replyPersonName);
                    }
                }
                if (notifyToNames != null && !notifyToNames.isEmpty()) {
                    createSendMessageItem.notifyType = 1;

                    //查询当前群是不是允许@所有人
                    if (notifyToNames.contains("ALL")) {
                        ChatGroup chatGroup = null;
                        if (createSendMessageItem.groupId != null) {
                            GroupCacheDao groupdao = new GroupCacheDao(MelvenixApplication.getContext());
                            groupdao.useGroupCacheTable(ChatGroup.isExtGroupByGroupId(createSendMessageItem.groupId));
                            chatGroup = groupdao.getGroup(createSendMessageItem.groupId);
                        }
                        //群管理员或者不仅限于群管理员才可以@所有人
                        if (chatGroup != null && (chatGroup.isGroupManagerIsMe() || !chatGroup.isOnlyManagerCanAtAll())) {
                            json.put("notifyType", createSendMessageItem.notifyType);
                            json.put("notifyToAll", true);
                            json.put("notifyTo", new JSONArray());
                        }
                    } else {
                        // Participants are loaded by groupId, so mention names can only be matched
                        // to ids within the target group.
                        List<Person> participant = GroupCacheDao.loadPaticipant(createSendMessageItem.groupId);

                        //群参与人不为空
                        if (participant != null && !participant.isEmpty()) {
                            List<String> personIds = new ArrayList<String>();

                            for (String notifyToName : notifyToNames) {
                                if (notifyToName != null) {
                                    // personIds is reused for each name and is cleared here, so
                                    // the size check below only counts matches for the current
                                    // name.
                                    personIds.clear();
                                    for (Person person : participant) {
                                        if (person != null && notifyToName.equals(person.name)) {
                                            if (createSendMessageItem.notifyTo == null)
                                                createSendMessageItem.notifyTo = new ArrayList<String>();

                                            // When explicit mention ids were chosen, a person is
                                            // added only if their id is in that set, so two people
                                            // with the same name can be told apart. Without that
                                            // set, the matches are only gathered and checked
                                            // below.
                                            if (createSendMessageItem.mMentionIds != null && createSendMessageItem.mMentionIds.size() > 0) {
                                                if (createSendMessageItem.mMentionIds.contains(person.id)) {
                                                    createSendMessageItem.notifyTo.add(person.id);
                                                }
                                            } else {
                                                personIds.add(person.id);
                                            }

                                        }

                                    }
                                    // A name is resolved only if exactly one participant has it.
                                    // For example, if two participants are named "Li" and no
                                    // mMentionIds are set, personIds holds 2 ids and neither is
                                    // added.
                                    if (personIds.size() == 1) {
                                        createSendMessageItem.notifyTo.addAll(personIds);
                                    }
                                }
                            }
                        }

                        // notifyTo is created at the first name match, so param gets notify keys
                        // only when at least one name matched a participant. It can still be an
                        // empty array if every match was filtered out by mMentionIds.
                        if (createSendMessageItem.notifyTo != null) {
                            json.put("notifyType", createSendMessageItem.notifyType);
                            json.put("notifyTo", new JSONArray(createSendMessageItem.notifyTo));
                        }
                    }
                }
            }

            if (createSendMessageItem.important) {
                json.put("important", createSendMessageItem.important);
            }

            if (!TextUtils.isEmpty(createSendMessageItem.replyMsgId)) {
                json.put("replyMsgId", createSendMessageItem.replyMsgId);
                json.put("replyPersonName", createSendMessageItem.replyPersonName);
                if (!TextUtils.isEmpty(createSendMessageItem.replySummary)) {
                    json.put("replySummary", createSendMessageItem.replySummary);
                }
                if (!TextUtils.isEmpty(createSendMessageItem.replyTitle)) {
                    json.put("replyTitle", createSendMessageItem.replyTitle);
                }
                if (!TextUtils.isEmpty(createSendMessageItem.replyImgUrl)) {
                    json.put("replyImgUrl", createSendMessageItem.replyImgUrl);
                }
                if (!TextUtils.isEmpty(createSendMessageItem.replyURI)) {
                    json.put("replyURI", createSendMessageItem.replyURI);
                }
                // replyType is always written for a reply, even when it is 0, while the optional
                // text fields are written only when they are non-empty.
                json.put("replyType", createSendMessageItem.replyType);
            }

            // This key is only used locally and is removed so it is never sent with the param.
            json.remove("LocalDrawableKey"); // 删除内部参数

            createSendMessageItem.param = json.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return createSendMessageItem;

    }

    public SendMessageItem() {
        msgId = UUID.randomUUID().toString();
    }

    /**
     * Gives the item a new local id, for example before an earlier item is sent again as a new
     * message.
     */
    public void resetMsgId() {
        msgId = UUID.randomUUID().toString();
    }

    /**
     * 重置发送项数据<br>
     */
    public void reset() {
        groupId = null;
        toUserId = null;
        content = null;
        msgLen = 0;
        msgType = 0;
    }

    /**
     * Rebuilds a sendable item from a stored message, for example to resend it, and keeps the
     * stored msgId. Type 10 is sent as type 8. Voice and image messages also get their local file
     * paths placed in the bundle.
     */
    public static SendMessageItem changeFromRecMessageItem(Message2 t) {

        if (t == null) {
            return null;
        }

        SendMessageItem item = new SendMessageItem();
        item.msgId = t.msgId;
        item.msgType = t.msgType;
        if (item.msgType == 10)
            item.msgType = 8;
        item.content = t.content;
        item.msgLen = t.msgLen;
        item.isGif = t.isGif;
        item.localPath = t.localPath;
        item.important = t.important;
        // The voice file is looked up under the message id. If the decoded copy is missing but the
        // encrypted one exists, it is decoded into the expected path first. "Voice" is set only
        // when at least one of the two files exists.
        if (item.msgType == 3) {//语音类型 同步语音
            File localPathfile = new File(VoiceFileUtil.getVoiceFilePath(t.msgId));
            if (!localPathfile.exists()) {
                File soundFile = new File(VoiceFileUtil.getEncryptedFilePath(t.msgId));

                if (soundFile.exists()) {
                    try {
                        InputStream in = new FileInputStream(soundFile);
                        FileOutputStream out = new FileOutputStream(localPathfile);
                        VoiceFileUtil.copyDecoded(in, out);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The path is stored even if decoding failed, because the exception is only
                    // printed. A failed copy can leave the "Voice" entry pointing to a missing or
                    // partial file.
                    item.getBundle().putString("Voice", localPathfile.getAbsolutePath());
                }
            } else {
                item.getBundle().putString("Voice", localPathfile.getAbsolutePath());
            }
        } else if (item.msgType == 4) {//图片类型 同步图片
            // The thumbnail and the large image are both derived from the msgId and the size
            // constants. Their paths are always put in the bundle, whether or not the files exist.
            File localPathfile = new File(VoiceFileUtil.voicePath(t.msgId, ImageSizes.THUMB_SIZE.x, ImageSizes.THUMB_SIZE.y));
            item.getBundle().putString("SmallImg", localPathfile.getAbsolutePath());

            File soundFile = new File(VoiceFileUtil.voicePath(t.msgId, ImageSizes.MAX_SIZE.x, ImageSizes.MAX_SIZE.y));
            item.getBundle().putString("BigImg", soundFile.getAbsolutePath());

            if (TextUtils.isEmpty(item.localPath) && !localPathfile.exists() && !soundFile.exists()) {
                item.localPath = RESET_IMG_PATH;
            }
        }

        if (t.paramJson != null) {
            item.param = t.paramJson;
            // Only file (8) and image (4) messages have their param read back into typed fields.
            // For other types param is copied as is. A parse error is ignored, so these fields
            // keep their defaults.
            if (item.msgType == 8 || item.msgType == 4) {
                try {
                    JSONObject jsonObject = new JSONObject(t.paramJson);
                    item.isVideo = jsonObject.optBoolean("isVideo");//视频文件

                    // A msgLen already taken from the message wins. The param value is used only
                    // when msgLen is 0.
                    if (item.msgLen == 0) {
                        item.msgLen = jsonObject.optInt("msgLen");//音频文件时长
                    }

                    item.size = jsonObject.optString("size");
                    //过滤出字符串的"filePath"字段
                    JSONArray jsonArray = jsonObject.optJSONArray("filePath");
                    List<String> filePath = new ArrayList<String>();
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (String.class.isInstance(jsonArray.get(i))) {
                                filePath.add((String) jsonArray.get(i));
                            }
                        }
                        item.filePath = filePath;
                    }
                } catch (JSONException e) {

                }

            }
        }
        return item;
    }

    /**
     * Same as the two-argument form with no source item, so the result starts from an empty item.
     */
    public static SendMessageItem fromFileForShare(KdFile file) {
        return fromFileForShare(file, null);
    }

    /**
     * Builds a file message (msgType always ends as 8) for sending a stored file. It starts from a
     * shallow clone of source, so source keeps its own fields. The file's extension decides how it
     * is labelled: image files get ftype 1 and other files get ftype 0.
     */
    public static SendMessageItem fromFileForShare(KdFile file, SendMessageItem source) {
        if (file == null) {
            return null;
        }

        SendMessageItem item;
        if (source == null) {
            item = new SendMessageItem();
            source = new SendMessageItem();
        } else {
            item = (SendMessageItem) source.clone();
        }

        try {
            JSONObject json;
            if (item.param != null) {
                json = new JSONObject(item.param);
            } else {
                json = new JSONObject();
            }

            // Traceless sources skip the image and video detection, so their files always go
            // through the plain-file branch.
            if (!source.traceless) {
                if (TextUtils.equals(file.getFileExt(), "png")) {
                    item.msgType = 4;
                }
                if (TextUtils.equals(file.getFileExt(), "jpg") || TextUtils.equals(file.getFileExt(), "gif")) {
                    item.msgType = 4;
                }
                if (TextUtils.equals(file.getFileExt(), "mp4")) {
                    item.isVideo = true;
                }
            }

            String fileName = file.getFileName();
            json.put("ext", file.getFileExt());
            json.put("size", String.valueOf(file.getFileLength()));
            json.put("file_id", file.getFileId());
            json.put("isEncrypted", file.isEncrypted());
            // For images, ext and name are taken from the item's ext field, not from the file's,
            // and "jpg" is used when ext is empty. The content text is replaced only if the source
            // had none.
            if (item.msgType == 4) {
                json.put("ftype", 1);
                if (TextUtils.isEmpty(item.ext)) {
                    json.put("ext", "jpg");
                    json.put("name", CursorUtils.getResString(R.string.ext_468));
                } else {
                    json.put("ext", item.ext);
                    json.put("name", String.format(CursorUtils.getResString(R.string.ext_469), item.ext));
                }
                if (TextUtils.isEmpty(source.content)) {
                    item.content = CursorUtils.getResString(R.string.ext_470);
                }
            } else if (item.msgType == 8 && item.isVideo) {
                if (TextUtils.isEmpty(file.getFileExt())) {
                    json.put("ext", "mp4");
                    json.put("name", fileName + ".mp4");
                }
                item.content = CursorUtils.getResString(R.string.ext_471);
            } else {
                json.put("ftype", 0);
                item.content = String.format(CursorUtils.getResString(R.string.ext_472), fileName);
                json.put("name", fileName);
                // Only plain files (ftype 0) carry the unreadMonitor flag.
                json.put("unreadMonitor", "1");
            }

            // This is set after the branches above have read msgType, so the image checks still
            // see 4 before every result becomes a file message of type 8.
            item.msgType = 8;
            item.groupId = source.groupId;
            if (fileName != null) {
                // msgLen holds the length of the file name in characters. For example,
                // "report.pdf" gives 10.
                item.msgLen = Integer.parseInt("" + fileName.length());
            }
            item.param = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Builds a link card message (type 7). A default thumbnail address is used when thumbUrl is
     * blank, and url falls back to a text built from title when it is blank.
     */
    public static SendMessageItem fromWebForShare(String title, String content, String url, String thumbUrl, String appName) {
        SendMessageItem item = new SendMessageItem();
        JSONObject json = new JSONObject();
        item.content = content;
        if (StringUtils2.isNullOrBlank(url)) {
            url = String.format(CursorUtils.getResString(R.string.ext_476), title);
        }

        try {
            json.put("title", content);
            json.put("thumbData", thumbUrl);
            if (StringUtils2.isNullOrBlank(thumbUrl)) {
                json.put("thumbUrl", "http://cloudapp.example/home/mobile/images/logo2.png");
                json.put("thumbData", "http://cloudapp.example/home/mobile/images/logo2.png");
            }

            json.put("appName", appName);
            json.put("webpageUrl", title);
            json.put("content", url);
            item.msgType = 7;
            item.param = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Shares one attachment of an image-text message as a link card (type 7). Any other message
     * class gives null. A pos beyond the last attachment falls back to the first one, so for 3
     * attachments pos 5 becomes 0.
     */
    public static SendMessageItem fromNewsForShare(String appName, Message2 msg, int pos,ChatGroup group) {
        SendMessageItem item = new SendMessageItem();
        JSONObject json = new JSONObject();
        if (msg instanceof ImageTextMsg) {
            ImageTextMsg imageTextMsg = new ImageTextMsg(msg);
            item.content = imageTextMsg.content;
            if (imageTextMsg.attaches.size() <= pos) {
                pos = 0;
            }

            try {
                json.put("title", imageTextMsg.attaches.get(pos).title);
                // Only the first attachment of a public account message uses the account's header
                // image as its icon. Other attachments use their own image.
                if (group != null && group.isPublicAccount() && !TextUtils.isEmpty(group.headerUrl) && pos==0) {
                    json.put("thumbUrl", group.headerUrl);
                } else {
                    json.put("thumbUrl", imageTextMsg.attaches.get(pos).imageUrl);//分享图文icon
                }
                json.put("thumbData", imageTextMsg.attaches.get(pos).imageUrl);//分享图文图片
                json.put("appName", appName);
                json.put("webpageUrl", imageTextMsg.attaches.get(pos).url);
                json.put("content", imageTextMsg.attaches.get(pos).text);
                json.put("lightAppId", imageTextMsg.attaches.get(pos).appid);
                item.msgType = 7;
                item.param = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // For any attachment but the first, the card text is that attachment's title instead
            // of the whole message content.
            if (pos > 0) {
                item.content = imageTextMsg.attaches.get(pos).title;
            }
        } else {
            item = null;
        }

        return item;
    }

    /**
     * Copies a received message for forwarding. position is not used. The param of a reply message
     * is dropped so the forwarded copy does not carry the reply data.
     */
    public static SendMessageItem fromRecMsgForShare(Message2 msg, int position) {
        if (msg == null) {
            return null;
        }

        SendMessageItem item = new SendMessageItem();
        item.msgType = msg.msgType;
        if (item.msgType == 10)
            item.msgType = 8;
        item.content = msg.content;
        item.isGif = msg.isGif;
        item.isVideo = msg.isVideo;
        item.msgLen = msg.msgLen;
        item.localPath = msg.localPath;
        if (msg.paramJson != null && !msg.isReplyMsg()) {
            item.param = msg.paramJson;
        }
        return item;
    }

    /**
     * Builds a link card (type 7) that points to a status through an app link made from its id.
     * status and status.user must not be null.
     */
    public static SendMessageItem fromStatusForShare(Status status) {
        SendMessageItem item = new SendMessageItem();
        JSONObject json = new JSONObject();
        String title = CursorUtils.getResString(R.string.ext_473);
        String content = status.user.screenName + CursorUtils.getResString(R.string.ext_474);

        try {
            json.put("title", title);
            json.put("thumbData", status.user.profileImageUrl);
            json.put("thumbUrl", status.user.profileImageUrl);
            json.put("appName", CursorUtils.getResString(R.string.ext_475));
            json.put("webpageUrl", "cloudhub://status?id=" + status.id);
            json.put("content", content);
            item.msgType = 7;
            item.content = title;
            item.param = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Builds a video file message (type 8) from a clone of source, so source must not be null. If
     * the file has no extension, the last dot-separated part of its name is used. For example,
     * "clip.final.mov" gives "mov".
     */
    public static SendMessageItem fromVideoForShare(KdFile file, String previewId, int ftype, SendMessageItem source) {
        if (file == null) {
            return null;
        }

        SendMessageItem item = (SendMessageItem) source.clone();
        JSONObject json = new JSONObject();
        try {
            String fileName = file.getFileName();
            json.put("name", fileName);
            //没有后缀时从文件名中截取
            if (TextUtils.isEmpty(file.getFileExt()) && !TextUtils.isEmpty(fileName) && fileName.contains(".")) {
                String[] parts = fileName.split("\\.");
                json.put("ext", parts[parts.length - 1]);
            } else {
                json.put("ext", file.getFileExt());
            }

            // A size already known on the source item wins over the file's length.
            if (TextUtils.isEmpty(source.size)) {
                json.put("size", String.valueOf(file.getFileLength()));
            } else {
                json.put("size", source.size);
            }
            json.put("file_id", file.getFileId());
            json.put("isEncrypted", file.isEncrypted());
            json.put("previewId", previewId);
            json.put("ftype", ftype);
            item.msgType = 8;
            item.groupId = source.groupId;
            item.content = "[" + MelvenixApplication.getContext().getString(R.string.multexpression_item_video) + "]";
            item.param = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Builds the image download address for a message. A bgType of "1" leaves width and height
     * unset; any other value asks for the MAX_SIZE dimensions.
     */
    public static String getMsgImageUrl(Message2 msg) {
        if (msg == null) {
            return null;

        }
        ImageSizes.ImageInfo request = new ImageSizes.ImageInfo();
        request.msgId = msg.msgId;
        request.isGif = msg.isGif;
        if (!"1".equalsIgnoreCase(msg.bgType)) {
            request.width = ImageSizes.MAX_SIZE.x;
            request.height = ImageSizes.MAX_SIZE.y;
        }
        return BitmapUtils.buildImageUrl(request);
    }

    /**
     * Types 5, 6, 7 and 9 give false; every other type gives true.
     */
    public static boolean isCanRelayToExt(int msgType) {
        boolean result = true;

        switch (msgType) {
            case 5:
            case 6:
            case 7:
            case 9:
                result = false;
                break;
            default:
                result = true;
                break;
        }
        return result;

    }

    /**
     *	将SendMessageItem转换为Message2
     */
    public Message2 changeToRec(SendMessageResponse msg) {
        // The stored message is outgoing (direction 1). Its status is 3 when no server response is
        // given and 1 when one is.
        Message2 t = new Message2();

        t.content = traceless ? TRACELESS_NORMAL_CONTENT : content;
        t.fromUserId = CurrentUser.get().id;
        // Without a response the item's own group id is kept; when a response exists its group
        // id is taken.
        t.groupId = msg == null ? groupId : msg.getGroupId();
        t.msgId = msg == null ? msgId : msg.getMsgId();
        // Traceless messages are stored as type 14. The real type survives only in param, or in
        // the JSON built below when param is null.
        t.msgType = traceless ? 14 : msgType;
        t.msgLen = msgLen;
        t.sendTime = msg == null ? "" : msg.getSendTime();

        t.status = msg == null ? 3 : 1;
        t.direction = 1;
        t.isGif = isGif;
        t.isVideo = isVideo;
        t.paramJson = param;
        t.localPath = localPath;
        t.important = important;
        t.replyMsgId = replyMsgId;
        t.replyPersonName = replyPersonName;
        t.replySummary = replySummary;
        t.replyType = replyType;
        t.replyImgUrl = replyImgUrl;
        t.replyTitle = replyTitle;
        t.replyURI = replyURI;
        // For file-like types, param is parsed to check the extension, so files with an image
        // extension are flagged as images.
        if (msgType == 10 || msgType == 8 || msgType == 15) {
            FileMessageWrapper fileMsgWrapper = new FileMessageWrapper();
            fileMsgWrapper.paramJson = param;
            fileMsgWrapper.parseParam();
            if (ImageUtils.isImageFile(fileMsgWrapper.ext)) {
                t.setIsImg(true);
            }
        }

        //无附件时补充参数
        if (msg == null && t.msgType == 14 && param == null) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("msgType", msgType);
                obj.put("content", content);
                t.paramJson = obj.toString();
            } catch (Exception e) {

            }
        }
        // With a response, local files saved under the old local msgId are renamed to the server
        // msgId held in t.msgId. The renames must come after t.msgId is set, or the files would
        // stay under the old names.
        if (msg != null) {
            if (msgType == 8 && !TextUtils.isEmpty(param)) {
                try {
                    JSONObject json = new JSONObject(param);
                    int ftype = json.optInt("ftype");
                    // ftype 3 files have their downloaded videos renamed through the factory using
                    // the response's message.
                    if (ftype == 3) {
                        ChatMessageFactory.renameDownloadedVideos(msg.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msgType == 3) {
                if (!StringUtils2.isEmpty(localPath)) {
                    File localPathfile = new File(localPath);
                    if (localPathfile.exists()) {
                        // The decoded, encrypted and temporary voice files are moved in this
                        // order. They are moved only if the decoded file at localPath exists, and
                        // renameTo failures are ignored.
                        localPathfile.renameTo(new File(VoiceFileUtil.getVoiceFilePath(t.msgId)));
                        new File(VoiceFileUtil.getEncryptedFilePath(msgId)).renameTo(new File(VoiceFileUtil.getEncryptedFilePath(t.msgId)));
                        // the recording's .xtp (moved under the local id by ChatMessageFactory) goes with them
                        new File(VoiceFileUtil.getTempFilePath(msgId)).renameTo(new File(VoiceFileUtil.getTempFilePath(t.msgId)));
                    }
                }
            } else if (msgType == 4) {
                if (bundle != null) {

                    t.setIsImg(true);
                    String smallImg = bundle.getString("SmallImg");
                    if (!StringUtils2.isEmpty(smallImg)) {
                        File smallImgFile = new File(smallImg);
                        if (smallImgFile.exists()) {
                            // localPath becomes the new thumbnail path first. If a large image
                            // also exists it overwrites localPath below, so the large image wins
                            // when both exist.
                            t.localPath = VoiceFileUtil.voicePath(t.msgId, ImageSizes.THUMB_SIZE.x, ImageSizes.THUMB_SIZE.y);
                            smallImgFile.renameTo(new File(t.localPath));
                        }
                    }

                    String bigImg = bundle.getString("BigImg");
                    if (!StringUtils2.isEmpty(bigImg)) {
                        File bigImgFile = new File(bigImg);

                        if (bigImgFile.exists()) {
                            // An original-size image is stored under the 0 by 0 size key, not the
                            // MAX_SIZE one.
                            if (bundle.getBoolean("isOriginImage", false)) {
                                t.localPath = VoiceFileUtil.voicePath(t.msgId, 0, 0);
                            } else {
                                t.localPath = VoiceFileUtil.voicePath(t.msgId, ImageSizes.MAX_SIZE.x, ImageSizes.MAX_SIZE.y);
                            }
                            bigImgFile.renameTo(new File(t.localPath));
                        }
                    }
                }

            }

        }

        // The built message is passed through Message2.transMsg, and that result is returned.
        return Message2.transMsg(t);
    }

    @Override
    public Object clone() {
        SendMessageItem o = null;
        try {
            o = (SendMessageItem) super.clone();
        } catch (CloneNotSupportedException e) {
            System.out.println(e.toString());
        }
        return o;
    }

    public Bundle getBundle() {
        if (bundle == null) {
            bundle = new Bundle();
        }
        return bundle;
    }

    /**
     * Type 8 items with ftype 1 or 3 in param need an upload. Otherwise an upload is needed only
     * for images (type 4) or for type 8 items flagged as video. A param that cannot be parsed
     * falls through to the type checks.
     */
    public boolean isNeedUpload() {
        if (msgType == 8 && !TextUtils.isEmpty(param)) {
            try {
                JSONObject json = new JSONObject(param);
                int ftype = json.optInt("ftype");
                switch (ftype) {
                    case 1:
                    case 3:
                        return true;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        boolean isPic = msgType == 4;
        boolean isVideo = msgType == 8 && this.isVideo;
        return isPic || isVideo;
    }

    /**
     * Also sets traceless from param's "traceless" key when it is not already set, so this check
     * can change the item. A missing key or a param that cannot be parsed returns false.
     */
    public boolean isTracelessImage() {
        try {
            JSONObject json = new JSONObject(param);
            if (!traceless) {
                traceless = json.getBoolean("traceless");
            }
            return traceless && json.optInt("msgType") == 4;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only traceless items or type 14 items are checked. The real type inside param must be 2. A
     * missing or invalid param returns false.
     */
    public boolean isTracelessText() {
        if (traceless || msgType == 14) {
            try {
                JSONObject json = new JSONObject(param);
                return json.optInt("msgType") == 2;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

}
