/*
 * Describes one attached file: its name, id, content type, size, URLs, download count and upload
 * time, plus local bookkeeping such as the on-disk path, timeline id, origin and download time.
 * Instances come from an org.json object, from Gson decoding of a "json" column with extra columns
 * layered on top by the two cursor factories, or from an Android Parcel. The Parcel route carries
 * only nine fields, in one fixed order that writeToParcel and CREATOR share.
 */
package com.melvenix.android.domain;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.melvenix.android.emoji.JsonBean;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

import org.json.JSONObject;

public class Attachment extends JsonBean implements Parcelable, IProguardKeeper, Serializable {

    private String downloadTime;
    private String fileName; // 文件名
    private String fileId; // 文件ID
    private String contentType; // 文件类型
    private long fileSize;// 文件大小
    private long fileTime; // 语音文件时长
    private String url; // 网址链接
    private String thumbUrl; // 缩略图网址
    private int downCount; // 下载计数
    private long uploadTime;
    private String timeline_id;
    private String from;
    private String localPath;
    private String network;

    public Attachment() {
        super();
    }

    /**
     * json must be non-null, since every field is read without a guard. Missing string keys become
     * empty strings and missing numbers become 0. fileTime, thumbUrl and the local bookkeeping
     * fields are left unset here.
     */
    public Attachment(JSONObject json) {
        super();

            fileId = json.optString("fileId");
            fileName = json.optString("fileName");
            contentType = json.optString("contentType");
            url = json.optString("url");
            // The key read here is downloadCount, while Gson decoding fills this field from a key
            // named downCount.
            downCount = json.optInt("downloadCount");
            fileSize  = json.optLong("fileSize");
            // uploadTime arrives as text. An empty string (missing key) and the literal text
            // "null" both map to 0. Anything else must be a decimal long: "12345" gives 12345,
            // while non-numeric text makes Long.parseLong throw NumberFormatException.
            String tempTime = json.optString("uploadTime");
            if (tempTime.equals("null") || tempTime.equals("")) {
                uploadTime = 0;
            } else {
                uploadTime = Long.parseLong(json.optString("uploadTime"));
            }
    }

    /**
     * Decodes the stored JSON first, then sets timeline_id, localPath, from and downloadTime from
     * row columns. Because these setters run after Gson, the column values replace anything the
     * JSON held for those fields.
     */
    public static Attachment fromAttachmentCursor(Cursor c) {
        String json = c.getString(c.getColumnIndex("json"));
        Attachment attachment = new Gson().fromJson(json, Attachment.class);
        String timeline_id = c.getString(c.getColumnIndex("timelineId"));
        String localPath = c.getString(c.getColumnIndex("realName"));
        String from = c.getString(c.getColumnIndex("comeFrom"));
        String down = c.getString(c.getColumnIndex("timelineId"));
        attachment.setTimeline_id(timeline_id);
        attachment.setLocalPath(localPath);
        attachment.setFrom(from);
        attachment.setDownloadTime(down);
        return attachment;
    }

    /**
     * Uses the same Gson decoding, but only downloadTime comes from its own column. The other
     * local fields keep whatever the stored JSON had.
     */
    public static Attachment fromDocumentCursor(Cursor c) {
        String json = c.getString(c.getColumnIndex("json"));
        Attachment attachment = new Gson().fromJson(json, Attachment.class);
        String down = c.getString(c.getColumnIndex("downloadTime"));
        attachment.setDownloadTime(down);
        return attachment;
    }

    public static Attachment fromJson(String s) {
        return new Gson().fromJson(s, Attachment.class);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field
     * must change both sides together, or every later value lands in the wrong field.
     * downloadTime, fileTime, thumbUrl, timeline_id and from are not carried, so they come back as
     * null or 0.
     */
    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
        public Attachment createFromParcel(Parcel in) {
            Attachment att = new Attachment();
            att.setFileName(in.readString());
            att.setFileId(in.readString());
            att.setUrl(in.readString());
            att.setContentType(in.readString());
            att.setDownCount(in.readInt());
            att.setFileSize(in.readLong());
            att.setUploadTime(in.readLong());
            att.setLocalPath(in.readString());
            att.setNetwork(in.readString());
            return att;
        }

        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(fileId);
        dest.writeString(url);
        dest.writeString(contentType);
        dest.writeInt(downCount);
        dest.writeLong(fileSize);
        dest.writeLong(uploadTime);
        dest.writeString(localPath);
        dest.writeString(network);
    }

    public String getContentType() {
        return contentType;
    }

    public int getDownCount() {
        return downCount;
    }

    public String getDownloadTime() {
        return downloadTime;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }
    
    public long getFileSize() {
        return fileSize;
    }

    public long getFileTime() {
        return fileTime;
    }

    public String getFrom() {
        return from;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getNetwork() {
        return network;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getTimeline_id() {
        return timeline_id;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public String getUrl() {
        return url;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setDownCount(int downCount) {
        this.downCount = downCount;
    }

    public void setDownloadTime(String downloadTime) {
        this.downloadTime = downloadTime;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileTime(long fileTime) {
        this.fileTime = fileTime;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setTimeline_id(String timeline_id) {
        this.timeline_id = timeline_id;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
