/*
 * Builds outgoing SendMessageItem objects from what a chat screen hands over: text strings, file
 * paths, content Uris, LocalFile entries, cloud files, recorded voice, a message being replied to,
 * and a received voice message whose recognized text is being fixed. Each builder sets a message
 * type, a content summary and a JSON param string. buildMessagesFromSelection hands each file to
 * buildFileMessage. The voice helpers move audio files to VoiceFileUtil paths keyed by message id.
 * Other helpers filter messages for display, resolve sender names, rename downloaded videos and
 * store a group in the group cache. All methods are static and share no state.
 */
package com.galvonex.im.chat.message;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.UrlEncodeUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.VoiceFileUtil;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.galvonex.domain.PersonInfo;
import com.galvonex.domain.LocalFile;
import com.galvonex.im.chat.entity.FileMessageWrapper;
import com.galvonex.im.chat.entity.MessageDirectionHelper;
import com.galvonex.im.chat.entity.ShareMsg;
import com.galvonex.im.chat.ocr.VoiceMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：关于消息的帮助类
 */
public class ChatMessageFactory {

    /**
     * 保存会话
     *
     * @param group
     */
    public static void saveGroupConversation(ChatGroup group) {
        // A null group, or one without an id, is not stored. The unread count is forced to 1
        // before the row is built, so the saved conversation is stored with one unread message.
        if (null == group || TextUtils.isEmpty(group.groupId)) {
            return;
        }

        group.lastUnReadCount = 1;
        List<ChatGroup> groups = new ArrayList<>();
        groups.add(group);

        // The row and its participants are written through the DAO opened with 0. External groups
        // are written a second time through the DAO opened with 4, reusing the same ContentValues.
        GroupCacheDao group_dao = new GroupCacheDao(MelvenixApplication.getContext(), 0, null);
        ContentValues values = group_dao.toContentValuesWithUnread(group);
        group_dao.insertValues(new ContentValues[]{values});
        group_dao.saveGroupsWithParticipants(groups, true);
        if (group.isExtGroup()) {
            group_dao = new GroupCacheDao(MelvenixApplication.getContext(), 4, null);
            group_dao.insertValues(new ContentValues[]{values});
            group_dao.saveGroupsWithParticipants(groups, true);
        }
    }

