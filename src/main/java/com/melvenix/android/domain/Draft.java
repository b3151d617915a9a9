/*
 * Holds a message or post being composed. It stores the text, the ids of a related status and
 * comment, group and share target, location, mode and type, and lists of photo and of video, voice
 * or file attachments. A draft is stored as Gson JSON in a row whose _id becomes the draft id. It
 * converts both ways with ChatMessage: sessionConvertToDraft copies a chat message's text and
 * attachments into a new draft, and convertToSession fills a ChatMessage from the draft, marking
 * the attachment kinds as bit flags in mAttachmentType.
 */
package com.melvenix.android.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.emoji.JsonBean;
import com.melvenix.android.util.AudioUtils;
import com.galvonex.request.IProguardKeeper;
import ru.truba.touchgallery.model.PicInfo;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class Draft extends JsonBean implements IProguardKeeper, Serializable {

    /**
     * -1 marks a draft with no stored row; fromCursor replaces it with the row's _id.
     */
    private long id = -1L;
    private long createAt;
    /**
     * Defaults to 1, the value of TYPE_DRAFT_NEW; TYPE_DRAFT_REPOST is 2 and TYPE_DRAFT_COMMENT is
     * 3.
     */
    private int draftType = 1; // 草稿类型
    private int iOperate = 0;
    /**
     * -1 is the no-location default for both lat and lon.
     */
    private double lat = -1;
    private double lon = -1;

    private int mMode = 0;
    private String mStatusID = "";
    private String mCommentID = "";
    private String mOriginContent = "";
    private String mFeatureName = "";
    private String mContent = "";
    private String mGroupID = "";
    private String mGroupName = "";
    private String mShareTarget = "";
    private String mUpdateCommentPersonName = "";

    private ArrayList<ImageUrl> mPhotoAttachments;
    private ArrayList<StatusAttachment> mVideoAttachments;
    public boolean mComeFromCheckin=false;
    public String currentStatusId = null;
    public Draft() {

    }

    public static Draft fromCursor(Cursor cursor) {
        String json = cursor.getString(cursor.getColumnIndex("json"));
        Draft draft = new Gson().fromJson(json, Draft.class);
        // Set after Gson decoding, so the row's _id replaces any id held in the JSON.
        draft.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        return draft;
    }

    public static Draft fromJson(String s) {
        return new Gson().fromJson(s, Draft.class);
    }

    /**
     * session must be non-null. The call also sets session.mUser to the current SessionConfig
     * user, which changes the caller's object. Each attachment list is set only when its source
     * list is non-empty; otherwise that list in the draft stays null.
     */
    public static Draft sessionConvertToDraft(ChatMessage session) {
        Draft draft = new Draft();
        draft.createAt = session.mCreate;
        draft.mStatusID = session.mThreadID;
        draft.mContent = session.mText;
        session.mUser = SessionConfig.getUser();
        if (session.mPhotos != null && session.mPhotos.size() > 0) {
            ArrayList<ImageUrl> images = new ArrayList<ImageUrl>(session.mPhotos.size());
            for (int j = 0; j < session.mPhotos.size(); j++) {
                PicInfo pic = session.mPhotos.get(j);
                // Each photo keeps its original picture path as the ImageUrl and its server file
                // id as mServiceID.
                ImageUrl image = new ImageUrl(pic.original_pic);
                image.mServiceID = pic.fileId;
                images.add(image);
            }
            draft.setPhotoAttachments(images);
        }
        if (session.mAttachments != null && session.mAttachments.size() > 0) {
            ArrayList<StatusAttachment> images = new ArrayList<StatusAttachment>(session.mAttachments.size());
            for (int j = 0; j < session.mAttachments.size(); j++) {
                Attachment attachment = session.mAttachments.get(j);
                StatusAttachment image = new StatusAttachment(attachment.getUrl());
                image.setServiceID(attachment.getFileId());
                image.setThumbUrl(attachment.getThumbUrl());
                // The kind is chosen by a case-sensitive URL suffix: "x.amr" becomes VOICE,
                // "x.mp4" becomes VIDEO, and anything else, including "x.MP4", becomes FILE.
                if (image.getOriginalUrl().endsWith(".amr")) {
                    image.setType(StatusAttachment.AttachmentType.VOICE);
                } else if (image.getOriginalUrl().endsWith(".mp4")) {
                    image.setType(StatusAttachment.AttachmentType.VIDEO);
                } else {
                    image.setType(StatusAttachment.AttachmentType.FILE);
                }
                images.add(image);
            }
            draft.setVideoAttachments(images);
        }
        return draft;
    }

    /**
     * Reuses the given message, or creates one when it is null, and overwrites its state, id,
     * thread, time, sender type, user and text. The photo and attachment lists are replaced only
     * when the draft has items, so a reused message otherwise keeps its old lists. The message id
     * is createAt as text: createAt 1500 gives "1500".
     */
    public ChatMessage convertToSession(ChatMessage session) {
        if (session == null) {
            session = new ChatMessage();
        }
        session.mMsgState = 3;
        session.mId = String.valueOf(createAt);
        session.mUnread = false;
        session.mThreadID = mStatusID;
        session.mCreate = createAt;
        session.mType = ChatMessage.SenderType.ME;
        session.mUser = SessionConfig.getUser();
        session.mText = mContent;
        // mAttachmentType starts at 1 and gains one bit per attachment kind. Photos add 16, and
        // the first attachment's file name adds 2 for .amr, 8 for .mp4, or 4 for anything else.
        // For example, a draft with photos and a voice file gives 1 | 16 | 2 = 19.
        session.mAttachmentType = 1;
        if (mPhotoAttachments != null && mPhotoAttachments.size() > 0) {
            ArrayList<PicInfo> pics = new ArrayList<PicInfo>(mPhotoAttachments.size());
            session.mPhotos = pics;
            for (int i = 0; i < mPhotoAttachments.size(); i++) {
                PicInfo po = new PicInfo();
                ImageUrl imageUrl = mPhotoAttachments.get(i);
                po.fileId = imageUrl.mServiceID;
                // fileName is the last path segment of the original URL, so "dir/b.jpg" gives
                // "b.jpg".
                po.fileName = new File(imageUrl.getOriginalUrl()).getName();
                po.original_pic = imageUrl.getOriginalUrl();
                pics.add(po);
            }
            session.mAttachmentType = session.mAttachmentType | (1 << 4);
        }
        if (mVideoAttachments != null && mVideoAttachments.size() > 0) {
            ArrayList<Attachment> attachments = new ArrayList<Attachment>(mVideoAttachments.size());
            for (int i = 0; i < mVideoAttachments.size(); i++) {
                StatusAttachment po = mVideoAttachments.get(i);
                Attachment att = new Attachment();
                att.setFileId(po.mServiceID);
                att.setFileName(new File(po.getOriginalUrl()).getName());
                att.setThumbUrl(po.getThumbUrl());
                att.setUrl(po.getOriginalUrl());
                attachments.add(att);
            }
            // Only the first attachment sets the kind bit, so a mixed list is flagged by that one
            // entry alone.
            Attachment po = attachments.get(0);
            if (po.getFileName().endsWith(".amr")) {
                session.mAttachmentType = session.mAttachmentType | (1 << 1);
                // The duration is read only for the first attachment, and only when its URL names
                // an existing local file. On IOException the stack trace is printed and fileTime
                // stays 0.
                File file = new File(po.getUrl());
                if (file.exists()) {
                    try {
                        long re = AudioUtils.getAudioDuration(file);
                        po.setFileTime(re);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (po.getFileName().endsWith(".mp4")) {
                session.mAttachmentType = session.mAttachmentType | (1 << 3);
            } else
                session.mAttachmentType = session.mAttachmentType | (1 << 2);

            session.mAttachments = attachments;
        }
        return session;
    }

    public String getCommentId() {
        return mCommentID;
    }

    public String getContent() {
        return mContent;
    }

    public long getCreateAt() {
        return createAt;
    }

    public String getFeatureName() {
        return mFeatureName;
    }

    public String getGroupID() {
        return mGroupID;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public long getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public int getMode() {
        return mMode;
    }

    public String getOriginContent() {
        return mOriginContent;
    }

    public ArrayList<ImageUrl> getPhotoAttachments() {
        return mPhotoAttachments;
    }

    public String getShareTarget() {
        return mShareTarget;
    }

    public String getStatusId() {
        return mStatusID;
    }

    public int getType() {
        return this.draftType;
    }

    public String getUpdateCommentPersonName() {
        return mUpdateCommentPersonName;
    }

    public ArrayList<StatusAttachment> getVideoAttachments() {
        return mVideoAttachments;
    }

    public int getiOperate() {
        return this.iOperate;
    }

    public void setCommentId(String commendId) {
        // Null becomes an empty string, so mCommentID stays non-null. The other string setters
        // follow the same rule, except setShareTarget and setUpdateCommentPersonName, which store
        // null as given.
        mCommentID = commendId == null ? "" : commendId;
    }

    public void setContent(String content) {
        this.mContent = content == null ? "" : content;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public void setFeatureName(String featureName) {
        this.mFeatureName = featureName == null ? "" : featureName;
    }

    public void setGroupID(String groupID) {
        this.mGroupID = groupID == null ? "" : groupID;
    }

    public void setGroupName(String groupName) {
        this.mGroupName = groupName == null ? "" : groupName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setMode(int mode) {
        this.mMode = mode;
    }

    public void setOriginContent(String originContent) {
        this.mOriginContent = originContent == null ? "" : originContent;
    }

    public void setPhotoAttachments(ArrayList<ImageUrl> photoAttachments) {
        this.mPhotoAttachments = photoAttachments;
    }

    public void setShareTarget(String shareTarget) {
        this.mShareTarget = shareTarget;
    }

    public void setStatusId(String mStatusId) {
        this.mStatusID = mStatusId == null ? "" : mStatusId;
    }

    public void setType(int type) {
        this.draftType = type;
    }

    public void setUpdateCommentPersonName(String name) {
        this.mUpdateCommentPersonName = name;
    }

    public void setVideoAttachments(ArrayList<StatusAttachment> videoAttachments) {
        this.mVideoAttachments = videoAttachments;
    }

    public void setiOperate(int _iOperate) {
        this.iOperate = _iOperate;
    }

    public static final int TYPE_DRAFT_COMMENT = 3;
    public static final int TYPE_DRAFT_NEW = 1;
    public static final int TYPE_DRAFT_REPOST = 2;
    public Status status;

    private static final long serialVersionUID = -4358801220082123189L;

}
