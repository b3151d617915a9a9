/*
 * Reply of the intent detection service, filled by Gson in IntentDetectRequest.parse or built
 * locally by the error factories. Its flags tell the caller whether to show the reply, speak it,
 * keep listening or end the session, while title and id identify the text. An optional list of
 * items or a button may arrive with an autoJump naming which one to open. The two hasValid checks
 * confirm that this jump points at something present before a caller acts on it.
 */
package com.galvonex.assistant.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.hqy.yzj.R;

import com.melvenix.android.util.SystemUtils;

import java.util.List;

public class IntentResult
{
    @SerializedName("show")
    private boolean showing;
    @SerializedName("broadcast")
    private boolean broadcasting;
    @SerializedName("continueRecord")
    private boolean continueRecord;

    @SerializedName("exit")
    private boolean exit;

    @SerializedName("title")
    private String title;
    @SerializedName("id")
    private String id;

    @SerializedName("autoJump")
    private AutoJump autoJump;
    @SerializedName("list")
    private List<ListItem> list;
    @SerializedName("button")
    private ButtonInfo button;

    // 自定义返回值：
    public static IntentResult serverError() {
        // Server failure reply with continueRecord true, so recording carries on after it is shown
        // and spoken.
        return fromResource(R.string.assistant_error_server, true);
    }
    public static IntentResult iflyError() {
        // Unlike serverError, this passes false, so recording does not continue after the reply.
        return fromResource(R.string.assistant_itefly_error, false);
    }

    /**
     * Locally built reply that is both shown and spoken, with its title read from the given string
     * resource; id, list, button and autoJump stay null and exit stays false.
     */
    public static IntentResult fromResource(int resId, boolean continueRecord) {
        IntentResult result = new IntentResult();
        result.showing = true;
        result.broadcasting = true;
        result.continueRecord = continueRecord;
        result.title = SystemUtils.getString2(resId);
        return result;
    }

    /**
     * 是否显示应答。
     */
    public boolean isShowing() { return showing; }

    /**
     * 是否播报应答。
     */
    public boolean isBroadcasting() { return broadcasting; }

    /**
     * 是否自动接余下的语音录入。
     */
    public boolean isContinueRecord() { return continueRecord; }

    /**
     * 获取自动跳转。
     */
    public AutoJump getAutoJump() { return autoJump; }

    /**
     * 服务端返回的话用结束语音交互
     */
    public boolean isExit() { return exit; }

    /**
     * 结果类型是否为自动跳转列表项。
     */
    public boolean hasValidListJump() {
        // All five conditions must hold, checked left to right so the null checks guard the later
        // calls. With index 2, a list of three items passes, while a list of two, a negative index
        // or any type other than list fails. A JSON autoJump without an index reads as 0.
        return autoJump != null
                && TextUtils.equals("list", autoJump.getType())
                && autoJump.getIndex() >= 0
                && list != null
                && list.size() > autoJump.getIndex();
    }

    /**
     * 结果类型是否为自动跳转按钮。
     */
    public boolean hasValidButtonJump() {
        // Only the type and the presence of a button are checked; no index is needed because there
        // is a single button.
        return autoJump != null
                && TextUtils.equals("button", autoJump.getType())
                && button != null;
    }

    /**
     * 获取语音助手回复的按钮选项。
     */
    public ButtonInfo getButton() { return button; }

    /**
     * 获取语音助手回复的列表项。
     */
    public List<ListItem> getList() { return list; }

    /**
     * 获取ID
     */
    public String getId() { return id; }

    /**
     * 获取语音助手回复的文本。
     */
    public String getTitle() { return title; }

    /**
     * One entry of a list reply, each field taken from the matching JSON key and null when that
     * key is absent.
     */
    public static final class ListItem
    {
        @SerializedName("logo")
        private String logo;
        @SerializedName("logoStyle")
        private String logoStyle;
        @SerializedName("description")
        private String description;
        @SerializedName("title")
        private String title;
        @SerializedName("url")
        private String url;

        /**
         * 获取项的图标。
         */
        public String getLogo()
        {
            return logo;
        }

        /**
         * 获取项的logo显示方式
         */
        public String getLogoStyle() {
            return logoStyle;
        }

        /**
         * 获取项的描述。
         */
        public String getDescription()
        {
            return description;
        }

        /**
         * 获取项的标题。
         */
        public String getTitle()
        {
            return title;
        }

        /**
         * 获取项的链接。
         */
        public String getUrl()
        {
            return url;
        }
    }

    public static final class ButtonInfo
    {
        @SerializedName("text")
        private String text;
        @SerializedName("url")
        private String url;

        /**
         * 获取按钮的文本。
         */
        public String getText()
        {
            return text;
        }

        /**
         * 获取按钮的跳转链接。
         */
        public String getUrl()
        {
            return url;
        }
    }

    /**
     * Target of an automatic jump: type selects list or button, and index is used only for lists.
     */
    public static final class AutoJump
    {
        @SerializedName("index")
        private int index;
        @SerializedName("type")
        private String type;

        /**
         * 获取自动跳转项的索引。
         */
        public int getIndex() { return index; }

        /**
         * 获取自动跳转的Type。
         */
        public String getType() { return type; }
    }
}
