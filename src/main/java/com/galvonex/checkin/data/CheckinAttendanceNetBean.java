/*
 * Holds one response as a tree of plain objects: a success flag, a numeric code and an error
 * message at the top, and a data payload carrying a picture id, an id and a list of buttons. Each
 * button keeps two background style strings, a location string, an appendage (url, content, title,
 * picture id) and a text (two style strings and content). Every accessor only reads or writes its
 * field; nothing is checked, derived or defaulted, so any field left unset stays null, false or 0.
 */
package com.galvonex.checkin.data;

import java.util.List;

/**
 * 考勤规则
 */
public class CheckinAttendanceNetBean {

    /**
     * Set independently of code and data; no method ties them together, so a true flag can sit
     * beside a null data.
     */
    private boolean success;
    private int code;
    /**
     * Null until set; code walking data, buttons, appendage or text meets a null at whichever
     * level was never filled.
     */
    private DataBean data;
    private String errorMsg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public static class DataBean {

        private String picId;
        private String id;
        /**
         * getButtons hands back this same list object, so adding or removing entries through it
         * changes the bean; an unset list is null rather than empty.
         */
        private List<ButtonsBean> buttons;

        public String getPicId() {
            return picId;
        }

        public void setPicId(String picId) {
            this.picId = picId;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public List<ButtonsBean> getButtons() {
            return buttons;
        }

        public void setButtons(List<ButtonsBean> buttons) {
            this.buttons = buttons;
        }

        /**
         * Styles come in pairs for the normal and pressed states, both for the background and
         * inside text, so changing one state's style leaves the other's as it was.
         */
        public static class ButtonsBean {

            private String normalBackgroundStyle;
            private String pressedBackgroundStyle;
            private String location;
            private AppendageBean appendage;
            private TextBean text;

            public String getNormalBackgroundStyle() {
                return normalBackgroundStyle;
            }

            public void setNormalBackgroundStyle(String normalBackgroundStyle) {
                this.normalBackgroundStyle = normalBackgroundStyle;
            }

            public String getPressedBackgroundStyle() {
                return pressedBackgroundStyle;
            }

            public void setPressedBackgroundStyle(String pressedBackgroundStyle) {
                this.pressedBackgroundStyle = pressedBackgroundStyle;
            }

            public String getLocation() {
                return location;
            }

            public void setLocation(String location) {
                this.location = location;
            }

            public AppendageBean getAppendage() {
                return appendage;
            }

            public void setAppendage(AppendageBean appendage) {
                this.appendage = appendage;
            }

            public TextBean getText() {
                return text;
            }

            public void setText(TextBean text) {
                this.text = text;
            }

            /**
             * Its picId is a separate field from the payload's picId one level up; setting one
             * never touches the other.
             */
            public static class AppendageBean {

                private String url;
                private String content;
                private String title;
                private String picId;

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public String getContent() {
                    return content;
                }

                public void setContent(String content) {
                    this.content = content;
                }

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public String getPicId() {
                    return picId;
                }

                public void setPicId(String picId) {
                    this.picId = picId;
                }
            }

            /**
             * Holds the label of a button: content plus one style string per state.
             */
            public static class TextBean {

                private String normalStyle;
                private String pressedStyle;
                private String content;

                public String getNormalStyle() {
                    return normalStyle;
                }

                public void setNormalStyle(String normalStyle) {
                    this.normalStyle = normalStyle;
                }

                public String getPressedStyle() {
                    return pressedStyle;
                }

                public void setPressedStyle(String pressedStyle) {
                    this.pressedStyle = pressedStyle;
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
}
