/*
 * Holds the reply to submitting a check-in: success, an error string, an error code, and a data
 * part. The data part carries the record id, clock-in type, time, photo ids, two work durations,
 * an attendance tips block and a medal block. Almost all members only read and write fields; the
 * logic lives in the isValid methods of the tips chain. AttendanceTipsBean.isValid asks
 * AlertInfoBean.isValid, which in turn asks both AlertBean.isValid and ShareBean.isValid. The tips
 * therefore count as valid only when every level, down to the alert and share texts, has its
 * required fields.
 */
package com.galvonex.checkin.data;

import java.util.List;

/**
 * com.galvonex.checkin.data
 * 提交签到
 */
public class CheckinSignInNetBean {

    private DataBean data;
    private boolean success;
    /**
     * Read and written by getCode and setCode, not by an accessor named after it; errorCode is a
     * separate string with its own accessors.
     */
    private String error;
    private String errorCode;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Returns the error string, not errorCode; the two are never copied into each other.
     */
    public String getCode() {
        return error;
    }

    public void setCode(String error) {
        this.error = error;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public static class DataBean {

        /**
         * An int with no range check; 0 when never set.
         */
        private int clockInType;
        private String recordId;
        private String feature;
        private long time;
        /**
         * Kept as one string; nothing here splits it.
         */
        private String photoIds;
        /**
         * Null until set; DataBean never calls isValid on it itself, so callers decide when to
         * check it.
         */
        private AttendanceTipsBean attendanceTips;
        private MedalBean medal;
        /**
         * innerWorkLong and outerWorkLong are primitive longs and read 0 when never set.
         */
        private long innerWorkLong;
        private long outerWorkLong;

        public int getClockInType() {
            return clockInType;
        }

        public void setClockInType(int clockInType) {
            this.clockInType = clockInType;
        }

        public String getRecordId() {
            return recordId;
        }

        public void setRecordId(String recordId) {
            this.recordId = recordId;
        }

        public String getFeature() {
            return feature;
        }

        public void setFeature(String feature) {
            this.feature = feature;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public String getPhotoIds() {
            return photoIds;
        }

        public void setPhotoIds(String photoIds) {
            this.photoIds = photoIds;
        }

        public AttendanceTipsBean getAttendanceTips() {
            return attendanceTips;
        }

        public void setAttendanceTips(AttendanceTipsBean attendanceTips) {
            this.attendanceTips = attendanceTips;
        }

        public MedalBean getMedal() {
            return medal;
        }

        public void setMedal(MedalBean medal) {
            this.medal = medal;
        }

        public long getInnerWorkLong() {
            return innerWorkLong;
        }

        public void setInnerWorkLong(long innerWorkLong) {
            this.innerWorkLong = innerWorkLong;
        }

        public long getOuterWorkLong() {
            return outerWorkLong;
        }

        public void setOuterWorkLong(long outerWorkLong) {
            this.outerWorkLong = outerWorkLong;
        }

        /**
         * Only thumbnailUrl, bigPictureUrl and alertInfo take part in isValid; content, author and
         * num may hold anything.
         */
        public static class AttendanceTipsBean {
            private String thumbnailUrl;
            private String bigPictureUrl;
            private String content;
            private String author;
            private int num;
            private AlertInfoBean alertInfo;

            public String getThumbnailUrl() {
                return thumbnailUrl;
            }

            public void setThumbnailUrl(String thumbnailUrl) {
                this.thumbnailUrl = thumbnailUrl;
            }

            public String getBigPictureUrl() {
                return bigPictureUrl;
            }

            public void setBigPictureUrl(String bigPictureUrl) {
                this.bigPictureUrl = bigPictureUrl;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getAuthor() {
                return author;
            }

            public void setAuthor(String author) {
                this.author = author;
            }

            public int getNum() {
                return num;
            }

            public void setNum(int num) {
                this.num = num;
            }

            public AlertInfoBean getAlertInfo() {
                return alertInfo;
            }

            public void setAlertInfo(AlertInfoBean alertInfo) {
                this.alertInfo = alertInfo;
            }

            /**
             * Returns false at the first missing piece: thumbnailUrl, then bigPictureUrl, then
             * alertInfo, then alertInfo's own check. For example, both urls set but alertInfo null
             * gives false without looking further. Only null is rejected, so a url of any length
             * passes.
             */
            public boolean isValid() {
                if (thumbnailUrl == null) {
                    return false;
                }
                if (bigPictureUrl == null) {
                    return false;
                }
                // Checked before calling alertInfo.isValid, so a null alertInfo yields false
                // instead of a NullPointerException.
                if (alertInfo == null) {
                    return false;
                }
                if (!alertInfo.isValid()) {
                    return false;
                }
                return true;
            }

            /**
             * Holds an alert part and a share part with the same shape; both must be present and
             * valid.
             */
            public static class AlertInfoBean {

                private AlertBean alert;
                private ShareBean share;

                public AlertBean getAlert() {
                    return alert;
                }

                public void setAlert(AlertBean alert) {
                    this.alert = alert;
                }

                public ShareBean getShare() {
                    return share;
                }

                public void setShare(ShareBean share) {
                    this.share = share;
                }

                public boolean isValid() {
                    // The null test comes first in each condition, and || stops there, so isValid
                    // is never called on a null part.
                    if (alert == null || !alert.isValid()) {
                        return false;
                    }
                    if (share == null || !share.isValid()) {
                        return false;
                    }
                    return true;
                }

                /**
                 * AlertBean and ShareBean declare the same four fields and the same check
                 * separately, so a rule changed in one does not carry over to the other.
                 */
                public static class AlertBean {

                    private String clockInTime;
                    private String tipsText;
                    private String tipsAuthor;
                    private List<String> ceilText;

                    public String getClockInTime() {
                        return clockInTime;
                    }

                    public void setClockInTime(String clockInTime) {
                        this.clockInTime = clockInTime;
                    }

                    public String getTipsText() {
                        return tipsText;
                    }

                    public void setTipsText(String tipsText) {
                        this.tipsText = tipsText;
                    }

                    public String getTipsAuthor() {
                        return tipsAuthor;
                    }

                    public void setTipsAuthor(String tipsAuthor) {
                        this.tipsAuthor = tipsAuthor;
                    }

                    /**
                     * Returns the stored list itself, so edits through it change what isValid
                     * sees.
                     */
                    public List<String> getCeilText() {
                        return ceilText;
                    }

                    public void setCeilText(List<String> ceilText) {
                        this.ceilText = ceilText;
                    }

                    /**
                     * Requires clockInTime, at least one ceilText entry and tipsText; tipsAuthor
                     * is never checked, and neither are the entries of ceilText themselves. With
                     * ceilText an empty list the result is false. With one entry, clockInTime and
                     * tipsText set, and tipsAuthor null, it is true.
                     */
                    public boolean isValid() {
                        if (clockInTime == null) {
                            return false;
                        }
                        // size() is never negative, so <= 0 is true only for an empty list; the
                        // null test must stay first or an unset list would throw.
                        if (ceilText == null || ceilText.size() <= 0) {
                            return false;
                        }
                        if (tipsText == null) {
                            return false;
                        }
                        return true;
                    }
                }

                public static class ShareBean {

                    private String clockInTime;
                    private String tipsText;
                    private String tipsAuthor;
                    private List<String> ceilText;

                    public String getClockInTime() {
                        return clockInTime;
                    }

                    public void setClockInTime(String clockInTime) {
                        this.clockInTime = clockInTime;
                    }

                    public String getTipsText() {
                        return tipsText;
                    }

                    public void setTipsText(String tipsText) {
                        this.tipsText = tipsText;
                    }

                    public String getTipsAuthor() {
                        return tipsAuthor;
                    }

                    public void setTipsAuthor(String tipsAuthor) {
                        this.tipsAuthor = tipsAuthor;
                    }

                    public List<String> getCeilText() {
                        return ceilText;
                    }

                    public void setCeilText(List<String> ceilText) {
                        this.ceilText = ceilText;
                    }

                    /**
                     * Same rule as AlertBean.isValid: clockInTime, a non-empty ceilText and
                     * tipsText must be present, while tipsAuthor may be null.
                     */
                    public boolean isValid() {
                        if (clockInTime == null) {
                            return false;
                        }
                        // As in AlertBean, the null test must come before size().
                        if (ceilText == null || ceilText.size() <= 0) {
                            return false;
                        }
                        if (tipsText == null) {
                            return false;
                        }
                        return true;
                    }
                }
            }
        }

        /**
         * Plain holder with no logic: strings title, content, picUrl, detailAddress, appId,
         * rightBtnText and leftBtnText, a boolean alert and ints alertType and priority; nothing
         * here relates alertType or priority to the other fields.
         */
        public static class MedalBean {

            private String detailAddress;
            private String picUrl;
            /**
             * Primitive boolean, so it reads false when never set; isAlert is its getter.
             */
            private boolean alert;
            private String title;
            private String appId;
            private int alertType;
            /**
             * alertType and priority read 0 when never set; no ordering among priority values is
             * computed here.
             */
            private int priority;
            private String rightBtnText;
            private String leftBtnText;
            private String content;

            public String getDetailAddress() {
                return detailAddress;
            }

            public void setDetailAddress(String detailAddress) {
                this.detailAddress = detailAddress;
            }

            public String getPicUrl() {
                return picUrl;
            }

            public void setPicUrl(String picUrl) {
                this.picUrl = picUrl;
            }

            public boolean isAlert() {
                return alert;
            }

            public void setAlert(boolean alert) {
                this.alert = alert;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getAppId() {
                return appId;
            }

            public void setAppId(String appId) {
                this.appId = appId;
            }

            public int getAlertType() {
                return alertType;
            }

            public void setAlertType(int alertType) {
                this.alertType = alertType;
            }

            public int getPriority() {
                return priority;
            }

            public void setPriority(int priority) {
                this.priority = priority;
            }

            public String getRightBtnText() {
                return rightBtnText;
            }

            public void setRightBtnText(String rightBtnText) {
                this.rightBtnText = rightBtnText;
            }

            public String getLeftBtnText() {
                return leftBtnText;
            }

            public void setLeftBtnText(String leftBtnText) {
                this.leftBtnText = leftBtnText;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }
    }
}
