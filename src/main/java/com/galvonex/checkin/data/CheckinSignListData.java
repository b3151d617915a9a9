/*
 * Holds one sign-in or sign-out entry as shown in a list: server strings such as feature, record
 * id, photo ids and a display time, plus local flags for uploading, offline signing and turn-right
 * state. The numeric lTime is the sort key through compareTo, while the String time is kept only
 * for display. Photo links accumulate in an owned list that is created once and only ever appended
 * to.
 */
package com.galvonex.checkin.data;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Natural order is newest first. For example, records with lTime 100, 300 and 200 sort as 300,
 * 200, 100.
 */
public class CheckinSignListData implements Comparable<CheckinSignListData> {
    private String feature;
    private String featureDetail;
    private String photoIds;
    private String recordId;
    private String remark;
    private String time;//签到/签退时间数据
    private String token;
    private boolean isUploading; //上传中
    /**
     * Starts at 0 until setType is called. The meaning of each value is decided by callers.
     */
    private int type = 0;
    private boolean isSignOffline = false; //离线签到标识位
    private boolean isTurnRight = false;
    private long lTime = 0l; //事件的时间

    /**
     * Created here and never replaced, so getPhotoAttachments never returns null.
     */
    private List<PhotoAttachment> photoAttachments = new ArrayList<>();

    private String tipsLine1 = ""; //tipsLine1 附带信息

    public String getFeature() {
        return feature;
    }

    public String getFeatureDetail() {
        return featureDetail;
    }

    /**
     * Returns the live list, so a caller that adds or clears entries changes this record.
     */
    public List<PhotoAttachment> getPhotoAttachments() {
        return photoAttachments;
    }

    public String getPhotoIds() {
        return photoIds;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getRemark() {
        return remark;
    }

    public String getTime() {
        return time;
    }

    public String getToken() {
        return token;
    }

    public int getType() {
        return type;
    }

    public boolean isSignOffline() {
        return isSignOffline;
    }

    public boolean isUploading() {
        return isUploading;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public void setFeatureDetail(String featureDetail) {
        this.featureDetail = featureDetail;
    }

    public void setPhotoAttachments(List<PhotoAttachment> photoAttachs) {
        // Appends to the existing list rather than replacing it. Calling twice with the same
        // two-item list leaves four entries, and a null argument makes ArrayList.addAll throw
        // NullPointerException. To replace the list, call getPhotoAttachments().clear() first.
        photoAttachments.addAll(photoAttachs);
    }

    public void setPhotoIds(String photoIds) {
        this.photoIds = photoIds;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSignOffline(boolean signOffline) {
        isSignOffline = signOffline;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUploading(boolean uploading) {
        isUploading = uploading;
    }

    public String getTipsLine1() {
        return tipsLine1;
    }

    public void setTipsLine1(String tipsLine1) {
        this.tipsLine1 = tipsLine1;
    }

    public boolean isTurnRight() {
        return isTurnRight;
    }

    public void setTurnRight(boolean turnRight) {
        isTurnRight = turnRight;
    }

    public long getlTime() {
        return lTime;
    }

    /**
     * Changing lTime moves this record in any later sort. Lists that are already sorted must be
     * re-sorted.
     */
    public void setlTime(long lTime) {
        this.lTime = lTime;
    }

    @Override
    public int compareTo(@NonNull CheckinSignListData o) {
        // Returns a negative value when this lTime is larger, a positive value when it is smaller,
        // and 0 when both records have the same lTime.
        return Long.compare(o.lTime, lTime);
    }

    //图片的链接
    public static class PhotoAttachment {
        protected String mOriginalUrl; // 图片原始链接
        protected String mThumbUrl; // 图片缩略图链接

        /**
         * Both URLs stay null until their setters run, so callers must handle null.
         */
        public String getOriginalUrl() {
            return mOriginalUrl;
        }

        public String getThumbUrl() {
            return mThumbUrl;
        }

        public void setOriginalUrl(String original) {
            mOriginalUrl = original;
        }

        public void setThumbUrl(String thumb) {
            mThumbUrl = thumb;
        }
    }
}
