/*
 * Turns app actions into Countly analytics events. Most public methods build a map of string
 * attributes and pass an event id to logEvent, report, reportWithLabel, reportWithCount or
 * reportSimple, all of which end in sendEvent; that step adds the current user's userId and eid
 * when present, removes entries whose value is null or empty and records the event with a count.
 * Register and login tracking reads the click source and user state held in
 * RegisterTrackHelper.State and reports nothing for values it does not map. Exceptions go to
 * Countly's exception log rather than to the event stream.
 */
package com.melvenix.android.util;

import android.content.res.Resources;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.ui.push.MelvenixPushManager;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.utils.Logger;
import com.galvonex.utils.RegisterTrackHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import ly.count.android.sdk.Countly;

public final class TrackUtils {

    /**
     * Sends an event with no attributes except the user fields added by sendEvent, using the given
     * count instead of 1; an empty id is passed on unchanged, unlike logEvent and report.
     */
    public static void reportWithCount(String id, int count) {
        Logger.info("report", "trackutil report:" + id + ";count:" + count);
        sendEvent(id, new HashMap<String, String>(), count);
    }


    /************************************user info log******************************************/
    public static void reportUserInfo() {
        // An empty map is set as the user data first, then userId and eid are set as properties,
        // and save sends the result; CurrentUser.get() is read twice, once for each field.
        HashMap<String, String> parameters = new HashMap<String, String>();
        Countly.userData.setUserData(parameters);
        Countly.userData.setProperty("userId", CurrentUser.get().userId);
        Countly.userData.setProperty("eid", CurrentUser.get().open_eid);
        Countly.userData.save();
    }

    /**
     * The message argument is used as the event id and the click source picks the label, so source
     * 2 sends the event named by message with label login_screen_register_button_click; any source
     * outside 1 to 4 sends nothing.
     */
    public static void reportRegisterClick(String message) {
        switch (RegisterTrackHelper.State.clickSource) {
            case 1:
                reportWithLabel(message, "startup_page_register_button_click");
                break;
            case 2:
                reportWithLabel(message, "login_screen_register_button_click");
                break;
            case 3:
                reportWithLabel(message, "popup_verification_code_login_click");
                break;
            case 4:
                reportWithLabel(message, "login_screen_forgot_password_click");
                break;
        }
    }

    public static void reportLoginRegisterState(String state) {
        // Returns before the switches when either value is 0, so the 0 cases below are never
        // reached from here.
        if (0 == RegisterTrackHelper.State.userState || 0 == RegisterTrackHelper.State.clickSource) {
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        String clickEvent = "";
        String userStart = "";
        switch (RegisterTrackHelper.State.clickSource) {
            case 0:
               break;
            case 1:
                clickEvent = "startup_page_register_button_click";
                break;
            case 2:
                clickEvent = "login_screen_register_button_click";
                break;
            case 3:
                clickEvent = "popup_verification_code_login_click";
                break;
            case 4:
                clickEvent = "login_screen_forgot_password_click";
                break;
        }
        switch (RegisterTrackHelper.State.userState){
            case 0:
                break;
            case 1:
                userStart = "unregistered_user";
                break;
            case 2:
                userStart = "registered_user_no_team";
                break;
            case 3:
                userStart = "registered_user_have_team";
                break;

        }
        // The click event becomes the key and the user state the value: click source 2 with user
        // state 3 gives {login_screen_register_button_click: registered_user_have_team}. A user
        // state outside 1 to 3 leaves the value empty, and removeEmptyValues then drops the entry,
        // leaving only the user fields.
        map.put(clickEvent, userStart);
        logEvent(state,map);
    }


    /**
     * Like the other reportInvite methods that take a type, this one sends its fixed event id with
     * the type under the key source; a null or empty type is dropped in sendEvent, so the event
     * still goes out carrying only userId and eid.
     */
    public static void reportInviteRegisterType(String type) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("source", type);
        logEvent("invite_register_type", map);
    }

