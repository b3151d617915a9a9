package com.galvonex.checkin.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 签到后弹出的活动广告：图片与按钮（按钮文字、样式及跳转附件）。
 */
public class CheckinAd implements Serializable {

    public String id;
    public String title;
    public String content;
    public String picId;
    public List<Button> buttons;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPicId() {
        return picId;
    }

    public List<Button> getButtons() {
        return buttons;
    }

    public static class Button implements Serializable {
        public String location;
        public String normalBackgroundStyle;
        public String pressedBackgroundStyle;
        public Text text;
        public Appendage appendage;

        public String getLocation() {
            return location;
        }

        public String getNormalBackgroundStyle() {
            return normalBackgroundStyle;
        }

        public String getPressedBackgroundStyle() {
            return pressedBackgroundStyle;
        }

        public Text getText() {
            return text;
        }

        public Appendage getAppendage() {
            return appendage;
        }
    }

    public static class Text implements Serializable {
        public String content;
        public String normalStyle;
        public String pressedStyle;

        public String getContent() {
            return content;
        }

        public String getNormalStyle() {
            return normalStyle;
        }

        public String getPressedStyle() {
            return pressedStyle;
        }
    }

    public static class Appendage implements Serializable {
        public String content;
        public String picId;
        public String title;
        public String url;

        public String getContent() {
            return content;
        }

        public String getPicId() {
            return picId;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
