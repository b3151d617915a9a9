package com.galvonex.checkin.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 签到成功后的考勤小贴士：弹窗内容（alert）与分享图内容（share）。
 */
public class AttendanceTip implements Serializable {

    public String thumbnailUrl;
    public String bigPictureUrl;
    public AlertInfo alertInfo;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getBigPictureUrl() {
        return bigPictureUrl;
    }

    public AlertInfo getAlertInfo() {
        return alertInfo;
    }

    /**
     * Shown only with both pictures and both the alert and the share text.
     */
    public boolean isValid() {
        return thumbnailUrl != null && bigPictureUrl != null && alertInfo != null
                && alertInfo.getAlert() != null && alertInfo.getShare() != null;
    }

    public static class AlertInfo implements Serializable {
        private Alert alert;
        private Alert share;

        public Alert getAlert() {
            return alert;
        }

        public void setAlert(Alert alert) {
            this.alert = alert;
        }

        public Alert getShare() {
            return share;
        }

        public void setShare(Alert share) {
            this.share = share;
        }
    }

    public static class Alert implements Serializable {
        public String clockInTime;
        public String tipsText;
        public String tipsAuthor;
        public List<String> ceilText;

        public String getClockInTime() {
            return clockInTime;
        }

        public String getTipsText() {
            return tipsText;
        }

        public String getTipsAuthor() {
            return tipsAuthor;
        }

        public List<String> getCeilText() {
            return ceilText;
        }
    }
}