    public static void reportInviteRegisterSureType(String type) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("source", type);
        logEvent("invite_register_sure_type", map);
    }

    public static void reportInviteVcodeUpcheckType(String type) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("source", type);
        logEvent("invite_vcode_upcheck_type", map);
    }

    public static void reportInviteCompanySearchType(String type) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("source", type);
        logEvent("invite_company_search_type", map);
    }

    public static void reportInviteCompanyDetailsType(String type) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("source", type);
        logEvent("invite_company_details_type", map);
    }

    public static void reportInviteCompanyCreateType(String type) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("source", type);
        logEvent("invite_company_create_type", map);
    }

    public static void reportInviteMyCompanyType(String type) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("source", type);
        logEvent("invite_mycompany_type", map);
    }

    public static void reportInviteMyCompanyQuitType(String type) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("source", type);
        logEvent("invite_mycompany_quit_type", map);
    }

    public static void reportInviteCompanyDetailsJoin(String type) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("source", type);
        logEvent("invite_company_details_join", map);
    }

    public static void reportInviteCompanyDetailsCancel(String type) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("source", type);
        logEvent("invite_company_details_cancel", map);
    }

    public static void reportAppOpen(String id) {

        // Each known app id maps to one fixed event name, compared as an exact string; any other
        // id, including null, sends nothing.
        if ("101091429".equals(id)) {
            reportSimple("app_open_report");
        } else if ("900002".equals(id)) {
            reportSimple("app_open_task");
        } else if ("101091432".equals(id)) {
            reportSimple("app_open_announcement");
        } else if ("1010914".equals(id)) {
            reportSimple("app_open_leave");
        } else if ("10104".equals(id)) {
            reportSimple("app_open_approval");
        } else if ("101091433".equals(id)) {
            reportSimple("app_open_talkmeeting");
        }
    }

    public static void reportInviteCompanyDetailsRemind(String type) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("source", type);
        logEvent("invite_company_details_remind", map);
    }

    public static void reportInviteSend(String type) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The attribute key is a string resource looked up through CursorUtils at call time, so
        // the key sent depends on the app's current language resources.
        map.put(CursorUtils.getString(R.string.contact_invited_success_type), type);
        logEvent("invite_send", map);
    }

    public static void reportAppCenterAddArrow(String position) {
        HashMap<String, String> map = new HashMap<String, String>();

        String userType = "";
        // The user-type value comes from the admin flag of CurrentUser: the manager text resource
        // for admins, the normal-user text otherwise.
        if (CurrentUser.get().isAdmin()) {
            userType = CursorUtils.getString(R.string.fag_myself_tv_manager_tip_text);
        } else {
            userType = CursorUtils.getString(R.string.normal_user);
        }

        map.put(CursorUtils.getString(R.string.user_type), userType);
        map.put(CursorUtils.getString(R.string.click_location), position);
        logEvent("app_centeradd_arrow", map);
    }

    public static void reportMySettingsAlert(String isBackground) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", isBackground);
        logEvent("my_settings_alert", map);
    }

    public static void reportMessageSend(String currentNetId, SendMessageItem item) {
        // A null item sends nothing, not even feedback_submit.
        if (item == null) {
            return;
        }

        // Checked separately from the message type, so one send to this net id records
        // feedback_submit as well as the msg_send events below.
        if ("XT-10000".equals(currentNetId)) {
            reportSimple("feedback_submit");
        }
        // A text message can record up to three msg_send events: always the text label, plus one
        // for an important message and one for at_all when param contains notifyToAll. Types 3 and
        // 4 and types 8 or 15 record one event each; any other type records none.
        if (item.msgType == 2) {
            reportWithLabel("msg_send", "发文字");
            if (item.important) {
                reportWithLabel("msg_send", "重要消息");
            }
            if (item.param != null && item.param.contains("notifyToAll")) {
                reportWithLabel("msg_send", "at_all");
            }
        } else if (item.msgType == 3) {
            reportWithLabel("msg_send", "发语音");
        } else if (item.msgType == 4) {
            reportWithLabel("msg_send", "发图片");
        } else if (item.msgType == 8 || item.msgType == 15) {
            reportWithLabel("msg_send", "发文件");

        }

    }

    public static void reportMessageCollect(Message2 m) {
        // m must not be null, since its fields are read directly. Types 8 and 15 are split by
        // ftype 1, 3 and 0; any other ftype, or any type besides 2, 8, 15 and 16, records nothing.
        if (m.msgType == 2) {
            reportWithLabel("msg_collect", "文本消息");
        } else if (m.msgType == 8 || m.msgType == 15) {
            if (m.ftype == 1) {
                reportWithLabel("msg_collect", "图片");
            } else if (m.ftype == 3) {
                reportWithLabel("msg_collect", "小视频");
            } else if (m.ftype == 0) {
                reportWithLabel("msg_collect", "文件");
            }
        } else if (m.msgType == 16) {
            reportWithLabel("msg_collect", "聊天记录");
        }

    }


    public static void reportPushArrived() {
        // The stored push count is sent as the event count (cast to int) and then reset to 0, so
        // the same arrivals are not counted again on the next call; a count of zero or less sends
        // nothing.
        if (MelvenixPushManager.getPushNumber() > 0) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("RomInfo", RomUtils.getRomName());
            report("push_arrived", map, (int) MelvenixPushManager.getPushNumber());
            MelvenixPushManager.setPushNumber(0);
        }
    }

    public static void reportTestPushArrived() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("RomInfo", RomUtils.getRomName());
        // Calls Countly directly rather than through sendEvent, so no userId or eid is attached;
        // RomInfo is kept only when the ROM name is non-empty.
        Countly.sharedInstance().recordEvent("test_countly_push_arrived", removeEmptyValues(map), 1);
    }

    /** A todo's light app was opened from a mention todo. */
    public static void reportTodoMention() {
        reportSimple("todo_mention_click");
    }

    /** A todo's light app was opened from a new-mark todo. */
    public static void reportTodoNewmark() {
        reportSimple("todo_newmark_click");
    }

    /** A todo's light app was opened from any other todo. */
    public static void reportTodoOthers() {
        reportSimple("todo_others_click");
    }

    public static void reportTodoNewmarkComplete() {
        TrackUtils.reportSimple("todo_newmark_complete");
    }

    public static void reportTodoMentionComplete() {
        TrackUtils.reportSimple("todo_mention_complete");
    }

    public static void reportTodoOthersButton() {
        TrackUtils.reportSimple("todo_others_button");
    }

    public static void reportTodoNewmark3Dots() {
        reportSimple("todo_newmark_3dots");
    }

    public static void reportTodoMention3Dots() {
        reportSimple("todo_mention_3dots");
    }

    public static void reportTodoOthers3Dots() {
        reportSimple("todo_others_3dots");
    }

    public static void reportTodoNewmarkDoItLater() {
        reportSimple("todo_newmark_doitlater");
    }

    public static void reportTodoMentionDoItLater() {
        reportSimple("todo_mention_doitlater");
    }

    public static void reportTodoOthersDoItLater() {
        reportSimple("todo_others_doitlater");
    }

    public static void reportTodoNewmarkNoDoItLater() {
        reportSimple("todo_newmark_nodoitlater");
    }

    public static void reportTodoMentionNoDoItLater() {
        reportSimple("todo_mention_nodoitlater");
    }

    public static void reportTodoOthersNoDoItLater() {
        reportSimple("todo_others_nodoitlater");
    }


