/*
 * Holds the display data for one lab feature row: an id, a title, a description, two image
 * resource ids, a switch hint and a status text. Values are set only through the constructors and
 * read back through getters, so an instance does not change after it is built. It implements
 * Serializable, so it can go wherever Java serialization is accepted.
 */
package com.galvonex.ui.activity.lab.ui.adapter;

import java.io.Serializable;

public class LabItem implements Serializable {
    /*分组筛选*/
    public static final int GROUP_FILTER = 0;
    /*语音输入*/
    public static final int VOICE_TRANSFER = 1;
    /*语音助手*/
    public static final int VOICE_ASSISTANT = 2;
    /*两行聊天显示*/
    public static final int TWO_LINE_SHOW = 3;
    /*自动上传截屏信息*/
    public static final int AUTO_UPLOAD_SCREENSHOT = 4;

    private String labTitle;
    private String labContent;
    /*开关提示*/
    private String switchTips;
    /*信息展示：例如开启、关闭*/
    private String info;
    /**
     * Large image resource id, set by both constructors.
     */
    private int bigResId;
    /*小图标*/
    private int resId;
    /**
     * Identifier passed in by the caller; the class itself never reads or checks it.
     */
    private int id;

    public LabItem(int id, String labTitle, String labContent, int resId, int bigResId, String switchTips, String info) {
        this.id = id;
        this.labTitle = labTitle;
        this.labContent = labContent;
        this.resId = resId;
        this.bigResId = bigResId;
        this.switchTips = switchTips;
        this.info = info;
    }

    /**
     * This shorter form leaves labContent null and resId 0, so LabViewHolder shows empty content
     * text and sets no icon background.
     */
    public LabItem(int id, String labTitle, String switchTips, String info, int bigResId) {
        this.id = id;
        this.labTitle = labTitle;
        this.switchTips = switchTips;
        this.info = info;
        this.bigResId = bigResId;
    }

    public int getBigResId() {
        return bigResId;
    }

    public int getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }

    public String getLabContent() {
        return labContent;
    }

    public String getLabTitle() {
        return labTitle;
    }

    public int getResId() {
        return resId;
    }

    public String getSwitchTips() {
        return switchTips;
    }
}
