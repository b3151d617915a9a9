/*
 * Models the reply to a photo sign request: success, an error text, an int errorCode, and a
 * DataBean. The DataBean holds the clock-in type, feature, long work lengths, photo and record
 * ids, and a long time. It has no featureDetail, unlike the sign-out and list beans. It is not
 * Serializable, so unlike CheckinSignOutNetBean it cannot be written with Java serialization.
 */
package com.galvonex.checkin.data;

public class CheckinSignPhotoNetBean {

    private DataBean data;
    private boolean success;
    private String error;
    /**
     * An int here, while the sign-out reply uses a String errorCode. Code handling both replies
     * needs separate comparisons.
     */
    private int errorCode;

    public DataBean getData() {
        return data;
    }

    public String getError() {
        return error;
    }

    public int getErrorCode() {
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

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * All fields stay at 0 or null until set.
     */
    public static class DataBean {

        private int clockInType;
        private String feature;
        private long innerWorkLong;
        private long outerWorkLong;
        private String photoIds;
        private String recordId;
        /**
         * A long time, like the sign-out bean. Converting it to CheckinSignListData means filling
         * both lTime and the String time.
         */
        private long time;

        public int getClockInType() {
            return clockInType;
        }

        public String getFeature() {
            return feature;
        }

        public long getInnerWorkLong() {
            return innerWorkLong;
        }

        public long getOuterWorkLong() {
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

        public void setInnerWorkLong(long innerWorkLong) {
            this.innerWorkLong = innerWorkLong;
        }

        public void setOuterWorkLong(long outerWorkLong) {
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