//签到开始******************************************************************/


    public static void reportSigninNewButton() {
        TrackUtils.reportSimple("signin_newbutton");
    }

    public static void reportSigninRecordClick() {
        TrackUtils.reportSimple("signin_record_click");
    }

    public static void reportSigninRecordShare() {
        TrackUtils.reportSimple("signin_record_share");
    }

    public static void reportSigninSetup() {
        TrackUtils.reportSimple("signin_setup");
    }

    public static void reportSigninRecordTeam() {
        TrackUtils.reportSimple("signin_record_team");
    }

    public static void reportSigninPopChangeTeam() {
        TrackUtils.reportSimple("signin_pop_changeteam");
    }

    public static void reportSigninPopChangeTeamSuccess() {
        TrackUtils.reportSimple("signin_pop_changeteam_success");
    }

    public static void reportSigninPopChangeTeamNeglect() {
        TrackUtils.reportSimple("signin_pop_changeteam_neglect");
    }

    public static void reportSigninPopLocationFailed() {
        TrackUtils.reportSimple("signin_pop_locationfailed");
    }

    public static void reportSigninPopNoWifi() {
        TrackUtils.reportSimple("signin_pop_nowifi");
    }

    public static void reportSigninPopNoWifiOpen() {
        TrackUtils.reportSimple("signin_pop_nowifi_open");
    }

    public static void reportSigninPopWrongWifi() {
        TrackUtils.reportSimple("signin_pop_wrongwifi");
    }

    public static void reportSigninPopWrongWifiOpen() {
        TrackUtils.reportSimple("signin_pop_wrongwifi_open");
    }

    public static void reportSigninPopOneWifi() {
        TrackUtils.reportSimple("signin_pop_onewifi");
    }

    public static void reportSigninOutside() {
        TrackUtils.reportSimple("signin_outsid");
    }

    public static void reportSigninOutsideConfirm() {
        TrackUtils.reportSimple("signin_outside_confirm");
    }

    public static void reportSigninOutsideSearch() {
        TrackUtils.reportSimple("signin_signin_outside_search");
    }

    public static void reportSigninOutsidePhoto() {
        TrackUtils.reportSimple("signin_outside_photo");
    }

    public static void reportSigninOutsideAddPhoto() {
        TrackUtils.reportSimple("signin_outside_addphoto");
    }

    public static void reportSigninRelocation() {
        TrackUtils.reportSimple("signin_relocation");
    }

    public static void reportSigninOutsidePopSignin() {
        TrackUtils.reportSimple("signin_outside_pop_signin");
    }

