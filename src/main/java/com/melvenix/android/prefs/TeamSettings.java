/*
 * Keeps per-team app settings in a PrefsStore chosen by the team id held in mEid. init selects the
 * team, and prefsFor creates or swaps the cached store, so every read and write goes to whichever
 * team was selected last. applyServerConfig copies a server JSON payload into the store key by
 * key, putting in defaults for absent keys, and then notifies AppParamsPresenter. The typed
 * getters read those keys back and turn the "0"/"1" strings or ints into booleans. Other members
 * keep local UI flags, timestamps and cached JSON, many under keys prefixed with the current
 * user's id so each user of a team keeps separate values.
 */
package com.melvenix.android.prefs;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.melvenix.android.domain.TodoNotice;
import com.melvenix.android.ui.appcenter.AppParamsPresenter;
import com.melvenix.android.util.PrefsStore;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity.HybridSP;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity.HybridSpItem;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.ConfigUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamSettings {

    /**
     * Store for the team in mEid, created on first use by prefsFor and replaced when a different
     * team id is passed there; it is never reset to null here.
     */
    private static PrefsStore prefs;

    /**
     * Current team id; every accessor passes it to prefsFor, so only init (or another prefsFor
     * call with a new id) changes which team's store is used.
     */
    private static String mEid = "";

    /**
     * Does nothing for null data; otherwise each listed key is overwritten with the payload value
     * or the given default. After all writes it calls AppParamsPresenter.notifyAppParamsChange, so
     * listeners see the complete new set.
     */
    public static void applyServerConfig(JSONObject data) throws Exception {
        if (data != null) {

            // With a null default, an absent key passes null on to putString instead of a string.
            putStringFromJson("V8_CRM_UserExtId", null, data);

            // Unlike most flags here, invitation defaults to "1" when the server omits it.
            putStringFromJson("invitation", "1", data);


            putStringFromJson("bosstalkshow", null, data);

            putStringFromJson("funcswitch", null, data);

            // 是否隐藏手机号
            putStringFromJson("isDefaultHidePhone", "0", data);

            // 是否整合模式
            putStringFromJson("isIntergrationMode", "0", data);

            // 邀请是否需审批
            putStringFromJson("isInviteApprove", "1", data);

            // contactStyle is a letter code with default "A", not a "0"/"1" switch.
            putStringFromJson("contactStyle", "A", data);

            //相册自动上传
            putStringFromJson("autowifiEnable", "0", data);
            //云之讯功能
            putStringFromJson("freeCallEnable", "0", data);
            //拍照签到
            putStringFromJson("photoSigninEnable", "0", data);
            //职业群
            putStringFromJson("groupTalk", "0", data);
            //红包
            putStringFromJson("redPackageEnable", "0", data);
            //审批
            putStringFromJson("approvalEnable", "0", data);
            //文件共享
            putStringFromJson("fileShareEnable", "0", data);
            //长连接
            putStringFromJson("longConnEnable", "0", data);
            // Flags stored as strings are read back elsewhere by comparing to "1", so any other
            // text, such as "true", reads as off.
            putStringFromJson("custAuthEnable", "0", data);
            // 是否有企业认证
            putStringFromJson("enterVerified", "0", data);
            // 相机是否添加水印功能
            putStringFromJson("waterMarkEnable", "0", data);
            // 是否禁止截屏
            putStringFromJson("takeScreenshotEnable", "0", data);

            // 应用是否分组
            putStringFromJson("isShowAppCategory", "0", data);
            // isAppShowMode, isAppCenterType3 and isAppCenterType2 read these three keys and treat
            // only "1" as true.
            putStringFromJson("isAppShowMode", "0", data);
            putStringFromJson("appcenterType3", "0", data);
            putStringFromJson("appcenterType2", "0", data);

            // addapps
            putStringFromJson("isShowAppPlus", "0", data);

            // appTabName defaults to an empty string rather than "0".
            putStringFromJson("appTabName", "", data);
            // When the key is absent this stores "0", so isAppTabEnabled only reaches its
            // empty-value branch before any sync, or if the server sends an empty string.
            putStringFromJson("appTabType", "0", data);

            //企信应用
            putStringFromJson("tribeAppType", "0", data);
            // Int keys go through optInt, so a numeric string such as "1" is stored as the int 1.
            putIntFromJson("isShowColleagueTab", 0, data);

            putIntFromJson("isShowAnonymousSpace", 0, data);

            //轻应用
            putIntFromJson("lappControllNum", 3, data);

            // withdrawDuration is kept as text, default "30", and getWithdrawDuration hands it
            // back without converting it.
            putStringFromJson("withdrawDuration", String.valueOf(30), data);

            // 是否点击静默升级
            putIntFromJson("upgradleType", 0, data);

            // 新的推送方式
            putIntFromJson("newPush", 0, data);

            // 中性版企信机器人回复
            putIntFromJson("isOpenRobot", 0, data);

            // 是否显示名片夹
            putIntFromJson("showCamcard",0,data);

            // 首页是否显示推荐活动
            putIntFromJson("me_recommendactivity",0,data);
            // --周知圈--
            putIntFromJson("hiddenTSQ",0,data);
            //个人组织
            putStringFromJson("secretOrg", "0", data);
            //新闪屏
            String strNewSplash = "isNewSplash";
            putStringFromJson(strNewSplash, "0", data);

            //新待办
            putIntFromJson("todoStyle", 0, data);
            putIntFromJson("todoNewStyle", 0, data);
            putIntFromJson("todoNewStyle2", 0, data);
            //黑屏时切换地址提醒
            putIntFromJson("attendanceDarkSwitchAndroid", 0, data);

            // 在同事 -> 公司同事 -> 离职同事 进入搜索界面 是否按条件本地过滤
            putIntFromJson("colleagueExfriendLocalSearch", 0, data);

            // 组织架构组织排序
            putStringFromJson("OrganizationalStructureSort", "0", data);

            // Copies the isNewSplash value into a second key, isShowNewSplash, which getIntSetting
            // cannot see but getIsShowNewSplash reads; an absent value writes "0" there too.
            saveIsShowNewSplash(data.optString(strNewSplash, "0"));

            // 用户类型
            putStringFromJson("vipType", "0", data);

            //是否提供WPS在线编辑功能 0：不提供 1： 提供
            putStringFromJson("isWPSFeature", "0", data);

            //是否有文件单击预览功能 0：不提供 1： 提供
            String file_preview = "file_preview";
            putStringFromJson(file_preview, "0", data);

            //是否打开云盘功能 0：不提供 1：提供
            String kdYunPanEnable = "kdYunPanEnable";
            putStringFromJson(kdYunPanEnable, "0", data);

            String multiLanguageEnable = "multiLanguageEnable";
            putStringFromJson(multiLanguageEnable, "0", data);
            
            //是否打开云盘JS功能 0：不提供 1：提供
            String kdYunPanJsEnable = "kdYunPanJsEnable";
            putStringFromJson(kdYunPanJsEnable, "0", data);

            String medal = "isShowMedal";
            putStringFromJson(medal,"0",data);

            String showdeptgroup = "showDeptGroup";
            putStringFromJson(showdeptgroup,"0",data);

            String userInfo = "useNewUserInfoActivity";
            // useNewUserInfoActivity is one of the few string flags that default to on ("1").
            putStringFromJson(userInfo,"1",data);

            //是否打开直播功能 0：不开启 1：开启
            String livestreamEnabled = "livestreamEnabled";
            putStringFromJson(livestreamEnabled, "0", data);

            //推送配置，默认为0
            String pushConfig = "pushConfig";
            // Read by isPushConfigOn, which treats any non-zero int as on.
            putIntFromJson(pushConfig, 0, data);

            //置顶公众号变化时清除置顶群
            String forceTopPubAcc = "forceTopPubAcc";
            // Must run before the next line stores the new value: clearForceTopGroupIfChanged
            // compares against the value still stored, so reversing the two would always find them
            // equal and never clear the top group.
            clearForceTopGroupIfChanged(data.optString(forceTopPubAcc));
            putStringFromJson(forceTopPubAcc, "", data);


            String modifyStatusSetting = "statusSetting";
            putIntFromJson(modifyStatusSetting, 0, data);

            //通讯录中更多客户
            String addressCustomerEnabled = "addressCustomerEnabled";
            putIntFromJson(addressCustomerEnabled, 0, data);

            //定位上报开关
            String isLocationReporting = "isLocationReporting";
            putIntFromJson(isLocationReporting, 0, data);

            //云实验室 -- 语音消息转文字开关
            String cloudLab = "cloudLab";
            // The default of 1 matches the default in isCloudLabEnabled, so the voice features it
            // gates stay on unless the server sends another value.
            putIntFromJson(cloudLab, 1, data);

            //公司价值观加载链接是否显示
            String companyGuidanceKey="company_value_guidance";
            putIntFromJson(companyGuidanceKey,0,data);

            //自动上传logkey
            String autoUploadLog = "autoUploadLog";
            putIntFromJson(autoUploadLog, 0, data);

            //消息多进程
            String isMultiProcess = "isMultiProcess";
            putIntFromJson(isMultiProcess, 0, data);

            //预拉消息
            String keyPrePullMsg = "prePullMsg";
            putIntFromJson(keyPrePullMsg, 0, data);

            // 选人异步加载
            putIntFromJson("asyncLoad", 0, data);

            //使用mars长连接
            String useMars = "useMars";
            // useMars defaults to 1, unlike most int switches here, which default to 0.
            putIntFromJson(useMars, 1, data);

            //新状态
            String newStatusSetting = "newStatusSetting";
            putIntFromJson(newStatusSetting, 0, data);

            // 本地照片选取控制
            String takePhotoType = "takePhotoType";
            putIntFromJson(takePhotoType, 0, data);

            //群聊搜索
            String isGroupSearch = "isGroupSearch";
            putIntFromJson(isGroupSearch, 0, data);

            //用户信息页电话的呈现形式
            String contactPhoneStyle = "contactPhoneStyle";
            putIntFromJson(contactPhoneStyle, 0, data);

            //新的联系人选择页面
            String newContactSelectedStyle = "newContactSelectedStyle";
            putIntFromJson(newContactSelectedStyle, 0, data);

            // 在已下载安装手机的联系人用户信息页 被隐藏电话的用户 是否允许拨打电话
            String allowHidePhoneUserCall = "allowHidePhoneUserCall";
            putStringFromJson(allowHidePhoneUserCall, "0", data);

            //用户页是否展示勋章
            String userInfoMedalNewPosition = "userInfoMedalNewPosition";

            // Last key written; the presenter notification that follows runs once all keys are in
            // the store.
            putIntFromJson(userInfoMedalNewPosition, 0, data);
            //应用工作台信息更新
            AppParamsPresenter.getInstance().notifyAppParamsChange();
        }
    }

    /**
     * Because absent keys get the default, a key missing from a later payload resets the stored
     * value rather than keeping the old one.
     */
    private static void putIntFromJson(String key, int defaultValue, JSONObject data) throws Exception {
        int value = data.optInt(key, defaultValue);
        putInt(key, value);
    }

    /**
     * Same reset-to-default rule as putIntFromJson, for string values.
     */
    private static void putStringFromJson(String key, String defaultValue, JSONObject data) throws Exception {
        String value = data.optString(key, defaultValue);
        putString(key, value);
    }

    /**
     * An empty new value leaves everything alone. Otherwise forceTopGroupId is blanked when the
     * stored value is empty or differs: stored "a" with new "b" clears it, and stored "a" with new
     * "a" keeps it.
     */
    public static void clearForceTopGroupIfChanged(String newData) {
        if (!TextUtils.isEmpty(newData)) {
            String oldData = getForceTopPubAcc();
            if (TextUtils.isEmpty(oldData) || !TextUtils.equals(oldData, newData)) {
                prefsFor(mEid).putString("forceTopGroupId", "");
            }
        }

    }


    /**
     * The key is prefixed with the current user's id, e.g. id u1 gives
     * "u1showDepartmentGroupHelp", so users of one team keep separate flags;
     * isDepartmentGroupHelpShown reads it with default true.
     */
    public static void setDepartmentGroupHelpShown(boolean b) {
        prefsFor(mEid).putBooleanValue(CurrentUser.get().id + "showDepartmentGroupHelp", b);
    }

    public static void setColleagueRoleShown(boolean b) {
        prefsFor(mEid).putBooleanValue(CurrentUser.get().id + "ShowColleagueRole", b);
    }

    public static void setAppSortedMode(boolean b) {
        prefsFor(mEid).putBooleanValue("IsAppSortedMode", b);
    }

    /**
     * putBoolean writes to the same team store as prefsFor(mEid).putBooleanValue, so both styles
     * of setter below are equivalent; isCreateNavOrgShown reads this key with default true.
     */
    public static void setCreateNavOrgShown(boolean b) {
        putBoolean(CurrentUser.get().id + "showCreateNavorg", b);
    }

    public static void setLeadPartTimeJobTipShown(boolean b) {
        putBoolean(CurrentUser.get().id + "showLeadUserToAddPartTimeJobTip", b);
    }

    public static void setDeptSettingShown(boolean b) {
        putBoolean(CurrentUser.get().id + "showDeptSetting", b);
    }

    public static void setAddOrDeleteDeptShown(boolean b) {
        putBoolean(CurrentUser.get().id + "ShowAddOrDeleteDept", b);
    }

    public static void setPreInstallDeptTipShown(boolean b) {
        putBoolean(CurrentUser.get().id + "showPreInstallDeptTip", b);
    }

    public static void setDeptCanDropTipShown(boolean b) {
        putBoolean(CurrentUser.get().id + "setShowDeptCanDrogTip", b);
    }

    /**
     * Paired with isOrganStructListClicked, whose default is false, unlike the other per-user
     * flags, which default to true.
     */
    public static void setOrganStructListClicked(boolean b) {
        putBoolean(CurrentUser.get().id + "setHaveOrganStructListClicked", b);
    }

    public static void setPersonNoJobBlueWeaveShown(boolean b) {
        putBoolean(CurrentUser.get().id + "showPersonNoJoBlueWeave", b);
    }

    public static void setPersonNoPositionShown(boolean b) {
        putBoolean(CurrentUser.get().id + "ShowPersonNoPositon", b);
    }

    public static void setPersonNoBirthdayShown(boolean b) {
        putBoolean(CurrentUser.get().id + "ShowPersonNoBirthday", b);
    }

    public static void setMyFileGuideShown(boolean b) {
        putBoolean(CurrentUser.get().id + "showMyFileGuide", b);
    }

    public static void setCheckInGuideShown(boolean b) {
        putBoolean(CurrentUser.get().id + "showCheckInGuide", b);
    }

    public static void setAppManager(boolean appManager) {
        prefsFor(mEid).putBooleanValue("isAppManager", appManager);
    }

    public static void setShowLink(boolean showLink) {
        prefsFor(mEid).putBooleanValue("showLink", showLink);
    }

    public static void setShowLinkErpOaClosed(boolean show) {
        prefsFor(mEid).putBooleanValue("showLinkERPAndOAClose", show);
    }

    /**
     * Public int writer also used by putIntFromJson, so server values and local writes share one
     * store.
     */
    public static void putInt(String key, int value) {
        prefsFor(mEid).putIntValue(key, value);
    }

    public static void setVoiceTransfer(boolean value) {
        // Stored inverted: true is written as 0 and false as 1, and isVoiceTransferOn checks for
        // 0, so a missing key reads as on only if PrefsStore.getInt returns 0 for it.
        prefsFor(mEid).putIntValue("voice_transfer", value ? 0 : 1);
    }

    public static void setVoiceAssistantWakeUp(boolean value) {
        prefsFor(mEid).putBooleanValue("voice_assistant_wake_up", value);
    }

    public static void setGoToTodoOrAt(boolean value) {
        prefsFor(mEid).putBooleanValue("go_to_todo_or_at", value);
    }

    public static void setAppDisplayControl(boolean b) {
        prefsFor(mEid).putBooleanValue("app_display_control", b);
    }

    public static void setMePersonalStatusRedCircle(boolean b) {
        prefsFor(mEid).putBooleanValue("MePersonalStatusSettingRedCircle", b);
    }

    public static void setSettingProfileStatusRedCircle(boolean b) {
        prefsFor(mEid).putBooleanValue("SettingProfilePersonalStatusSettingRedCircle", b);
    }

    /**
     * 是否打开彩蛋
     *
     * @param flag
     */
    public static void setColorEggsActivityOpened(boolean flag) {
        prefsFor(mEid).putBooleanValue("isOpenColorEggsActivity", flag);
    }

    /**
     * 是否开启webview远程断点调试
     *
     * @param enable
     */
    public static void setWebViewRemoteDebug(boolean enable) {
        prefsFor(mEid).putBooleanValue("OpenWebViewRemoteDebug", enable);
    }

    public static void setWebViewImageCache(boolean enable) {
        prefsFor(mEid).putBooleanValue("WebViewImageCache", enable);
    }

    /**
     * 工作台未读标记
     */
    public static void setWorkBenchUnreadCount(boolean bol) {
        prefsFor(mEid).putBooleanValue("sp_work_bench_unread_count", bol);
    }

    /**
     * 设置区分管理员 是否需要拍照
     *
     * @param flag
     */
    public static void setManagerInnerCheckInNeedTakePhoto(boolean flag) {
        prefsFor(mEid).putBooleanValue("getManagerOpenInnerCheckInNeedTakePhoto", flag);
    }

    /**
     * 签到智能签到提示
     *
     * @param flag
     */
    public static void setCheckinIntelligentSignTips(boolean flag) {
        prefsFor(mEid).putBooleanValue("checkin_showIntelligentSignTips", flag);
    }

    public static void setDepartmentGroupHelpNew(boolean b) {
        prefsFor(mEid).putBooleanValue(CurrentUser.get().id + "showDepartmentGroupHelp_new", b);
    }

    public static void setMyOrgListItemRedCircle(boolean b) {
        prefsFor(mEid).putBooleanValue(CurrentUser.get().id + "ShowMyOrgListItemRedCircle", b);
    }

    public static void setOrgMenuRedCircle(boolean b) {
        prefsFor(mEid).putBooleanValue(CurrentUser.get().id + "ShowOrgMenuRedCircle", b);
    }

    /**
     * 是否打开网络圈
     *
     * @param flag
     */
    public static void setNetworkGroupOpened(boolean flag) {
        prefsFor(mEid).putBooleanValue("OpenNetWorkGroup", flag);
    }

    public static void setRemoteEnableTwoLine(boolean remoteEnableTwoLine) {
        prefsFor(mEid).putBooleanValue("remote_enable_two_line", remoteEnableTwoLine);
    }

    /**
     * Clears and commits the current team's store, but only once a team id is set, so it has no
     * effect before init; mEid and the cached store stay as they are afterwards.
     */
    public static void clear() {
        if (!TextUtils.isEmpty(mEid)) {
            prefsFor(mEid).getEditor().clear().commit();
        }
    }

    /**
     * Returns the cached store when the id matches; otherwise it records the id and opens the
     * store named "yzj_team_" plus that id. For example, init("A") opens yzj_team_A, later calls
     * with "A" reuse it, and a call with "B" switches every accessor to yzj_team_B.
     */
    private static PrefsStore prefsFor(@NonNull String eid) {
        if (prefs == null || !TeamSettings.mEid.equals(eid)) {
            mEid = eid;
            prefs = new PrefsStore("yzj_team_" + mEid);
        }
        return prefs;
    }

    /**
     * These single-argument reads rely on PrefsStore's own default for a missing key, unlike the
     * getXxxValue calls elsewhere that pass an explicit default.
     */
    public static String getStringSetting(String key) {
        return prefsFor(mEid).getString(key);
    }

    public static int getIntSetting(String key) {
        return prefsFor(mEid).getInt(key);
    }

    public static boolean getBooleanSetting(String key) {
        return prefsFor(mEid).getBoolean(key);
    }

    public static long getLongSetting(String key) {
        return prefsFor(mEid).getLong(key);
    }

    /**
     * Empty results are ignored, so an earlier stored notice is kept; the key is per user and
     * getTodoNoticeParent reads it back.
     */
    public static void saveTodoNoticeParent(String result) {
        if (!TextUtils.isEmpty(result)) {
            putString(CurrentUser.get().id + "todo_notice_parent", result);
        }
    }

    /**
     * Read back by getLastCheckinTime through getLongSetting.
     */
    public static void saveLastCheckinTime(long timeInLocal) {
        putLong("last_checkin_time_in_local", timeInLocal);
    }

    /**
     * Written and read as an int. A missing entry reads as -1.
     */
    public static void putAppLastDay(String appId, int i) {
        prefsFor(mEid).putIntValue("appLastDay:" + appId, i);
    }

    /**
     * The int is widened to long on return, so callers compare against -1L for "never stored".
     */
    public static long getAppLastDay(String appId) {
        return prefsFor(mEid).getIntValue("appLastDay:" + appId, -1);
    }

    /**
     * Stores today's date as yyyy-MM-dd in the default time zone under "update:" plus k, which
     * needsUpdateToday compares with the current date.
     */
    public static void saveUpdateDate(String k) {

        java.util.Date date = new java.util.Date();
        String d = new java.text.SimpleDateFormat("yyyy-MM-dd").format(date);
        prefsFor(mEid).putString("update:" + k, d);

    }

    /**
     * Returns false only when the stored date is today. Nothing stored gives true; yesterday gives
     * 1 day and true; a future date gives a negative count and true; an unparsable date gives -1
     * and true.
     */
    public static boolean needsUpdateToday(String k) {
        String d = prefsFor(mEid).getStringValue("update:" + k, "");
        boolean needsUpdate = true;
        if (!TextUtils.isEmpty(d)) {
            long days = TeamSettings.daysSinceDate(d);
            if (days >= 0) {
                needsUpdate = (days == 0) ? false : true;
            }
        }

        return needsUpdate;
    }

    /**
     * Formats now and parses both strings with the same pattern, so both times fall at the start
     * of their day; the difference in milliseconds is divided by 86,400,000. For example, "2" days
     * apart gives 172,800,000 / 86,400,000 = 2. A ParseException leaves the result at -1.
     */
    private static long daysSinceDate(String d) {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        long between_days = -1l;
        try {
            String s = df.format(new java.util.Date());
            java.util.Date date1 = df.parse(d);
            java.util.Date date2 = df.parse(s);

            long time1 = date1.getTime();
            long time2 = date2.getTime();

            between_days = (time2 - time1) / (1000 * 3600 * 24);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return between_days;
    }

    /**
     * Called from applyServerConfig with the isNewSplash value; getIsShowNewSplash reads it.
     */
    public static void saveIsShowNewSplash(String key) {
        prefsFor(mEid).putString("isShowNewSplash", key);
    }

    /**
     * getAppAdminChangeTime reads this back with -1 when nothing has been saved.
     */
    public static void saveAppAdminChangeTime(long timeMills) {
        prefsFor(mEid).putLongValue("appadmin_change_updatetime", timeMills);
    }

    public static void saveCommonAdsEveryDay(String dateStr) {
        prefsFor(mEid).putString("CommonAdsLastUpdateTimeFromEveryDay_1", dateStr);
    }

    /**
     * getCommonAdsUpdateTime4Hours reads this with a default of 0.
     */
    public static void saveCommonAdsUpdateTime4Hours(long timeMills) {
        prefsFor(mEid).putLongValue("CommonAdsLastUpdateTimeFromEvery4Hours", timeMills);
    }

    public static void saveAppUpdateTime(long timeMills) {
        prefsFor(mEid).putLongValue("appUpdateTime", timeMills);
    }

    public static void saveCurrentCompanyLogo(String logoUrl) {
        prefsFor(mEid).putString("currentCompanyLogo", logoUrl);
    }

    public static void saveEditionType(String type) {
        prefsFor(mEid).putString("edition_type", type);
    }

    /**
     * Stored as raw text; getWorkBenchCommonApp returns "[]" when absent, and getWorkBenchHeadCase
     * returns "{}" for the next key.
     */
    public static void saveWorkBenchCommonApp(String data) {
        prefsFor(mEid).putString("work_bench_common_app", data);
    }

    public static void saveWorkBenchHeadCase(String data) {
        prefsFor(mEid).putString("work_bench_head_case", data);
    }

    /**
     * Empty modes are ignored, so getGroupFilterMode keeps returning the last mode, or "0" if none
     * was saved.
     */
    public static void saveGroupFilterMode(String mode) {
        if (!TextUtils.isEmpty(mode))
            prefsFor(mEid).putString("groupFilerMode", mode);
    }

    /**
     * Read-modify-write of one JSON map holding all hybrid app items. Malformed JSON or a missing
     * map starts a new empty map, so the save then replaces whatever text was stored with a map
     * holding just this item.
     */
    public static void saveHybridAppItem(String appId, HybridSpItem item) {

        String tempSP = prefsFor(mEid).getStringValue("hybrid_app_sp", "{}");

        HybridSP spCache = null;

        // 解析
        try {
            spCache = ConfigUtils.getGson().fromJson(tempSP, HybridSP.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // 不存在缓存，则生成新的
        if (spCache == null) {
            spCache = new HybridSP();
        }
        // 应用信息映射为空则新建
        if (spCache.mAppInfoMap == null) {
            spCache.mAppInfoMap = new HashMap<String, HybridSpItem>();
        }
        spCache.mAppInfoMap.put(appId, item);
        // 保存
        prefsFor(mEid).putString("hybrid_app_sp", ConfigUtils.getGson().toJson(spCache));
    }

    /**
     * Never returns null: an unknown appId or unreadable cache yields a new HybridSpItem. That
     * default is placed only in the local copy and is not written back, so each such call builds a
     * fresh item.
     */
    public static HybridSpItem getHybridAppItem(String appId) {

        String tempSP = prefsFor(mEid).getStringValue("hybrid_app_sp", "{}");

        HybridSP spCache = null;

        // 解析
        try {
            spCache = ConfigUtils.getGson().fromJson(tempSP, HybridSP.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // 不存在缓存，则生成新的
        if (spCache == null) {
            spCache = new HybridSP();
        }
        // 应用信息映射为空则新建
        if (spCache.mAppInfoMap == null) {
            spCache.mAppInfoMap = new HashMap<String, HybridSpItem>();
        }
        if (!spCache.mAppInfoMap.containsKey(appId)) {
            spCache.mAppInfoMap.put(appId, new HybridSpItem());
        }
        HybridSpItem result = spCache.mAppInfoMap.get(appId);
        if (result == null) result = new HybridSpItem();

        return result;
    }

    /**
     * Must run before the other accessors, since they all pass mEid to prefsFor and would
     * otherwise use the store of the previous or empty team id.
     */
    public static void init(@NonNull String eid) {
        prefsFor(eid);
    }

    /**
     * Generic typed accessors with caller-supplied defaults, all routed to the current team store.
     */
    public static long getLong(String k, long defaultValue) {
        return prefsFor(mEid).getLongValue(k, defaultValue);
    }

    public static void putLong(String k, long value) {
        prefsFor(mEid).putLongValue(k, value);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefsFor(mEid).getBooleanValue(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefsFor(mEid).putBooleanValue(key, value);
    }

    public static void putString(String key, String v) {
        prefsFor(mEid).putString(key, v);
    }

    /**
     * newPush is written by applyServerConfig with default 0.
     */
    public static int getNewPushType() {
        return getIntSetting("newPush");
    }

    /**
     * Defaults to true so the help shows until setDepartmentGroupHelpShown(false) is stored for
     * this user.
     */
    public static boolean isDepartmentGroupHelpShown() {
        return prefsFor(mEid).getBooleanValue(CurrentUser.get().id + "showDepartmentGroupHelp", true);
    }

    public static boolean isColleagueRoleShown() {
        return prefsFor(mEid).getBooleanValue(CurrentUser.get().id + "ShowColleagueRole", true);
    }

    public static String getEnterVerified() {
        return getStringSetting("enterVerified");
    }

    public static boolean isTakeScreenshotEnabled() {
        // 返回 true代表禁止 ，返回false代表未禁止
        return "1".equals(getStringSetting("takeScreenshotEnable"));
    }

    public static boolean isShowAppCategory() {
        // 返回 true代表需要显示，返回false不显示
        return "1".equals(getStringSetting("isShowAppCategory"));
    }

    public static boolean isAppShowMode() {
        // 返回 true代表平铺展示，false代表分组展示
        return "1".equals(getStringSetting("isAppShowMode"));
    }

    /**
     * Empty means no value was ever stored, and then the tab is shown; otherwise only "1" enables
     * it.
     */
    public static boolean isAppTabEnabled() {
        // 返回 true代表需要显示，返回false不显示
        // 兼容老版本 isAppTabEnabled 没有值， 默认显示“应用”
        return TextUtils.isEmpty(getStringSetting("appTabType")) ? true : "1".equals(getStringSetting("appTabType"));
    }

    public static boolean isTribeAppType() {
        // 返回 true 代表使用新版企信应用，返回false 代表使用原来版本
        return "1".equals(getStringSetting("tribeAppType"));
    }


    public static boolean isAppCenterType3() {
        return "1".equals(getStringSetting("appcenterType3"));
    }

    public static boolean isAppCenterType2() {
        //返回 true代表使用新版应用界面，返回false使用原来版本
        return "1".equals(getStringSetting("appcenterType2"));
    }

    /**
     * Local flag set by setAppSortedMode, not part of the server payload.
     */
    public static boolean isAppSortedMode() {
        return prefsFor(mEid).getBooleanValue("IsAppSortedMode", false);
    }

    /**
     * Server default is 3 when the payload omits lappControllNum.
     */
    public static int getLappControlNum() {
        return getIntSetting("lappControllNum");
    }

    public static int getUpgradeType() {
        return getIntSetting("upgradleType");
    }

    public static int getOpenRobotType() {
        return getIntSetting("isOpenRobot");
    }

    public static int getHiddenTsq() {
        return getIntSetting("hiddenTSQ");
    }

    public static String getWithdrawDuration() {
        return getStringSetting("withdrawDuration");
    }

    /**
     * False whenever AppSettings.isX5Enable() is false; only then is the device list checked.
     */
    public static boolean canUseFeature() {
        if (!AppSettings.isX5Enable()) return false;
        return isDeviceCompatible();
    }

    // 排除不兼容的机型
    private static boolean isDeviceCompatible() {
        // Three brand and model pairs are excluded: the first two need exact, case-sensitive
        // matches, and the third ignores case on both fields.
        if (Build.BRAND.equals("Meizu") && Build.MODEL.equals("M355")) {
            return false;
        }
        if (Build.BRAND.equals("samsung") && Build.MODEL.equals("GT-I9500")) {
            return false;
        }
        if (Build.BRAND.equalsIgnoreCase("vivo") && Build.MODEL.equalsIgnoreCase("vivo X9s Plus")) {
            return false;
        }
        return true;
    }

    /**
     * 用户VIP类型
     */
    public static String getVipType() {
        return getStringSetting("vipType");
    }

    /**
     * A missing key counts as enabled through the explicit default of 1; any other stored int,
     * including 0 or 2, disables it.
     */
    public static boolean isCloudLabEnabled() {
        return prefsFor(mEid).getIntValue("cloudLab", 1) == 1;
    }

    public static boolean isAlwaysEnabled() {
        return true;
    }

    /**
     * Any non-zero int enables this, so 2 reads as true, unlike the == 1 checks such as
     * isMultiProcess.
     */
    public static boolean isAddressCustomerEnabled() {
        return prefsFor(mEid).getInt("addressCustomerEnabled") != 0;
    }


    public static long getAppAdminChangeTime() {
        return prefsFor(mEid).getLongValue("appadmin_change_updatetime", -1l);
    }

    public static boolean isAppDisplayControl() {
        return prefsFor(mEid).getBooleanValue("app_display_control", false);
    }

    public static String getCommonAdsEveryDay() {
        return prefsFor(mEid).getStringValue("CommonAdsLastUpdateTimeFromEveryDay_1", "");
    }

    public static long getCommonAdsUpdateTime4Hours() {
        return prefsFor(mEid).getLongValue("CommonAdsLastUpdateTimeFromEvery4Hours", 0);
    }

    /**
     * Falls back to UserPrefs.getCurrentCompanyLogo when StringUtils2.isEmpty reports the team
     * value empty, and otherwise reads the team value a second time to return it.
     */
    public static String getCurrentCompanyLogo() {
        return StringUtils2.isEmpty(prefsFor(mEid).getString("currentCompanyLogo")) ? UserPrefs.getCurrentCompanyLogo() : prefsFor(mEid).getString("currentCompanyLogo");
    }

    /**
     * Saved by saveAppUpdateTime; it uses the single-argument getLong, so a missing value depends
     * on PrefsStore's default.
     */
    public static long getAppUpdateTime() {
        return prefsFor(mEid).getLong("appUpdateTime");
    }

    public static boolean isColorEggsActivityOpened() {
        return prefsFor(mEid).getBooleanValue("isOpenColorEggsActivity", false);
    }

    public static boolean isWebViewRemoteDebug() {
        return prefsFor(mEid).getBooleanValue("OpenWebViewRemoteDebug", false);
    }

    public static boolean isWebViewImageCache() {
        return prefsFor(mEid).getBooleanValue("WebViewImageCache", false);
    }

    public static String getForceTopPubAcc() {
        return getStringSetting("forceTopPubAcc");
    }

    public static String getEditionType() {
        return prefsFor(mEid).getStringValue("edition_type", "");
    }

    /**
     * 工作台未读标记
     */
    public static boolean isWorkBenchUnreadCount() {
        return prefsFor(mEid).getBooleanValue("sp_work_bench_unread_count", false);
    }

    public static String getWorkBenchCommonApp() {
        return prefsFor(mEid).getStringValue("work_bench_common_app", "[]");
    }

    public static String getWorkBenchHeadCase() {
        return prefsFor(mEid).getStringValue("work_bench_head_case", "{}");
    }

    /**
     * 管理员内外勤签到是否需要拍照
     */
    public static boolean isManagerInnerCheckInNeedTakePhoto() {
        // Defaults to true, so check-in requires a photo until false is saved.
        return prefsFor(mEid).getBooleanValue("getManagerOpenInnerCheckInNeedTakePhoto", true);
    }

    /**
     * 是否显示部门群帮助（新）
     */
    public static boolean isDepartmentGroupHelpNew() {
        return prefsFor(mEid).getBooleanValue(CurrentUser.get().id + "showDepartmentGroupHelp_new", true);
    }

    public static boolean isNetworkGroupOpened() {
        return prefsFor(mEid).getBooleanValue("OpenNetWorkGroup", false);
    }

    /**
     * 获取群组筛选模式，默认"0"
     */
    public static String getGroupFilterMode() {
        return prefsFor(mEid).getStringValue("groupFilerMode", "0");
    }

    /**
     * 消息多进程
     */
    public static boolean isMultiProcess() {
        // Only exactly 1 enables it; 0, 2 or a missing key read as false.
        return getIntSetting("isMultiProcess") == 1;
    }

    /**
     * 自动上传日志
     */
    public static boolean isAutoUploadLog() {
        return getIntSetting("autoUploadLog") == 1;
    }

    /**
     * 预拉消息
     */
    public static boolean isPrePullMsg() {
        return getIntSetting("prePullMsg") == 1;
    }

    /**
     * 选人结果异步加载
     */
    public static boolean isAsyncLoad() {
        return getIntSetting("asyncLoad") == 1;
    }

    /**
     * 新状态设置
     */
    public static boolean isNewStatusSetting() {
        return getIntSetting("newStatusSetting") == 1;
    }

    /**
     * 用户信息页电话的呈现形式
     */
    public static int getContactPhoneStyle() {
        return getIntSetting("contactPhoneStyle");
    }

    /**
     * The file-related flags below all compare with "1"; the two cloud drive checks also require
     * that UserPrefs.isPersonalSpace() is false.
     */
    public static boolean isWpsFeature() {
        return "1".equals(getStringSetting("isWPSFeature"));
    }

    public static boolean isFilePreview() {
        return "1".equals(getStringSetting("file_preview"));
    }

    // 是否有云盘功能
    public static boolean isYunPanEnabled() {
        // 个人空间专版不开放云盘功能
        return "1".equals(getStringSetting("kdYunPanEnable")) && !UserPrefs.isPersonalSpace();
    }

    // 是否有云盘JS功能
    public static boolean isYunPanJsEnabled() {
        // 个人空间专版不开放云盘JS功能
        return "1".equals(getStringSetting("kdYunPanJsEnable")) && !UserPrefs.isPersonalSpace();
    }

    /**
     * Needs a non-empty type whose integer value is above zero: "2" gives true, "0" gives false.
     */
    public static boolean hasVipType() {

        String vipType = getVipType();
        return !StringUtils2.isEmpty(vipType) && Integer.parseInt(vipType) > 0;
    }

    public static TodoNotice getTodoNoticeParent() {
        TodoNotice result = null;
        String listContent = getStringSetting(CurrentUser.get().id + "todo_notice_parent");

        if (!TextUtils.isEmpty(listContent)) {
            try {
                JSONObject data = new JSONObject(listContent);
                result = new TodoNotice(data);
            } catch (JSONException e) {
                result = null;
            }
        }
        return result;
    }

    /**
     * These per-user tip flags default to true, so each tip counts as pending until its setter
     * stores false.
     */
    public static boolean isCreateNavOrgShown() {
        return getBoolean(CurrentUser.get().id + "showCreateNavorg", true);
    }

    public static boolean isLeadPartTimeJobTipShown() {
        return getBoolean(CurrentUser.get().id + "showLeadUserToAddPartTimeJobTip", true);
    }

    public static boolean isDeptSettingShown() {
        return getBoolean(CurrentUser.get().id + "showDeptSetting", true);
    }

    public static boolean isAddOrDeleteDeptShown() {
        return getBoolean(CurrentUser.get().id + "ShowAddOrDeleteDept", true);
    }

    public static boolean isPreInstallDeptTipShown() {
        return getBoolean(CurrentUser.get().id + "showPreInstallDeptTip", true);
    }

    public static boolean isDeptCanDropTipShown() {
        return getBoolean(CurrentUser.get().id + "setShowDeptCanDrogTip", true);
    }

    public static boolean isOrganStructListClicked() {
        return getBoolean(CurrentUser.get().id + "setHaveOrganStructListClicked", false);
    }

    public static boolean isSecretOrg() {
        return "1".equals(getStringSetting("secretOrg"));
    }

    public static boolean isMyFileGuideShown() {
        return getBoolean(CurrentUser.get().id + "showMyFileGuide", true);
    }

    public static boolean isCheckInGuideShown() {
        return getBoolean(CurrentUser.get().id + "showCheckInGuide", true);
    }

    /**
     * Paired with saveLastCheckinTime; both use the same local-time key.
     */
    public static long getLastCheckinTime() {
        return getLongSetting("last_checkin_time_in_local");
    }

    public static boolean isAppManager() {
        return prefsFor(mEid).getBooleanValue("isAppManager", false);
    }

    /**
     * showLink defaults to true, unlike the neighbouring flags.
     */
    public static boolean isShowLink() {
        return prefsFor(mEid).getBooleanValue("showLink", true);
    }

    public static boolean isShowLinkErpOaClosed() {
        return prefsFor(mEid).getBooleanValue("showLinkERPAndOAClose", false);
    }

    public static String getIsShowNewSplash() {
        return prefsFor(mEid).getString("isShowNewSplash");
    }

    public static int getAttendanceDarkSwitch() {
        return prefsFor(mEid).getInt("attendanceDarkSwitchAndroid");
    }

    /**
     * Requires the inverted voice_transfer value to be 0 and cloud lab to be enabled; cloudLab 0
     * turns it off whatever voice_transfer holds.
     */
    public static boolean isVoiceTransferOn() {
        return prefsFor(mEid).getInt("voice_transfer") == 0 && isCloudLabEnabled();
    }

    /**
     * Also gated by isCloudLabEnabled, in the same way as isVoiceTransferOn.
     */
    public static boolean isVoiceAssistantWakeUp() {
        return prefsFor(mEid).getBooleanValue("voice_assistant_wake_up", false) && isCloudLabEnabled();
    }

    /**
     * Any non-zero int counts as on.
     */
    public static boolean isGroupSearch() {
        return prefsFor(mEid).getInt("isGroupSearch") != 0;
    }

    public static boolean isPushConfigOn() {
        return prefsFor(mEid).getInt("pushConfig") != 0;
    }

    public static int getTakePhotoType() {
        return getIntSetting("takePhotoType");
    }

    /**
     * Only exactly 1 enables the new selection style.
     */
    public static boolean isNewContactSelectedStyle() {
        return getIntSetting("newContactSelectedStyle") == 1;
    }

    public static boolean isRemoteEnableTwoLine() {
        return prefsFor(mEid).getBooleanValue("remote_enable_two_line", false);
    }

    /**
     * 在已下载安装手机的联系人用户信息页
     * 被隐藏电话的用户
     * 是否允许拨打电话
     */
    public static boolean isAllowHidePhoneUserCall() {
        // Only the exact string "1" allows calls; empty or any other text returns false.
        String result = getStringSetting("allowHidePhoneUserCall");
        return TextUtils.isEmpty(result) ? false : "1".equals(result);
    }

    /**
     * 用户页是否显示勋章
     */
    public static boolean isUserInfoMedalNewPosition() {
        // Only an int of exactly 1 returns true; the server default written by applyServerConfig
        // is 0.
        return 1 == getIntSetting("userInfoMedalNewPosition");
    }

}
