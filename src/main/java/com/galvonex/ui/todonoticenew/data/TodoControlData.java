package com.galvonex.ui.todonoticenew.data;

import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * control数据,对应btnParams
 */

public class TodoControlData implements Serializable {

    /**
     * Starts null; nothing in this class assigns it.
     */
    public List<ActionButton> btnParamList = null;

    public static class ActionButton implements Serializable {
        public String btnText = "";//待办 推荐标题
        public String btnDoneText = "";//已办 推荐标题
        public String btnUrl = "";//应用链接
        public String btnIsDeal = "";//是否待办，0代表否,1代表是
        public String btnIsDoneDeal = "";//是否已办，0代表否,1代表是
        public String btnAction = "";
        public String btnDoneAction = "";

        public ActionButton() {

        }

        /**
         * optString gives an empty string for an absent key, so every field stays non-null even
         * for a null or partial object; getBtnParams relies on this when it calls
         * btnAction.equalsIgnoreCase.
         */
        public ActionButton(JSONObject json) {
            if (json != null) {
                btnText = json.optString("btnText");
                btnDoneText = json.optString("btnDoneText");
                btnUrl = json.optString("btnUrl");
                btnIsDeal = json.optString("btnIsDeal");
                btnIsDoneDeal = json.optString("btnIsDoneDeal");
                btnAction = json.optString("btnAction");
                btnDoneAction = json.optString("btnDoneAction");
            }
        }

    }

    /**
     * 普通待办点击稍后的默认文案
     */
    private static ActionButton defaultBtnParamLater = new ActionButton();
    /**
     * @待办点击完成的默认文案
     */
    private static ActionButton defaultBtnAtParamLater = new ActionButton();

    /**
     * Each construction rewrites the two shared static defaults, so every list that already holds
     * them sees the new values. The two differ only in the done state: the plain one keeps
     * btnDoneAction "1", btnIsDoneDeal "0" and the later-done text, while the appid "-1" one uses
     * btnDoneAction "2", btnIsDoneDeal "1" and the finish text.
     */
    public TodoControlData() {
        defaultBtnParamLater.btnAction = "1";
        defaultBtnParamLater.btnDoneAction = "1";
        defaultBtnParamLater.btnIsDeal = "0";
        defaultBtnParamLater.btnIsDoneDeal = "0";
        defaultBtnParamLater.btnText = MelvenixApplication.getContext().getString(R.string.todo_notice_item_later);
        defaultBtnParamLater.btnDoneText = MelvenixApplication.getContext().getString(R.string.todo_notice_item_later_done);
        defaultBtnParamLater.btnUrl = "";


        defaultBtnAtParamLater.btnAction = "1";
        defaultBtnAtParamLater.btnDoneAction = "2";
        defaultBtnAtParamLater.btnIsDeal = "0";
        defaultBtnAtParamLater.btnIsDoneDeal = "1";
        defaultBtnAtParamLater.btnText = MelvenixApplication.getContext().getString(R.string.todo_notice_item_later);
        defaultBtnAtParamLater.btnDoneText = MelvenixApplication.getContext().getString(R.string.todo_notice_item_finish);
        defaultBtnAtParamLater.btnUrl = "";
    }

    /***
     * 提供btnParams字符串，返回list对象
     * 解析失败或没有btnParams字段时，appid == -1 使用与我相关的默认按钮，否则使用普通稍后按钮。
     */
    public static List<ActionButton> getBtnParams(String content, String appid) {
        List<ActionButton> params = null;
        JSONObject json;
        try {
            params = new ArrayList<>();
            // Content that is not valid JSON throws JSONException, which is caught and falls
            // through to the default button below; a valid object with no btnParams array falls
            // through the same way.
            json = new JSONObject(content);
            if (json == null) {
                if ("-1".equalsIgnoreCase(appid)) {
                    params.add(defaultBtnAtParamLater);
                } else {
                    params.add(defaultBtnParamLater);
                }
                return params;
            }
            // An empty array still goes to the array overload, which then returns the default
            // button itself.
            JSONArray array = json.optJSONArray("btnParams");
            if (array != null) {
                return getBtnParams(array, appid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The fallback is a one-element list holding a shared default instance, not a copy, so a
        // change to it shows up in every list that holds it.
        params = new ArrayList<>();
        if ("-1".equalsIgnoreCase(appid)) {
            params.add(defaultBtnAtParamLater);
        } else {
            params.add(defaultBtnParamLater);
        }
        return params;
    }

    /**
     * Builds one button per array entry, in order. Example with appid "5":
     * [{"btnAction":"1"},{"btnAction":"","btnText":"A"}] gives the plain default and then the
     * parsed button A with its empty action, because the empty-action swap applies only when appid
     * is "-1".
     */
    public static List<ActionButton> getBtnParams(JSONArray array, String appid) {
        List<ActionButton> params = new ArrayList<>();
        if (array == null || array.length() <= 0) {
            if ("-1".equalsIgnoreCase(appid)) {
                params.add(defaultBtnAtParamLater);
            } else {
                params.add(defaultBtnParamLater);
            }
        } else {
            for (int index = 0; index < array.length(); index++) {
                // An entry that is not an object gives null here, which yields a button with
                // all-empty fields that is then handled as an empty action.
                ActionButton param = new ActionButton(array.optJSONObject(index));
                // Action "1" is always replaced by the plain later default, whatever the appid, so
                // any text or URL the entry carried is discarded.
                if (param.btnAction.equalsIgnoreCase("1")) {
                    params.add(defaultBtnParamLater);
                } else if (TextUtils.isEmpty(param.btnAction) && "-1".equalsIgnoreCase(appid)) {
                    params.add(defaultBtnAtParamLater);
                } else {
                    params.add(param);
                }
            }
        }
        return params;
    }
}