//签到结束******************************************************************/

    //搜索日志开始******************************************************************/
    public static void reportSearchMore(String position) {
        // The position is sent under the key type, not source as in the neighbouring search
        // methods.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", position);
        TrackUtils.logEvent("search_more", map);
    }

    public static void reportSearchNewOpen(String from) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("source", from);
        TrackUtils.logEvent("search_new_open", map);
    }

    public static void reportSearchNewCancel(String from) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("source", from);
        TrackUtils.logEvent("search_new_cancel", map);
    }

    public static void reportSearchNewHistory(String from) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("source", from);
        TrackUtils.logEvent("search_new_history", map);
    }
    //搜索日志结束******************************************************************/

    public static void reportSearchTab(String type, boolean isNew, boolean openSearchMessage) {
        HashMap<String, String> map = new HashMap<String, String>();
        // isNew takes precedence: when both flags are true, source is "1"; when neither is true,
        // no source is sent and only type and the user fields remain.
        if (isNew) {
            map.put("source", "1");

        } else if (openSearchMessage) {
            map.put("source", "2");
        }
        map.put("type", type);
        TrackUtils.logEvent("search_tab_click", map);
    }


    public static void reportInviteOpen(boolean inviteStatus, String needVerify, String openLocation, String inviteWay) {

        HashMap<String, String> map = new HashMap<String, String>();

        // Every key and value here except openLocation and inviteWay is a string resource read
        // through CursorUtils, so both the attribute names and the values are localized text.
        if (inviteStatus) {
            map.put(CursorUtils.getString(R.string.invitor), CursorUtils.getString(R.string.fag_myself_tv_manager_tip_text));
        } else {
            map.put(CursorUtils.getString(R.string.invitor), CursorUtils.getString(R.string.not_admin));
        }
        // Only the exact string "1" counts as needing verification; null, "0" or any other value
        // takes the no-verification branch.
        if ("1".equals(needVerify)) {
            map.put(CursorUtils.getString(R.string.invite_status), CursorUtils.getString(R.string.need_to_check));
        } else {
            map.put(CursorUtils.getString(R.string.invite_status), CursorUtils.getString(R.string.unneed_to_check));
        }
        map.put(CursorUtils.getString(R.string.open_location), openLocation);
        map.put(CursorUtils.getString(R.string.invite_type), inviteWay);
        logEvent("invite_open", map);

    }

    public static void reportInviteSendNew(boolean inviteStatus, String needVerify, String openLocation, String inviteWay) {

        // Nothing is recorded when StringUtils2 finds the location empty; the other arguments are
        // not checked.
        if (StringUtils2.isEmpty(openLocation)) {
            return;
        }

        // Resources come from the application context rather than through CursorUtils, and are
        // resolved on each call.
        Resources res = MelvenixApplication.getContext().getResources();

        HashMap<String, String> map = new HashMap<String, String>();

        if (inviteStatus) {
            map.put(res.getString(R.string.invite_inviter_status_key), res.getString(R.string.invite_inviter_status_admin));
        } else {
            map.put(res.getString(R.string.invite_inviter_status_key), res.getString(R.string.invite_inviter_status_noadmin));
        }

        if ("1".equals(needVerify)) {
            map.put(res.getString(R.string.invite_status_key), res.getString(R.string.invite_status_verify_yes));
        } else {
            map.put(res.getString(R.string.invite_status_key), res.getString(R.string.invite_status_verify_no));
        }

        map.put(res.getString(R.string.invite_position_key), openLocation);
        map.put(res.getString(R.string.invite_way_key), inviteWay);
        logEvent("invite_send_new", map);
    }

    public static void reportAdType(String module, String key) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("key", key);
        map.put("module", module);
        logEvent("ad_type", map);
    }

    public static void reportLocationError(int type, int code) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Integers are turned into strings by concatenation, so the values are never empty and are
        // always kept; for example code -1 and type 2 send code "-1" and type "2".
        map.put("code", "" + code);
        map.put("type", "" + type);
        logEvent("loaction_sdk_errorcode", map);
    }

    public static void reportLocationChange(int type) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "" + type);
        logEvent("loaction_change_sdk", map);
    }

    public static void reportLocationUse(int type) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "" + type);
        logEvent("loaction_use_sdk", map);
    }

    public static void reportLoginMode(String id, String from) {
        String s = "";

        // The login source picks a localized label string that is sent on the given event id, so
        // "trust" sends id with the trusted-device validation text; an unknown or null source
        // leaves the label empty and nothing is sent.
        if ("from_3td".equals(from)) {
            s = CursorUtils.getString(R.string.weinxin_login);
        } else if ("register".equals(from)) {
            s = CursorUtils.getString(R.string.account_23);
        } else if ("forget".equals(from)) {
            s = CursorUtils.getString(R.string.find_pass_word);
        } else if ("trust".equals(from)) {
            s = CursorUtils.getString(R.string.trusted_device_validation);
        } else if ("active".equals(from)) {
            s = CursorUtils.getString(R.string.account_54);
        } else if ("change_number".equals(from)) {
            s = CursorUtils.getString(R.string.fag_mobile_unbind_replace_mobile_phone_btn_text);
        }
        if (!s.equals("")) {
            reportWithLabel(id, s);
        }
    }


    public static void reportDownloadError(int error) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("error", "" + error);
        logEvent("download_workbench_error", map);
    }



    public static void reportCheckinHelperStep(int step) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("step", "" + step);
        logEvent("checkin_helper_step", map);
    }

    /**
     * Sends a bare event with count 1 and only the user fields; unlike logEvent and report, an
     * empty id is not replaced with event_id_empty.
     */
    public static void reportSimple(String id) {
        Logger.info("report", "trackutil report:" + id);
        sendEvent(id, new HashMap<String, String>(), 1);
    }

    public static void reportException(String msg) {
        // The message is wrapped in a new Exception, so the logged stack trace is where this
        // method was called; anything Countly throws is caught and ignored.
        try {
            Exception rex = new Exception(msg);
            Countly.sharedInstance().logException(rex);
        } catch (Exception e) {
        }
    }

    public static void reportContactSearch(String search, boolean t9) {
        // A blank search records nothing, so the patterns below never see an empty string.
        if (StringUtils2.isBlank(search)) {
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        // The whole string must be characters in the range U+4E00 to U+9FA5 to count as Chinese;
        // digit-only input takes the phone label and anything else, such as mixed "zhang3", counts
        // as pinyin. Both patterns are compiled again on each call.
        Pattern chinesePattern = Pattern.compile("[\\u4e00-\\u9fa5]+");  // 全部为中文
        Pattern digitsPattern = Pattern.compile("[0-9]*");  // 全部为数字
        if (chinesePattern.matcher(search).matches()) {
            map.put(CursorUtils.getString(R.string.search_type), CursorUtils.getString(R.string.chinese));
        } else if (digitsPattern.matcher(search).matches()) {
            map.put(CursorUtils.getString(R.string.search_type), CursorUtils.getString(R.string.invite_way_phone));
        } else {
            map.put(CursorUtils.getString(R.string.search_type), CursorUtils.getString(R.string.pinyi));
        }
        // The keyboard attribute is the full-keyboard label unless the T9 flag is set.
        if (!t9) {
            map.put(CursorUtils.getString(R.string.search_keyboard), CursorUtils.getString(R.string.all_keyboard));
        } else {
            map.put(CursorUtils.getString(R.string.search_keyboard), CursorUtils.getString(R.string.t9_keyboard));
        }

        logEvent("contact_search_type", map);

    }

    public static void reportContactSearchDefault(String inputWord) {
        reportContactSearch(inputWord, false);
    }

    public static void reportError(Throwable e) {
        try {
            // The throwable becomes the cause of a new Exception before logging; any exception
            // from Countly is caught and ignored.
            Countly.sharedInstance().logException(new Exception(e));
        } catch (Exception e1) {

        }
    }

    public static void reportWithLabel(String id, String label) {
        // An empty id is logged as a warning and replaced with event_id_empty, so the event is
        // still recorded under that name.
        if (TextUtils.isEmpty(id)) {
            Logger.warn("######### event_id is null ########");
            id = "event_id_empty";
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("label", label);
        sendEvent(id, map, 1);
    }

    /**
     * Modifies the map it is given: user fields are added and empty values removed, so callers of
     * report must pass a mutable map and will see these changes in it afterwards. Each user field
     * is added only when non-empty, so a user with no eid sends only userId.
     */
    private static void sendEvent(String id, Map<String, String> map, int count) {
        if (!TextUtils.isEmpty(CurrentUser.get().userId))
            map.put("userId", CurrentUser.get().userId);
        if (!TextUtils.isEmpty(CurrentUser.get().open_eid))
            map.put("eid", CurrentUser.get().open_eid);

        Countly.sharedInstance().recordEvent(id, removeEmptyValues(map), count);
    }

    /**
     * Removal goes through the key iterator, which is the only way to delete entries during
     * iteration without a ConcurrentModificationException. {label: "", userId: "42"} becomes
     * {userId: "42"}. The same map instance is returned.
     */
    private static Map<String, String> removeEmptyValues(Map<String, String> src) {
        Iterator<String> itor = src.keySet().iterator();
        while (itor.hasNext()) {
            String value = src.get(itor.next());
            if (value == null || value.length() == 0) {
                itor.remove();
            }
        }
        return src;
    }

    public static void reportWithKeyValue(String key, String value, String eventId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        logEvent(eventId, map);
    }

    /**
     * Passes the caller's map straight to sendEvent, so that map gains the user fields and loses
     * its empty entries.
     */
    public static void report(String id, Map<String, String> map, int count) {
        if (TextUtils.isEmpty(id)) {
            Logger.warn("######### event_id is null ########");
            id = "event_id_empty";
        }

        sendEvent(id, map, count);
    }

    public static void logEvent(String id, Map<String, String> map) {
        if (TextUtils.isEmpty(id)) {
            Logger.warn("######### event_id is null ########");
            id = "event_id_empty";
        }

        // The map is logged before sendEvent, so the log shows it without the user fields and with
        // any empty values still present.
        Logger.info("report", "trackutil report:" + id + " map: " + map.toString());

        sendEvent(id, map, 1);
    }

    public static void reportWithOptions(String id, String optionOne, String optionTwo) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Each option is added only when non-empty: optionOne as source, optionTwo as type.
        if (!TextUtils.isEmpty(optionOne)) {
            map.put("source", optionOne);
        }

        if (!TextUtils.isEmpty(optionTwo)) {
            map.put("type", optionTwo);
        }

        // With no options the event goes through reportSimple, which sends count 1 and does not
        // replace an empty id; with at least one option it goes through logEvent, which does.
        if (map.size() > 0) {
            logEvent(id, map);
        } else {
            TrackUtils.reportSimple(id);
        }

    }

    public static void reportEventOnly(String id) {
        // Both options are null, so this always takes the reportSimple path.
        reportWithOptions(id, null, null);
    }

    public static void reportWithSource(String id, boolean isNew, boolean openSearchMessage) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The same source rule as reportSearchTab: "1" when isNew, otherwise "2" when
        // openSearchMessage, otherwise no source, which leaves only the user fields.
        if (isNew) {
            map.put("source", "1");

        } else if (openSearchMessage) {

            map.put("source", "2");

        }

        logEvent(id, map);
    }

    public static void reportWithSourceAndType(String id, boolean isNew, boolean openSearchMessage, int type) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (isNew) {
            map.put("source", "1");

        } else if (openSearchMessage) {

            map.put("source", "2");

        }
        // type is always present, so unlike reportWithSource the map is never empty before the
        // user fields are added.
        map.put("type", "" + type);

        logEvent(id, map);
    }
}