    /**
     * Creates a new outgoing copy of a received voice message with a fresh random id. The copy
     * carries the audio files and the recognized text, marked as fixed. Any exception is printed
     * and the item built so far is returned. That item is null if changeFromRecMessageItem itself
     * threw.
     */
    public static SendMessageItem buildRecognizedVoiceMessage(Message2 msg, String recognizedText) {
        SendMessageItem item = null;
        try {
            item = SendMessageItem.changeFromRecMessageItem(msg);
            item.msgId = UUID.randomUUID().toString();
            // 本地话音文件路径
            File file = new File(VoiceFileUtil.getVoiceFilePath(msg.msgId));
            // The plain and encrypted audio files are renamed from the old id's paths to the new
            // id's paths, so they now sit where the copy's id points. localPath is only set when
            // the plain file existed.
            if (file.exists()) {
                String localPath = VoiceFileUtil.getVoiceFilePath(item.msgId);
                file.renameTo(new File(localPath));
                file = new File(VoiceFileUtil.getEncryptedFilePath(msg.msgId));
                file.renameTo(new File(VoiceFileUtil.getEncryptedFilePath(item.msgId)));
                item.localPath = localPath;
            }

            JSONObject jsonParam;
            // Starts from an empty JSON object when the source message has no param JSON.
            // Otherwise it parses the item's existing param, so its other keys are kept next to
            // the recognized text.
            if (TextUtils.isEmpty(msg.paramJson)) {
                jsonParam = new JSONObject();
            } else {
                jsonParam = new JSONObject(item.param);
            }
            jsonParam.put("recognizedText", recognizedText);
            jsonParam.put("recognizedTextIsFixed", true);
            item.param = jsonParam.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * 构建回复消息
     */
    public static SendMessageItem buildReplyMessage(Message2 msg, HashMap<String, PersonInfo> nameMap) {
        // The reply itself is always a type 2 message that references the original msgId. The
        // branches below only fill the preview fields (type, summary, title, image URL, URI)
        // according to the original message's type.
        SendMessageItem item = new SendMessageItem();
        item.msgType = 2;
        item.replyMsgId = msg.msgId;
        // When the original message has no nickname, the sender is looked up through
        // resolvePerson. The found name is written back onto the original message as well as into
        // replyPersonName.
        if (TextUtils.isEmpty(msg.nickname)) {
            Person p = resolvePerson(msg.fromUserId, nameMap);
            if (p != null) {
                msg.nickname = p.name;
            }
        }
        item.replyPersonName = msg.nickname;
        if (msg.msgType == 8 ||
                msg.msgType == 15) {
            FileMessageWrapper fileWrapper = new FileMessageWrapper(msg);
            // For message types 8 and 15, ftype 1 or an image extension gives an image preview
            // with a file URL. ftype 0 gives a file card whose URI carries the id, name, size and
            // extension. Any other ftype leaves the preview fields unset.
            if (msg.ftype == 1
                    || ImageUtils.isImageFile(fileWrapper.ext)) {
                item.replyType = 2;
                item.replyImgUrl = ImageLoader.buildFileUrl(fileWrapper.fileId, "");
                item.replySummary = CursorUtils.getString(R.string.reply_image_summary);
            } else if (msg.ftype == 0) {
                item.replyType = 3;
                item.replySummary = fileWrapper.name;
                item.replyTitle = CursorUtils.getString(R.string.file_type_name);
                StringBuilder sb = new StringBuilder();
                sb.append("cloudhub://filepreview?fileid=");
                sb.append(fileWrapper.fileId);
                sb.append("&filename=");
                sb.append(fileWrapper.name);
                sb.append("&filesize=");
                sb.append(fileWrapper.size);
                sb.append("&fileext=");
                sb.append(fileWrapper.ext);
                item.replyURI = sb.toString();
            }
        } else if (msg.msgType == 7) {
            ShareMsg xtywpp = new ShareMsg(msg);
            item.replyType = 3;
            // The title is the app name in square brackets, for example "[Notes]", or a default
            // string when the share has no app name. Only the page URL is URL-encoded into the
            // URI; the app id is appended as is.
            item.replyTitle = !TextUtils.isEmpty(xtywpp.appName) ? "[" + xtywpp.appName + "]" : CursorUtils.getString(R.string.default_reply_title);
            StringBuilder sb = new StringBuilder();
            sb.append("cloudhub://lightapp?appid=");
            sb.append(xtywpp.lightAppId);
            sb.append("&urlparam=");
            sb.append(UrlEncodeUtils.encode(xtywpp.webpageUrl));
            item.replyURI = sb.toString();
            item.replySummary = xtywpp.title;
        } else if (msg.msgType == 3) {
            // A voice reply shows the voice placeholder text followed directly by the recognized
            // text, if there is any.
            VoiceMessage vMsg = new VoiceMessage(msg);
            item.replyType = 1;
            item.replySummary = MessageDirectionHelper.VOICE_NORMAL_CONTENT;
            if (!TextUtils.isEmpty(vMsg.recognizedText)) {
                item.replySummary += vMsg.recognizedText;
            }
        } else {
            // Every other message type falls back to the message's own reply summary as plain
            // preview text.
            item.replyType = 1;
            item.replySummary = msg.getSendReplySummary();
        }

        return item;
    }

    /**
     * 从文件夹批量导入的path集合，转化为SendMessageItem集合
     */
    public static List<SendMessageItem> buildMessagesFromFiles(ArrayList<Object> paths, Context mActivity) {
        // Entries are converted in input order, one item per usable path. No group id is set on
        // the items.
        List<SendMessageItem> items = new ArrayList<>();
        // Entries that are not a String, Uri or LocalFile, or resolve to an empty path, are
        // skipped.
        for (int i = 0; i < paths.size(); i++) {
            Object o = paths.get(i);
            String path = "";
            if (o instanceof String) {
                path = (String) o;
            } else if (o instanceof Uri) {
                path = com.welrirex.imagechoose.util.FilePathResolver.getPathFromString(mActivity, o.toString());
            } else if (o instanceof LocalFile) {
                path = ((LocalFile) o).getPath();
            }

            if (!TextUtils.isEmpty(path)) {
                SendMessageItem item = new SendMessageItem();
                File file = new File(path);
                // A path that does not exist on disk is treated as text: the path string itself
                // becomes the content of a type 2 message.
                if (!file.exists()) {
                    item.content = path;
                    item.msgType = 2;
                } else {
                    item.content = MessageDirectionHelper.FILE_NORMAL_CONTENT + file.getName();
                    item.localPath = path;
                    item.msgType = 8;
                    JSONObject fileInfo = new JSONObject();
                    // Only paths ending in png, jpg or gif, compared case-insensitively, become
                    // type 4 items. All three record ext "png" and ftype 1 in the param.
                    if (path.toLowerCase().endsWith("png") || path.toLowerCase().endsWith("jpg") || path.toLowerCase().endsWith("gif")) {
                        try {
                            fileInfo.put("ext", "png");
                            fileInfo.put("ftype", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        item.msgType = 4;

                    } else {
                        // Every other existing file stays type 8, with ftype 0 and the bare file
                        // name in the param.
                        try {
                            fileInfo.put("ftype", 0);
                            fileInfo.put("name", file.getName());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    item.param = fileInfo.toString();
                }

                items.add(item);
            }
        }
        return items;
    }

    /**
     * Returns the current user's own Person when the id is theirs. Otherwise it returns the cached
     * Person for a non-empty id, and null for an empty id.
     */
    public static Person resolvePerson(String userId, HashMap<String, PersonInfo> nameMap) {
        Person person = null;

        if(CurrentUser.get().isCurrentMe(userId)) {
            person = CurrentUser.get().getMe();
        } else if(!TextUtils.isEmpty(userId)) {
            person = Cache.getPersonByWbId(userId);
            // For an external person who has an entry in nameMap, the work status is copied over.
            // The team name is appended in parentheses unless it is blank or already equals the
            // name; for example, name "Li" with team "Sales" becomes "Li(Sales)". These fields are
            // set on the object returned by the cache.
            if(nameMap != null && person != null && person.isExtPerson()) {
                PersonInfo extPerson = nameMap.get(person.wbUserId);
                if(extPerson != null) {
                    person.workStatus = extPerson.workStatus;
                    if(!TextUtils.equals(extPerson.teamName, person.name)) {
                        person.name = StringUtils2.isBlank(extPerson.teamName)? person.name : person.name + "(" + extPerson.teamName + ")";
                    }
                }
            }
        }

        return person;
    }
    /**
     * Builds a voice message from a recording. It returns null for an empty path, a length below
     * 1, or a missing or empty file. A decoded copy is written to the plain voice path for msgId
     * and becomes localPath. The recording is then renamed to the encrypted path, and its sidecar
     * file is moved. Exceptions are printed and the partly filled item is still returned.
     */
    public static SendMessageItem buildVoiceMessage(String voicePath, String recognizedText,
                                                    int msgLen, String msgId) {
        if (TextUtils.isEmpty(voicePath) || msgLen < 1) {
            return null;
        }

        File voiceFile = new File(voicePath);
        if (!voiceFile.exists() || voiceFile.length() <= 0) {
            return null;
        }

        SendMessageItem item = new SendMessageItem();
        item.msgId = msgId;
        item.msgLen = msgLen;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            item.msgType = 3;

            File localFile = new File(VoiceFileUtil.getVoiceFilePath(item.msgId));
            fis = new FileInputStream(voiceFile);
            fos = new FileOutputStream(localFile);
            VoiceFileUtil.copyDecoded(fis, fos);
            item.content = MessageDirectionHelper.VOICE_NORMAL_CONTENT;
            // The param JSON is only set when there is recognized text; otherwise param keeps its
            // default.
            if (!TextUtils.isEmpty(recognizedText)) {
                JSONObject jParam = new JSONObject();
                jParam.put("recognizedText", recognizedText);
                item.param = jParam.toString();
            }

            item.localPath = localFile.getAbsolutePath();

            // The original recording is moved, not copied, to the encrypted path. Once the rename
            // succeeds, voicePath no longer exists.
            localFile = new File(VoiceFileUtil.getEncryptedFilePath(item.msgId));
            voiceFile.renameTo(localFile);

            // 移动其他特征文件到本地文件夹, xtp
            moveVoiceSidecar(voicePath, item.msgId);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close. Errors while closing are ignored.
            try {
                if (fis != null)
                    fis.close();
            } catch (Exception e2) {
            }
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception e2) {
            }
        }
        return item;
    }

    /**
     * Derives the sidecar path by replacing ".amr" with ".xtp" in the recording path, so
     * "/a/rec.amr" becomes "/a/rec.xtp". The file is moved to the temp path for msgId only when it
     * exists and is non-empty.
     */
    private static void moveVoiceSidecar(String voicePath, String msgId) {
        String xtpPath = voicePath.replace(".amr", ".xtp");
        if (!TextUtils.isEmpty(xtpPath)) {
            File sidecarFile = new File(xtpPath);
            if (sidecarFile.exists() && sidecarFile.length() > 0) {
                sidecarFile.renameTo(new File(VoiceFileUtil.getTempFilePath(msgId)));
            }
        }
    }

    /**
     * 将选择的对象转化为SendMessageItem集合
     */
    public static List<SendMessageItem> buildMessagesFromSelection(ArrayList<Object> files, String groupId) {
        // Returns an empty list for null or empty input. Uri and LocalFile entries become image or
        // file items through buildFileMessage. String entries become type 2 text. Uris resolving
        // to an empty path, null results and other object types are skipped. Every item carries
        // groupId.
        List<SendMessageItem> items = new ArrayList<>();

        if (null == files || files.isEmpty()) {
            return items;
        }

        for (int i = 0; i < files.size(); i++) {
            Object object = files.get(i);
            SendMessageItem item = null;
            if (object instanceof Uri) {
                String path = com.welrirex.imagechoose.util.FilePathResolver.getPathFromString(MelvenixApplication.getContext(), object.toString());
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                item = buildFileMessage(path, groupId);
                if (item != null) {
                    items.add(item);
                }
            } else if (object instanceof String) {
                item = new SendMessageItem();
                item.groupId = groupId;
                item.msgType = 2;
                item.content = (String) object;
                items.add(item);
            } else if (object instanceof LocalFile) {
                item = buildFileMessage(((LocalFile) object).getPath(), groupId);
                if (item != null) {
                    items.add(item);
                }
            }
        }

        return items;
    }

    /**
     * Builds an image item (type 4) when the extension is an image one, and a file item (type 8)
     * otherwise. The param JSON records the name, size, ftype and ext, and for images also the
     * original path and the send-original flag.
     */
    public static SendMessageItem buildFileMessage(String localPath, String groupId) {

        SendMessageItem item = new SendMessageItem();
        item.groupId = groupId;
        item.localPath = localPath;

        File file = new File(item.localPath);
        String fileName = file.getName();

        // The extension is the text after the last dot of the whole path, and is taken only when
        // the file name itself contains a dot. For example, "/sd/a.b/photo.JPG" gives "JPG", while
        // "/sd/a.b/photo" leaves ext unset instead of taking the folder's dot.
        if (!TextUtils.isEmpty(fileName) && fileName.contains(".")) {
            String[] strs = item.localPath.split("\\.");
            item.ext = strs[strs.length - 1];
        }

        if (ImageUtils.isImageFile(item.ext)) {
            item.msgType = 4;
            item.content = MessageDirectionHelper.IMAGE_NORMAL_CONTENT;

            // When compression returns a path, the item points at the compressed file, and the
            // name and size in the param describe that file. The gif check and oriPath use the
            // original path.
            String compressPath = BitmapUtils.compressImage(localPath);

            item.localPath = compressPath != null ? compressPath : item.localPath;
            item.isGif = IntentHelper.isGifUri(MelvenixApplication.getContext(), localPath) ? 1 : 0;
            File compressfile = new File(item.localPath);

            JSONObject object = new JSONObject();
            try {
                object.put("isEncrypted", false);
                object.put("name", compressfile.getName());
                object.put("size", compressfile.length());
                object.put("ftype", 1);
                object.put("ext", item.ext);
                object.put("oriPath", localPath);
                //是否发送原图
                object.put("sendOriginImg", true);
                item.param = object.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Non-image files get "unreadMonitor" as the string "1", the same as non-image files
            // in buildCloudFileMessage.
            item.msgType = 8;
            item.content = MessageDirectionHelper.FILE_NORMAL_CONTENT + file.getName();

            JSONObject object = new JSONObject();
            try {
                object.put("name", fileName);
                object.put("size", file.length());
                object.put("ftype", 0);
                object.put("ext", item.ext);
                object.put("unreadMonitor", "1");
                item.param = object.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return item;
    }

    /**
     * 该方法用于对消息进行过虑，不需要显示的消息返回null
     *
     * @param message
     * @param isForSendList = true意味着获取给列表发送的消息
     * @return 过滤后的消息
     */
    public static Message2 filterMessage(Message2 message, boolean isForSendList) {
        // These messages are hidden in both modes: null, types 13, 14 and 16, status 5, original
        // emoji, and ftype 2.
        if (message == null) {
            return null;
        } else if (message.msgType == 13
                || message.msgType == 14
                || message.msgType == 16) {
            return null;
        } else if (message.status == 5) {
            return null;
        } else if (message.isOriginalEmoji()) {
            return null;
        } else if (message.ftype == 2) {
            return null;
        }
        // For the send list, types 3, 5 and 7 are also dropped. Otherwise ftype 3 is dropped
        // instead. A message that passes is returned as the same object, unchanged.
        if (isForSendList) {
            if (message.msgType == 3 || message.msgType == 7) {
                return null;
            } else if (message.msgType == 5) {
                return null;
            }
        } else {
            if (message.ftype == 3) {
                return null;
            }
        }

        return message;
    }

    /**
     * Renames each existing path in filePath that ends in mp4 to the attachment directory plus
     * name, "_", file_id and the extension, using the name and file_id from the param JSON. For
     * example, "clip.mp4" with name "demo" and file_id "42" becomes "demo_42.mp4". Missing keys
     * give empty strings. Any exception, including one from a null list, ends the loop and is
     * printed.
     */
    public static void renameDownloadedVideos(SendMessageItem sendMessageItem) {
        if (sendMessageItem == null || TextUtils.isEmpty(sendMessageItem.param)) {
            return;
        }
        try {
            List<String> filePaths = sendMessageItem.filePath;
            JSONObject jsonObject = new JSONObject(sendMessageItem.param);
            String fileId = jsonObject.optString("file_id");
            String name = jsonObject.optString("name");
            for (String p : filePaths) {
                if(!TextUtils.isEmpty(p) && p.endsWith("mp4")) {
                    File tmp = new File(p);
                    if (tmp.exists()) {
                        String[] ss = p.split("\\.");
                        tmp.renameTo(new File(FileUtils2.getAttachmentDir() + name + "_" + fileId + "." + ss[ss.length - 1]));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null input. Encrypted files switch the type from 8 to 15 and use the
     * encrypted label in the content, which is the label, a colon and the name. msgLen is the
     * name's character count. The size is stored as a string.
     */
    public static SendMessageItem buildCloudFileMessage(KdFile kdFile) {
        if (kdFile == null) {
            return null;
        }

        SendMessageItem item = new SendMessageItem();

        String name = kdFile.getFileName();
        String ext = kdFile.getFileExt();
        String size = String.valueOf(kdFile.getFileLength());
        String fileId = kdFile.getFileId();
        String mtime = kdFile.getUploadDate();
        String folderId = kdFile.getFolderId();
        String folderName = kdFile.getFolderName();
        boolean isEncrypted = kdFile.isEncrypted();

        try {
            item.msgType = 8;
            JSONObject ffo = new JSONObject();
            ffo.put("name", name);
            ffo.put("ext", ext);
            ffo.put("size", size);
            ffo.put("file_id", fileId);
            ffo.put("mtime", mtime);
            ffo.put("isEncrypted", isEncrypted);
            // The folder id and folder name are only added when they are non-empty.
            if (!TextUtils.isEmpty(folderId)) {
                ffo.put("folderId", folderId);
            }
            if (!TextUtils.isEmpty(folderName)) {
                ffo.put("folderName", folderName);
            }

            boolean isImgFile = ImageUtils.isImageFile(ext);

            // Image extensions get ftype 1. Other files get ftype 0 plus "unreadMonitor".
            if (isImgFile) {
                ffo.put("ftype", 1);
            } else {
                ffo.put("ftype", 0);
                ffo.put("unreadMonitor", "1");
            }
            if (isEncrypted) {
                item.msgType = 15;
            }
            if (name != null) {
                int len = Integer.parseInt("" + name.length());
                item.msgLen = len;
            }
            item.content = (isEncrypted ? SendMessageItem.FILE_SEC_NORMAL_CONTENT : SendMessageItem.FILE_NORMAL_CONTENT) + ":" + name;

            item.param = ffo.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return item;
    }
}
