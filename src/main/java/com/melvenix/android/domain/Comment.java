/*
 * Models a comment received from the server and converts it into a ChatMessage for display.
 * constructJson reads the JSON object form: it copies plain fields, builds the picture and
 * attachment lists, and packs the content kind into the bit flags in type. It then looks up the
 * author in Cache and takes group details from a nested status. convertToSession copies those
 * values into a new or given ChatMessage, choosing sent or pending state by whether id is set and
 * reading voice length from a local file. Equality and hashing go by id.
 */
package com.melvenix.android.domain;

import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.exception.WeiboException;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.AudioUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Person;
import ru.truba.touchgallery.model.PicInfo;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment implements Serializable {

    private static final long serialVersionUID = 1608000492860584608L;
    public long createdAt;
    public String id;
    public String text;
    public String source;
    public boolean isTruncated;
    public String inReplyToStatusId;
    public String inReplyToUserId;
    public boolean isFavorited;
    public String inReplyToScreenName;
    public double latitude = -1;
    public double longitude = -1;

    /**
     * Holds the raw "created_at" text. createdAt itself comes from the numeric "createtime" in
     * constructJson.
     */
    public String createdAtLocal = "";
    public String retweetId = "";
    public String userId = "";
    public String groupId = "";
    public String groupName = "";

    /**
     * picCount is set whenever "pictures" is present, even to 0 for an empty array.
     * attachmentCount is set only for a non-empty attachment array. convertToSession copies the
     * lists only when these counts are above 0.
     */
    public int attachmentCount = 0;
    public int picCount = 0;

    /**
     * Copied from the first picture, so these stay empty strings when there are no pictures.
     */
    public String thumbnail_pic = "";
    public String bmiddle_pic = "";
    public String original_pic = "";
    public String in_reply_to_comment_text;
    public String in_reply_to_status_text;
    public String taskNewUserName;

    public ArrayList<PicInfo> pictures;
    public ArrayList<Attachment> attachments;

    /**
     * 消息类型：文本，文本带图片，文本带音频、文本带视频
     */
    public int type = 1;
    /**
     * Used as the ChatMessage id when id is empty, that is, for a message with no server id yet.
     */
    public String temp_local_id;

    public Status retweetDetails;
    public User user = null;

    public Comment() {
    }

    /**
     * Reads a different key set ("text", "created_at") than constructJson. createdAt stays 0 if
     * the date does not match the pattern, and user is an empty User. Malformed JSON is rethrown
     * as a WeiboException carrying the raw string.
     */
    public Comment(String jsonString) throws WeiboException {
        JSONObject json = null;
        try {
            json = new JSONObject(jsonString);
            id = json.optString("id");
            text = json.optString("text");
            source = json.optString("source");
            if (json.optString("created_at") != null) {
                Date temp = DateUtils.parseDateWithPattern(json.optString("created_at"), "EEE MMM dd HH:mm:ss z yyyy");
                if (temp != null)
                    createdAt = temp.getTime();
            }
            this.user = new User();
        } catch (JSONException e) {
            throw new WeiboException(e.getMessage() + ":" + jsonString, e);
        }

    }

    public Comment(JSONObject json) throws WeiboException {
        this.constructJson(json);
    }

    /**
     * Parse errors are wrapped in a WeiboException with the input appended. A valid array is
     * passed on to the JSONArray overload.
     */
    public static List<Comment> constructComments(String jsonString) throws WeiboException {
        JSONArray array = null;
        try {
            array = new JSONArray(jsonString);
        } catch (JSONException e) {
            throw new WeiboException(e.getMessage() + ":" + jsonString, e);
        }
        return Comment.constructComments(array);
    }

    /**
     * Keeps array order and size: one Comment per element, each built through constructJson.
     */
    public static List<Comment> constructComments(JSONArray list) throws WeiboException {
        int size = list.length();
        List<Comment> statuses = new ArrayList<Comment>(size);
        for (int i = 0; i < size; i++) {
            statuses.add(new Comment(list.optJSONObject(i)));
        }
        return statuses;
    }

    private void constructJson(JSONObject json) throws WeiboException {
        id = json.optString("id");
        text = json.optString("content");
        source = json.optString("source");
        // 创建时间为时间戳
        createdAt = Long.valueOf(json.optString("createtime"));

        userId = json.optString("userId");
        taskNewUserName = json.optString("taskNewUserName");
        createdAtLocal = json.optString("created_at");

        inReplyToStatusId = json.optString("in_reply_to_status_id");
        inReplyToUserId = json.optString("in_reply_to_user_id");
        inReplyToScreenName = json.optString("in_reply_to_screen_name");
        in_reply_to_comment_text = json.optString("in_reply_to_comment_text");
        in_reply_to_status_text = json.optString("in_reply_to_status_text");

        // type starts at 1 and gains bits: 16 for pictures, 2 for an .amr attachment, 8 for .mp4
        // and 4 for any other attachment. For pictures plus an .mp4 file: 1|16 = 17, then |8 = 25,
        // then &~16 leaves 9.
        type = 1;
        // isNull is true both for an absent key and for an explicit JSON null. A present value
        // that is not an array leaves an empty list and picCount 0.
        if (!json.isNull("pictures")) {
            pictures = new ArrayList<PicInfo>();
            JSONArray array = json.optJSONArray("pictures");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    PicInfo pic = new PicInfo(array.optJSONObject(i));
                    pictures.add(pic);
                }
                thumbnail_pic = pictures.get(0).thumbnail_pic;
                original_pic = pictures.get(0).original_pic;
                bmiddle_pic = pictures.get(0).bmiddle_pic;
                type |= 16;
            }
            picCount = pictures.size();
        }

        if (!json.isNull("attachment")) {
            attachments = new ArrayList<Attachment>();
            JSONArray array = json.optJSONArray("attachment");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    Attachment attachment = new Attachment(array.optJSONObject(i));
                    attachments.add(attachment);
                }
                Attachment mAttachment = attachments.get(0);
                // Only the first attachment's file name decides the kind, and that name must be
                // non-null.
                if (mAttachment.getFileName().endsWith(".amr")) {
                    type |= 2;
                } else if (mAttachment.getFileName().endsWith(".mp4")) {
                    // 视频附件不再叠加图片类型 16
                    type |= 8;
                    type &= ~16;
                    // The video thumbnail is taken from the first picture, so it is set only
                    // when the pictures list is non-empty.
                    if (pictures != null && !pictures.isEmpty()) {
                        mAttachment.setThumbUrl(pictures.get(0).original_pic);
                    }

                } else {
                    type |= 4;
                }
                attachmentCount = attachments.size();
            }
        }
        // user is always replaced. It is filled only when Cache knows userId, and then its screen
        // name comes from taskNewUserName, not from the cached person.
        user = new User();
        Person person = Cache.getPersonByPersonId(userId);
        if (person != null) {
            user.profileImageUrl = person.photoUrl;
            user.screenName = this.taskNewUserName;
            user.id = person.id;
        }
        Status status = null;
        // The nested status is parsed only to read its group id and name. Blank values become
        // empty strings.
        if (!json.isNull("status")) {
            status = new Status(json.optJSONObject("status"));
        }
        if (null != status) {
            groupId = StringUtils2.isNotBlank(status.groupId) ? status.groupId : "";
            groupName = StringUtils2.isNotBlank(status.groupName) ? status.groupName : "";
        }

    }

    /**
     * Fills the given ChatMessage, or a new one if null, and returns that instance. Example: id
     * "c7" with createdAt 5000 gives state 3, mId "5000" and mServiceID "c7". An empty id gives
     * state 4 and mId temp_local_id.
     */
    public ChatMessage convertToSession(ChatMessage chatMessage) {
        if (chatMessage == null)
            chatMessage = new ChatMessage();
        if (StringUtils2.isNotEmpty(id)) {
            chatMessage.mMsgState = 3;
            chatMessage.mId = String.valueOf(createdAt);
            chatMessage.mServiceID = id;
        } else {
            chatMessage.mMsgState = 4;
            chatMessage.mId = temp_local_id;
            chatMessage.mServiceID = id;
        }
        chatMessage.mUnread = false;
        chatMessage.mThreadID = inReplyToStatusId;
        chatMessage.mCreate = createdAt;
        // The sender is ME only when userId equals the signed-in user's id. Any other value,
        // including the empty default, gives OTHER.
        if (userId.equals(SessionConfig.getUser().getId()))
            chatMessage.mType = ChatMessage.SenderType.ME;
        else
            chatMessage.mType = ChatMessage.SenderType.OTHER;
        chatMessage.mUser = user;
        chatMessage.mText = text;
        chatMessage.mAttachmentType = type;

        if (picCount > 0) {
            // The same list instance is shared, not copied.
            chatMessage.mPhotos = pictures;
        }
        if (attachmentCount > 0) {
            // Bit 2 marks voice. Its length is read from the file under FileUtils2.voicesDir named
            // after the attachment. If that file is absent the duration is left unset, and an
            // IOException is only printed.
            if ((type & 2) > 0) {
                Attachment dAttachment = attachments
                        .get(0);
                File voiceFile = new File(String.format("%s%s", FileUtils2.voicesDir,
                        dAttachment.getFileName()));
                if (voiceFile.exists()) {
                    try {
                        long voicetime = AudioUtils.getAudioDuration(voiceFile);
                        dAttachment.setFileTime(voicetime);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            chatMessage.mAttachments = attachments;
        }
        return chatMessage;
    }

    @Override
    public boolean equals(Object obj) {
        // Two Comments are equal when both ids are null or the ids are equal strings. A null
        // argument or any other type gives false.
        return obj == null ? false : this == obj || obj instanceof Comment
                && (id == null ? ((Comment) obj).id == null : id.equals(((Comment) obj).id));
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getId() {
        return id;
    }

    public String getInReplyToScreenName() {
        return inReplyToScreenName;
    }

    public String getInReplyToStatusId() {
        return inReplyToStatusId;
    }

    public String getInReplyToUserId() {
        return inReplyToUserId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * 返回转发消息 if(this.isRetweet()){...}
     */
    public Status getRetweetDetails() {
        return retweetDetails;
    }

    public String getSource() {
        return source;
    }

    public String getText() {
        return text;
    }

    public User getUser() {
        return user;
    }

    @Override
    public int hashCode() {
        // Hashes by id so that comments equal under equals land in the same bucket.
        return this.id.hashCode();
    }

    /**
     * 获取是否收藏
     *
     * @return true 已收藏，false 未收藏
     */
    public boolean isFavorited() {
        return this.isFavorited;
    }

    public boolean isRetweet() {
        return this.retweetDetails != null;
    }

    public boolean isTruncated() {
        return this.isTruncated;
    }

    @Override
    public String toString() {
        return "Comment{" + "createdAt=" + createdAt + ", id=" + id + ", text='" + text + '\'' + ", source='" + source
                + '\'' + ", isTruncated=" + isTruncated + ", inReplyToStatusId=" + inReplyToStatusId
                + ", inReplyToUserId=" + inReplyToUserId + ", isFavorited=" + isFavorited + ", inReplyToScreenName='"
                + inReplyToScreenName + '\'' + ", latitude=" + latitude + ", longitude=" + longitude
                + ", retweetDetails=" + retweetDetails + ", user=" + user + '}';
    }
}
