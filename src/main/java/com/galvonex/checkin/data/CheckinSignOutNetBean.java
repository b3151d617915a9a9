/*
 * Models the reply for a sign-out request: success, an error text, and a String errorCode, unlike
 * the int codes in the other reply beans. The nested DataBean holds the stored sign: clock-in
 * type, feature and feature detail, int work lengths, photo and record ids, and a long time. Both
 * classes implement Serializable, so the whole object can be written with Java serialization.
 * Neither declares serialVersionUID, so the JVM computes one from the class shape, and adding or
 * removing a field breaks reading older serialized copies.
 */
package com.galvonex.checkin.data;

import java.io.Serializable;

public class CheckinSignOutNetBean implements Serializable {

    private DataBean data;
    private boolean success;
    private String error;
    /**
     * A String here, so compare it with equals rather than ==, and never against the int codes of
     * the other beans.
     */
    private String errorCode;

    public DataBean getData() {
        return data;
    }

    public String getError() {
        return error;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public static class DataBean implements Serializable{

        private int clockInType;
        private String feature;
        private String featureDetail;
        /**
         * The work lengths are int here but long in the list and photo reply beans. Values moving
         * between them must be converted.
         */
        private int innerWorkLong;
        private int outerWorkLong;
        private String photoIds;
        private String recordId;
        /**
         * Stays 0 if the reply carries no time. Callers cannot tell that apart from a real zero.
         */
        private long time;

        public int getClockInType() {
            return clockInType;
        }

        public String getFeature() {
            return feature;
        }

        public String getFeatureDetail() {
            return featureDetail;
        }

        public int getInnerWorkLong() {
            return innerWorkLong;
        }

        public int getOuterWorkLong() {
            return outerWorkLong;
        }

        public String getPhotoIds() {
            return photoIds;
        }

        public String getRecordId() {
            return recordId;
        }

        public long getTime() {
            return time;
        }

        public void setClockInType(int clockInType) {
            this.clockInType = clockInType;
        }

        public void setFeature(String feature) {
            this.feature = feature;
        }

        public void setFeatureDetail(String featureDetail) {
            this.featureDetail = featureDetail;
        }

        public void setInnerWorkLong(int innerWorkLong) {
            this.innerWorkLong = innerWorkLong;
        }

        public void setOuterWorkLong(int outerWorkLong) {
            this.outerWorkLong = outerWorkLong;
        }

        public void setPhotoIds(String photoIds) {
            this.photoIds = photoIds;
        }

        public void setRecordId(String recordId) {
            this.recordId = recordId;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
}
