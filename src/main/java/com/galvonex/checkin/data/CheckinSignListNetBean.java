/*
 * Models the reply for a sign list request. The outer object carries success, a numeric errorCode
 * and an errorMessage of any type. The nested DataBean carries a count, inner and outer work
 * lengths and a list of SignsBean entries, each with a clock-in type, feature strings, photo and
 * record ids, and a numeric time. No field has an initializer, so anything never set stays null, 0
 * or false.
 */
package com.galvonex.checkin.data;

import java.util.List;

public class CheckinSignListNetBean {

    /**
     * Null until set, so check it before calling getData().getSigns().
     */
    private DataBean data;
    private boolean success;
    private int errorCode;
    /**
     * Declared as Object, so callers must check the runtime type before casting, or use
     * String.valueOf, which also covers null.
     */
    private Object errorMessage;

    public DataBean getData() {
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Object getErrorMessage() {
        return errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(Object errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public static class DataBean {

        /**
         * Kept separately from signs and never checked against it, so count need not equal
         * signs.size().
         */
        private int count;
        /**
         * These are long here, while CheckinSignOutNetBean declares fields with the same names as
         * int.
         */
        private long innerWorkLong;
        private long outerWorkLong;
        /**
         * Null until set. An empty reply and a missing list are different cases.
         */
        private List<SignsBean> signs;

        public int getCount() {
            return count;
        }

        public long getInnerWorkLong() {
            return innerWorkLong;
        }

        public long getOuterWorkLong() {
            return outerWorkLong;
        }

        public List<SignsBean> getSigns() {
            return signs;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setInnerWorkLong(long innerWorkLong) {
            this.innerWorkLong = innerWorkLong;
        }

        public void setOuterWorkLong(long outerWorkLong) {
            this.outerWorkLong = outerWorkLong;
        }

        public void setSigns(List<SignsBean> signs) {
            this.signs = signs;
        }

        public static class SignsBean {

            private int clockInType;
            private String feature;
            private String featureDetail;
            private String photoIds;
            private String recordId;
            /**
             * A long here, whereas CheckinSignListData stores a String time and a long lTime.
             * Copying an entry across therefore needs an explicit conversion for the display
             * string.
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
}
