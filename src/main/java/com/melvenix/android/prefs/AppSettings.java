/*
 * Persists app-wide and per-user settings in one key/value store through static setter and getter
 * pairs, each of which hard-codes its key and its fallback. Many keys are built by joining strings
 * with no separator: the current user's id goes in front, so each signed-in user has an own value,
 * or a caller-supplied string goes behind, such as a share code, user name, contact key or
 * version. An unset key reads as the getter's own default until the matching setter writes it, and
 * clear() drops every key at once. A few methods compute rather than just read: the URL and
 * server-type checks, the mars and prefetch switches that also consult TeamSettings, the
 * hybrid-setting JSON lookup and the capped check-in counter.
 */
package com.melvenix.android.prefs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.melvenix.android.util.PrefsStore;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity.HybridSetting;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity.SettingEntity;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.ConfigUtils;
import com.galvonex.ui.theme.ActivityListenerManager;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Static facade over one PrefsStore file named "melvenix_app". Every accessor goes through
 * getPrefs(), so nothing needs initialising first. Keys are plain strings built at each call site,
 * so a setter and its getter must spell the key the same way.
 */
public class AppSettings {
    private static boolean migrationDone = false;
    private static int signCountDefaultB = 0;
    private static int signCountDefaultC = 0;
    private static int signCountDefaultD = 0;
    /**
     * Returned by getSignWifiShare for a share code that was never written. None of the private
     * default fields is reassigned anywhere in this class, so each acts as a constant: 0 for the
     * ints and false for the booleans.
     */
    private static int wifiShareDefault = 0;
    /**
     * Fallback for getSignPicShare, so an unknown picture code reads as 0.
     */
    private static int picShareDefault = 0;
    private static int signCountDefaultG = 0;
    private static int signCountDefaultH = 0;
    /**
     * Fallback for getSignCheckpointDialogNew when nothing is stored for that user name.
     */
    private static int checkpointDialogDefault = 0;
    private static String defaultName = "";
    private static String defaultKey = "";
    private static String defaultVersion = "0.0.0";
    private static String defaultSetting = "";
    /**
     * Fallback for hasNewLevel. No typed setter here writes "has_new_level", so only putBoolean
     * with that raw key changes what hasNewLevel returns.
     */
    private static boolean hasNewLevelDefault = false;
    private static String defaultLabel = "";
    /**
     * Fallback for isCheckShortCut, which applies until setCheckShortCut writes the
     * "isCheck_shortCut" key.
     */
    private static boolean checkShortCutDefault = false;
    private static boolean defaultFlagQ = false;
    /**
     * Fallback for isLogin, so a fresh or cleared store reads false for "is_login".
     */
    private static boolean loginDefault = false;
    /**
     * Fallback for isLock. The lock key starts with the current user's id, so every user whose
     * flag was never written reads this value.
     */
    private static boolean lockDefault = false;

    /**
     * Fallback that getYzjDownloadUrl returns while "YzjDownloadUrl" is unset. Only putString with
     * that raw key stores a different URL.
     */
    private static String introUrl = "http://download.example/public/mobile/intro";

    /**
     * Created by the first getPrefs call and reused afterwards; every read and write in the class
     * goes through this one instance.
     */
    private static PrefsStore prefs;
    private static Set<String> pendingUpdates = new LinkedHashSet<>();
    /**
     * Shared by setCheckinLatitude and getCheckinLatitude so that the stored string and the parsed
     * read use the same key; checkinLonKey has the same role for longitude.
     */
    private static String checkinLatKey = "checkin_last_position_lat";
    private static String checkinLonKey = "checkin_last_position_lon";


    /**
     * Builds the store lazily on first use. Every later call returns the same object, so values
     * written through one accessor are visible to all the others.
     */
    private static PrefsStore getPrefs() {
        if (prefs == null) {
            prefs = new PrefsStore("melvenix_app");
        }
        return prefs;
    }

    /**
     * The caller's string is appended to the prefix with no separator; for example, key "u1" gives
     * "Is_sign_setcheckpoint_dialog_newu1". getSignCheckpointDialogNew must be passed the same
     * string to read the value back.
     */
    public static void setSignCheckpointDialogNew(String key, int ifNewDialog) {
        getPrefs().putIntValue("Is_sign_setcheckpoint_dialog_new" + key, ifNewDialog);
    }

    /**
     * Appends the share code to "Is_sign_wifi_share", giving each code its own int;
     * getSignWifiShare reads it back with 0 as the fallback.
     */
    public static void setSignWifiShare(String key, int SignWifiShare) {
        getPrefs().putIntValue("Is_sign_wifi_share" + key, SignWifiShare);
    }

    public static void setSignPicShare(String key, int SignPicShare) {
        getPrefs().putIntValue("Is_sign_pic_share" + key, SignPicShare);
    }

    /**
     * Writes the raw key with no prefix, so it can overwrite any int setting here, for example
     * "ServerType", which getServerType, isProductionUrl and shouldUseMars all read.
     */
    public static void putInt(String key, int value) {
        getPrefs().putIntValue(key, value);
    }

    /**
     * Appends key directly to "emotion_sync_time", the same way getEmotionSyncTime builds its key,
     * so both sides must pass an identical suffix.
     */
    public static void putEmotionSyncTime(String key, String value) {
        getPrefs().putString("emotion_sync_time" + key, value);
    }

    public static void putString(String key, String value) {
        getPrefs().putString(key, value);
    }

    public static void setLastSignDate(long time) {
        getPrefs().putLongValue("lastSignDate", time);
    }

    /**
     * Paired with getXlogLastReportTime, which reads this long back as 0 until it is first
     * written.
     */
    public static void setXlogLastReportTime(long t) {
        getPrefs().putLongValue("XlogLastReportTimeFromWeb", t);

    }

    /**
     * Writes the four private-server values under separate keys, one put call each. Their getters
     * fall back to "" for the strings and false for the https flag, so an address that was never
     * set reads as an empty string.
     */
    public static void setPrivateServerInfo(String melvenixIP, boolean ishttps, String openEndPoint, String ws) {
        getPrefs().putString("PrivateServerInfos_melvenixIP", melvenixIP);
        getPrefs().putBooleanValue("PrivateServerInfos_melvenixIsHttps", ishttps);
        getPrefs().putString("PrivateServerInfos_OpenEndPoint", openEndPoint);
        getPrefs().putString("PrivateServerInfos_ws", ws);
    }

    public static void setSignRightBtnNew(boolean isnew) {
        getPrefs().putBooleanValue("IsSignRightBtnNew", isnew);
    }

    public static void setFaceInvitesWx(boolean isyes) {
        getPrefs().putBooleanValue("IsFaceInvitesWX", isyes);
    }

    /**
     * Prefixes the id of the user CurrentUser.get() returns at call time, so each user has an own
     * flag; isAddPeopleTips reads true for a user until this writes that user's key.
     */
    public static void setAddPeopleTips(boolean isyes) {
        getPrefs().putBooleanValue(CurrentUser.get().id + "addPeopleTips", isyes);
    }

    public static void setAdminDeptManagerTips(boolean isyes) {
        getPrefs().putBooleanValue(CurrentUser.get().id + "getAdminDeptManagerTips", isyes);
    }

    public static void setAdminDeptManagerTipsRoot(boolean isyes) {
        getPrefs().putBooleanValue(CurrentUser.get().id + "getAdminDeptManagerTipsRoot", isyes);
    }

    public static void setSignKnowDialog(boolean isfirst) {
        getPrefs().putBooleanValue("SignKonwDialog", isfirst);
    }

    public static void setShowAgreeBtn(boolean isfirst) {
        getPrefs().putBooleanValue("IfNeedShowAgreeBtn", isfirst);
    }

    public static void setShowExtContactTips(boolean isfirst) {
        getPrefs().putBooleanValue("NeedShowExtContactTips", isfirst);
    }

    public static void setShowFileSecretTips(boolean isfirst) {
        getPrefs().putBooleanValue("NeedShowFileSecretTips", isfirst);
    }

    public static void setShowFileSecretDocTips(boolean isDoc) {
        getPrefs().putBooleanValue("NeedShowFileSecretDocTips", isDoc);
    }

    public static void setLoginSkipAuthDevice(boolean value) {
        getPrefs().putBooleanValue("login_skip_auth_device", value);
    }

    public static void setEditColleagueChangeTip(boolean value) {
        getPrefs().putBooleanValue("EditColleagueChangeTipKey", value);
    }

    public static void setShowChangeTeamName(boolean value) {
        getPrefs().putBooleanValue("showChangeTeamName", value);
    }

    public static void setShowSetBirthdayTip(boolean value) {
        getPrefs().putBooleanValue("ShowSetBirthdayTip", value);
    }

    public static void setShowProjectionTip(boolean value) {
        getPrefs().putBooleanValue("ShowProjectionTip", value);
    }

    public static void setFirstGoToTeamAssociatedActivity(boolean value) {
        getPrefs().putBooleanValue("first_go_to_team_associated_activity", value);
    }

    public static void setGetColleaguesOriginTips(boolean value) {
        getPrefs().putBooleanValue("get_colleagues_origin_tips", value);
    }

    public static void setFirstUseProjection(boolean value) {
        getPrefs().putBooleanValue("get_is_first_use_projection", value);
    }

    public static void setFinishFirstUseProjection(boolean value) {
        getPrefs().putBooleanValue("get_is_fisish_first_use_projection", value);
    }

    public static void setFirstUseGroupFileMultiSelect(boolean value) {
        getPrefs().putBooleanValue("first_use_group_file_multi_select", value);
    }

    public static void setGetColleaguesLetterTips(boolean value) {
        getPrefs().putBooleanValue("get_colleagues_Letter_tips", value);
    }

    public static void setAddAppTips(boolean isFirst) {
        getPrefs().putBooleanValue("add_app_tips", isFirst);
    }

    public static void setFinishInfoTips(boolean isFirst) {
        getPrefs().putBooleanValue("finish_info_tips", isFirst);
    }

    public static void setClickNameTips(boolean isFirst) {
        getPrefs().putBooleanValue("click_name_tips", isFirst);
    }

    public static void setLeakcanaryEnable(boolean value) {
        getPrefs().putBooleanValue("leakcanary_enable", value);
    }

    public static void setSimpleWebViewEnable(boolean value) {
        getPrefs().putBooleanValue("SimpleWebView_enable", value);
    }

    public static void setAppSignNew(boolean value) {
        getPrefs().putBooleanValue("is_app_sign_new", value);
    }

    public static void setInitLiveSdkFromOldVersion(boolean isfrom) {
        getPrefs().putBooleanValue("isInitLiveSDKFromOldVersion", isfrom);
    }

    public static void setCheckShortCut(boolean checkShortCut) {
        getPrefs().putBooleanValue("isCheck_shortCut", checkShortCut);
    }

    public static void setAddedSignShortCut(boolean isAdded) {
        getPrefs().putBooleanValue("is_added_sign_shortCut", isAdded);
    }

    public static void setDeleteOldShortCut(boolean isDelete) {
        getPrefs().putBooleanValue("isDelete_oldShortCut", isDelete);
    }

    /**
     * Paired with isLogin, which returns loginDefault when nothing has been written.
     */
    public static void setLogin(boolean isLogin) {
        getPrefs().putBooleanValue("is_login", isLogin);
    }

    /**
     * This setter and the per-user setters after it start the key with the current user's id: for
     * id "42" this writes "42enable_v9". After a user switch, isEnableV9 reads the new user's own
     * value, true by default.
     */
    public static void setEnableV9(boolean enableV9) {
        getPrefs().putBooleanValue(CurrentUser.get().id + "enable_v9", enableV9);
    }

    public static void setEnableFullStatusBar(boolean enableStatusBar) {
        getPrefs().putBooleanValue(CurrentUser.get().id + "enable_full_stastuabar", enableStatusBar);
    }

    public static void setEnableCustomCamera(boolean enableCustomCamera) {
        getPrefs().putBooleanValue(CurrentUser.get().id + "enable_custom_camera", enableCustomCamera);
    }

    /**
     * The per-user lock flag is stored as the user id followed by "islock"; isLock falls back to
     * lockDefault for any user never written.
     */
    public static void setLock(boolean isLock) {
        getPrefs().putBooleanValue(CurrentUser.get().id + "islock", isLock);
    }

    public static void setLostLock(boolean isLock) {
        getPrefs().putBooleanValue(CurrentUser.get().id + "isLostlock", isLock);
    }

    public static void setColleaguesWx(boolean isyes) {
        getPrefs().putBooleanValue("IsColleagesWX", isyes);
    }

    public static void setLinkInvitesWx(boolean isyes) {
        getPrefs().putBooleanValue("IsLinkInvitesWX", isyes);
    }

    public static void setShareCheckinWx(boolean isyes) {
        getPrefs().putBooleanValue("isShareCheckinWX", isyes);
    }

    public static void setFirstUseCrmClient(boolean isyes) {
        getPrefs().putBooleanValue("isFirstUseCRMClient", isyes);
    }

    public static void setX5WebViewInit(boolean x5WebViewInit) {
        getPrefs().putBooleanValue("x5_web_view_init", x5WebViewInit);
    }

    public static void setRemoteWebViewEnable(boolean value) {
        getPrefs().putBooleanValue("RemoteWebView_enable", value);
    }

    public static void setHiPalSportEnable(boolean value) {
        getPrefs().putBooleanValue("HiPalSport_enable", value);
    }

    public static void setEncryptDbEnable(boolean value) {
        getPrefs().putBooleanValue("enable_encrypt_db", value);
    }

    public static void setShowSettingNewMessagePermissionDlg(boolean value) {
        getPrefs().putBooleanValue("is_show_setting_newmessage_permission_dlg", value);
    }

    public static void setRecommendShowContact(boolean value) {
        getPrefs().putBooleanValue("RecommendShowContact", value);
    }

    public static void setPersonalSpaceMyPrivilege(boolean value) {
        getPrefs().putBooleanValue("personal_space_my_privile", value);
    }

    public static void setMeFragmentMyCollect(boolean value) {
        getPrefs().putBooleanValue("mefragment_my_collecte", value);
    }

    public static void setRedPointMyBusinessCard(boolean value) {
        getPrefs().putBooleanValue("red_point_my_business_card", value);
    }

    public static void setRedPointVas(boolean value) {
        getPrefs().putBooleanValue("red_point_vas", value);
    }

    public static void setRedPointAdminArea(boolean value) {
        getPrefs().putBooleanValue("red_point_admin_area", value);
    }

    public static void setRedPointMyRedEnvelope(boolean value) {
        getPrefs().putBooleanValue("red_point_my_red_envelope", value);
    }

    public static void setRedPointMyCustomerService(boolean value) {
        getPrefs().putBooleanValue("red_point_my_customer_service", value);
    }

    public static void setShowSwitchNetworkHintAnim(boolean value) {
        getPrefs().putBooleanValue("show_switch_network_hint_anim", value);
    }

    public static void setHybridColorEggsEnable(boolean value) {
        getPrefs().putBooleanValue("hybrid_color_eggs_enable", value);
    }

    public static void setCreateOrBindDeptGroup(boolean value) {
        getPrefs().putBooleanValue("CreateOrBindDeptGroup", value);
    }

    public static void setLabRedDot(boolean value) {
        getPrefs().putBooleanValue("lab_red_dot", value);
    }

    public static void setHaveRequestContactPermission(boolean value) {
        getPrefs().putBooleanValue("HaveRequestContactPermission", value);
    }

    public static void setPreFetch(boolean value) {
        getPrefs().putBooleanValue("preFetch", value);
    }

    public static void setMultiProcess(boolean value) {
        getPrefs().putBooleanValue("MULTI_PROCESS", value);
    }

    public static void setMarsDownGrade(boolean value) {
        getPrefs().putBooleanValue("MARS_DOWN_GRADE", value);
    }

    public static void setPreFetchDebug(boolean value) {
        getPrefs().putBooleanValue("PRE_FETCH_DEBUG", value);
    }

    public static void setAppFirstCreate(boolean value) {
        getPrefs().putBooleanValue("AppFirstCreate", value);
    }

    public static void setX5Enable(boolean value) {
        getPrefs().putBooleanValue("setting_x5_enable", value);
    }

    public static void setCheckinAmapFirstSignin(boolean value) {
        getPrefs().putBooleanValue("checkin_amap_first_signin", value);
    }

    public static void setShowEnvChgTip(boolean value) {
        getPrefs().putBooleanValue("show_env_chg_tip", value);
    }

    public static void setGetCurrentAppIsNewApp(boolean value) {
        getPrefs().putBooleanValue("GetCurrentAppIsNewApp", value);
    }

    /**
     * Builds "update_to_" plus the version, so hasUpdatedTo("30") reads the same key as
     * isUpdatedTo30 and the two checks always agree.
     */
    public static boolean hasUpdatedTo(String version) {
        return getPrefs().getBooleanValue("update_to_" + version, false);
    }

    /**
     * Only ever writes true. Undoing the mark takes putBoolean or resetFlag with the full
     * "update_to_" key, or clear().
     */
    public static void markUpdatedTo(String version) {
        getPrefs().putBooleanValue("update_to_" + version, true);
    }

    /**
     * userName is appended exactly as setSignCheckpointDialogNew appends its key; an unknown name
     * yields checkpointDialogDefault, 0.
     */
    public static int getSignCheckpointDialogNew(String userName) {
        return getPrefs().getIntValue("Is_sign_setcheckpoint_dialog_new" + userName, checkpointDialogDefault);
    }

    public static int getSignWifiShare(String shareCode) {
        return getPrefs().getIntValue("Is_sign_wifi_share" + shareCode, wifiShareDefault);
    }

    public static int getSignPicShare(String picCode) {
        return getPrefs().getIntValue("Is_sign_pic_share" + picCode, picShareDefault);
    }

    public static void setSchemeTokenSecret(String schemTokenSecret) {
        getPrefs().putString("scheme_token_secret", schemTokenSecret);
    }

    public static void setSchemeParamAppId(String schemeParamAppId) {
        getPrefs().putString("scheme_param_appid", schemeParamAppId);
    }

    /**
     * Drops every key in this store at once, including per-user and suffixed keys, through the
     * store's editor and commit. Afterwards each getter returns its own fallback.
     */
    public static void clear() {
        getPrefs().getEditor().clear().commit();
    }


    public static void setMainProcessXlogFileLastUploadFile(String xlogFileName) {
        getPrefs().putString("MainProcessXlogFileLastUploadFile", xlogFileName);
    }

    public static void setWxShareSuccToast(String code) {
        getPrefs().putString("wxShareSuccToast", code);
    }

    /**
     * Defaults to true, so a user name never written by setCreateSignReminder counts as true.
     */
    public static boolean isCreateSignReminder(String userName) {
        return getPrefs().getBooleanValue("IsCreateSignReminder" + userName, true);
    }

    public static void setAssistantNickname(String value) {
        getPrefs().putString("ASSISTANT_NICKNAME", value);
    }

    /**
     * Removes every occurrence of each marker, not just a leading one. "kdtest/" is stripped
     * before "test/" because the reverse order would turn "kdtest/api" into "kdapi"; in this order
     * it becomes "api". A null host returns null.
     */
    public static String stripTestPrefix(String host) {
        return null == host ? null : host.replace("kdtest/", "").replace("dev/", "").replace("test/", "");
    }

    /**
     * Traced: a null url gives getServerType() == 0. "dev/x", "test/x" and "kdtest/x" give false
     * whatever the server type. Any other url, e.g. "api/x", gives true only when the stored
     * server type is 0. "kdtest/" needs its own check because it does not start with "test/".
     */
    public static final boolean isProductionUrl(String url) {
        return null == url ? (getServerType() == 0 ? true : false) : ((url.startsWith("dev/") || url.startsWith("test/")
                || url.startsWith("kdtest/")) ? false : (getServerType() == 0 ? true :
                false));
    }

    /**
     * Reads through the store's getLong that takes no default. The key is "ContactLatestTime_"
     * plus the caller's key, matching setContactLatestTime.
     */
    public static long getContactLatestTime(String key) {
        return getPrefs().getLong("ContactLatestTime_" + key);
    }

    public static boolean isContactLatestUpdated(String key) {
        return getPrefs().getBoolean("ContactLatestUpdated_" + key);
    }

    /**
     * A flag read here is true until something writes it; resetFlag is the counterpart that writes
     * false under the same raw name.
     */
    public static boolean getBooleanDefaultTrue(String key) {
        return getPrefs().getBooleanValue(key, true);
    }

    /**
     * Writes false under the flag name exactly as given, with no prefix, so the caller must pass
     * the full key, including any user id or suffix the typed accessors add.
     */
    public static void resetFlag(String flag) {
        getPrefs().putBooleanValue(flag, false);
    }

    public static void setCodeKeyUpdateTime(String updateTime) {
        getPrefs().putString("code_keyupdate_time", updateTime);
    }

    public static void setCodeKeyUpdateKey(String updateKey) {
        getPrefs().putString("code_keyupdate_key", updateKey);
    }

    public static void setUserNetworkChangeTime(String time) {
        getPrefs().putString("user_network_change_time", time);
    }

    public static void setSystemCalendarPkgName(String pkgName) {
        getPrefs().putString("SystemCalendarPkgName", pkgName);
    }

    public static void setSystemCalendarCreateClassName(String className) {
        getPrefs().putString("SystemCalendarCreateClassName", className);
    }

    public static void setLocationModeSdk(int mode) {
        getPrefs().putIntValue("location_mode_sdk", mode);
    }

    public static void setWeChatShareFromWhere(String where) {
        getPrefs().putString("weChatShareFromWhere", where);
    }

    public static void setEmojiVersion(int version) {
        getPrefs().putIntValue("Emoji_Version", version);
    }

    public static void setLoginAccountType(String loginType) {
        getPrefs().putString("login_account_type", loginType);
    }

    /** Extra data of the last login (cleared after a phone login). */
    public static void setLoginExtra(String extra) {
        getPrefs().putString("login_extra", extra);
    }

    /** Whether the chat shows the sign-in photo tip again. */
    public static void setShowSignInPhotoTip(boolean value) {
        getPrefs().putBooleanValue("show_signin_photo_tip", value);
    }

    public static String getEmotionSyncTime(String key) {
        return getPrefs().getStringValue("emotion_sync_time" + key, "");
    }

    public static void setServerType(int serverType) {
        getPrefs().putIntValue("ServerType", serverType);
    }

    /**
     * Falls back to "" for a missing key, whereas the store's own one-argument getString used by
     * several getters here supplies its own fallback.
     */
    public static String getString(String key) {
        return getPrefs().getStringValue(key, "");
    }

    public static void setWebSocketMode(int serverType) {
        getPrefs().putIntValue("WebSocketMode", serverType);
    }

    public static void setAgoraHostTipNum(int agoraHostTipNum) {
        getPrefs().putIntValue("agora_host_tip_num", agoraHostTipNum);
    }

    /**
     * Returns the boolean that PrefsStore.putString reports; most other setters here discard that
     * result.
     */
    public static boolean setAppLocal(@NonNull String appLocal) {
        return getPrefs().putString("app_local", appLocal);
    }

    public static void setAgoraHandUpTipNum(int value) {
        getPrefs().putIntValue("agora_HandUp_tip_num", value);
    }

    public static void setLightingLogUserSelectTag(String tag) {
        getPrefs().putString("lighting_log_user_select_tag", tag);
    }

    public static void setAgoraRecordTipNum(int value) {
        getPrefs().putIntValue("agora_record_tip_num", value);
    }

    /**
     * The room id is stored per user: the current user's id is prefixed, and getLiveRoomId builds
     * the same key at read time, so both depend on who is signed in at each call.
     */
    public static void setLiveRoomId(String liveRoomId) {
        getPrefs().putString(CurrentUser.get().id + "LiveRoomId", liveRoomId);
    }

    public static void setUseLocationType(int value) {
        getPrefs().putIntValue("uselocationtype", value);
    }

    public static void setVoiceChannelId(String liveRoomId) {
        getPrefs().putString(CurrentUser.get().id + "VoiceChannelId", liveRoomId);
    }

    public static void setUseMarsSetting(int value) {
        getPrefs().putIntValue("USE_MARS_SETTING", value);
    }

    public static void setHybridColorEggsSetting(String value) {
        getPrefs().putString("hybrid_color_eggs_setting", value);
    }

    /**
     * Reads the JSON from getHybridColorEggsSetting, parses it with the shared Gson instance and
     * scans its list in order. The first entry whose app id equals appId yields its enable flag
     * and load path. The result is null when the stored string is empty, when the JSON is
     * malformed (the JsonSyntaxException is only printed) or when no entry matches.
     */
    public static Pair<Boolean, String> getHybridSettingPair(String appId) {
        Pair<Boolean, String> result = null;
        String hybridSetting = getHybridColorEggsSetting();
        // TextUtils.isEmpty treats both null and "" as empty, and either one skips parsing so the
        // result stays null.
        if (!TextUtils.isEmpty(hybridSetting)) {
            try {
                HybridSetting hybridSetting1 = ConfigUtils.getGson().fromJson(hybridSetting, HybridSetting.class);
                List<SettingEntity> settingEntityList = hybridSetting1.getList();
                for (SettingEntity settingEntity : settingEntityList) {
                    // The first match wins; later entries with the same app id are never examined.
                    if (settingEntity.getAppId().equals(appId)) {
                        result = new Pair<>(settingEntity.isEnable(), settingEntity.getLoadPath());
                        break;
                    }
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static void setGetCurrentAppVersion(int value) {
        getPrefs().putIntValue("GetCurrentAppVersion", value);
    }

    public static void setParseAgendaErrorType(int value) {
        getPrefs().putIntValue("parse_agenda_error_type", value);
    }

    public static void setXlogFileLastUploadFile(String xlogFileName) {
        getPrefs().putString("XlogFileLastUploadFile", xlogFileName);
    }

    public static void setXlogFileSendUpdateTime(String sendUpdateTime) {
        getPrefs().putString("XLogFileSendUpdateTime", sendUpdateTime);
    }

    /**
     * userName goes after the prefix here as well, so isCreateSignReminder must be given the same
     * name to read this value.
     */
    public static void setCreateSignReminder(boolean iscreate, String userName) {
        getPrefs().putBooleanValue("IsCreateSignReminder" + userName, iscreate);
    }

    public static int getIntValue(String key, int defaultValue) {
        return getPrefs().getIntValue(key, defaultValue);
    }

    public static void setContactLatestTime(String key, long longValue) {
        getPrefs().putLongValue("ContactLatestTime_" + key, longValue);
    }

    public static void setContactLatestUpdated(String key, boolean booleanValue) {
        getPrefs().putBooleanValue("ContactLatestUpdated_" + key, booleanValue);
    }

    /**
     * Stored as the text of the double. Java's Double.toString output parses back to the same
     * double, so getCheckinLatitude returns exactly the value written.
     */
    public static void setCheckinLatitude(double lat) {
        getPrefs().putString(checkinLatKey, lat + "");
    }

    public static void putLong(String key, long value) {
        getPrefs().putLongValue(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        getPrefs().putBooleanValue(key, value);
    }

    public static long getLong(String key, long defaultvalue) {
        return getPrefs().getLongValue(key, defaultvalue);
    }

    public static Boolean getBoolean(String key, boolean defaultvalue) {
        return getPrefs().getBooleanValue(key, defaultvalue);
    }

    public static void setCheckinLongitude(double lon) {
        getPrefs().putString(checkinLonKey, lon + "");
    }

    public static boolean hasNewLevel() {
        return getPrefs().getBooleanValue("has_new_level", hasNewLevelDefault);
    }

    public static boolean isCheckShortCut() {
        return getPrefs().getBooleanValue("isCheck_shortCut", checkShortCutDefault);
    }

    public static boolean isAddedSignShortCut() {
        return getPrefs().getBooleanValue("is_added_sign_shortCut", false);
    }

    public static boolean isLogin() {
        return getPrefs().getBooleanValue("is_login", loginDefault);
    }

    /**
     * Defaults to true for each user, unlike isEnableCustomCamera, which defaults to false.
     */
    public static boolean isEnableV9() {
        return getPrefs().getBooleanValue(CurrentUser.get().id + "enable_v9", true);
    }

    public static boolean isEnableFullStatusBar() {
        return getPrefs().getBooleanValue(CurrentUser.get().id + "enable_full_stastuabar", true);
    }

    public static boolean isEnableCustomCamera() {
        return getPrefs().getBooleanValue(CurrentUser.get().id + "enable_custom_camera", false);
    }

    public static boolean isLock() {
        return getPrefs().getBooleanValue(CurrentUser.get().id + "islock", lockDefault);
    }

    public static boolean isLostLock() {
        return getPrefs().getBooleanValue(CurrentUser.get().id + "isLostlock", false);
    }

    public static String getSchemeTokenSecret() {
        return getPrefs().getString("scheme_token_secret");
    }

    public static boolean isColleaguesWx() {
        return getPrefs().getBooleanValue("IsColleagesWX", false);
    }

    public static boolean isLinkInvitesWx() {
        return getPrefs().getBooleanValue("IsLinkInvitesWX", false);
    }

    public static boolean isFaceInvitesWx() {
        return getPrefs().getBooleanValue("IsFaceInvitesWX", false);
    }

    public static boolean isFirstUseCrmClient() {
        // Defaults to true, so this reads true until setFirstUseCrmClient writes a value.
        return getPrefs().getBooleanValue("isFirstUseCRMClient", true);
    }

    public static boolean isShareCheckinWx() {
        // Reads with the store's no-default getBoolean, while setShareCheckinWx writes with
        // putBooleanValue under the same "isShareCheckinWX" key.
        return getPrefs().getBoolean("isShareCheckinWX");
    }

    public static boolean isSignRightBtnNew() {
        return getPrefs().getBooleanValue("IsSignRightBtnNew", true);
    }

    public static String getWxShareSuccToast() {
        return getPrefs().getString("wxShareSuccToast");
    }

    public static int getEmojiVersion() {
        return getPrefs().getIntValue("Emoji_Version", 0);
    }

    public static String getYzjDownloadUrl() {
        return getPrefs().getStringValue("YzjDownloadUrl", introUrl);
    }

    public static boolean isAddPeopleTips() {
        return getPrefs().getBooleanValue(CurrentUser.get().id + "addPeopleTips", true);
    }

    public static boolean isAdminDeptManagerTips() {
        return getPrefs().getBooleanValue(CurrentUser.get().id + "getAdminDeptManagerTips", true);
    }

    public static boolean isAdminDeptManagerTipsRoot() {
        return getPrefs().getBooleanValue(CurrentUser.get().id + "getAdminDeptManagerTipsRoot", true);
    }

    public static boolean isSignKnowDialog() {
        return getPrefs().getBooleanValue("SignKonwDialog", true);
    }

    /**
     * Only writes true, so isAssistantShow stays true until clear() or
     * putBoolean("ASSISTANT_SHOW", false).
     */
    public static void setAssistantShow() {
        getPrefs().putBooleanValue("ASSISTANT_SHOW", true);
    }

    public static boolean isAssistantShow() {
        return getPrefs().getBooleanValue("ASSISTANT_SHOW", false);
    }

    public static String getAssistantNickname() {
        return getPrefs().getStringValue("ASSISTANT_NICKNAME", "");
    }

    public static int getLocationModeSdk() {
        return getPrefs().getIntValue("location_mode_sdk", 1);
    }

    public static boolean isInitLiveSdkFromOldVersion() {
        return getPrefs().getBooleanValue("isInitLiveSDKFromOldVersion", false);
    }

    /**
     * Uses the same key that hasUpdatedTo("30") and markUpdatedTo("30") build.
     */
    public static boolean isUpdatedTo30() {
        return getPrefs().getBooleanValue("update_to_30", false);
    }

    public static void markUpdatedTo30() {
        getPrefs().putBooleanValue("update_to_30", true);
    }

    /**
     * Defaults to true, so this reports true until "IfUpTo30Failed" is written false. No typed
     * setter in this class writes that key; it takes putBoolean or resetFlag with the raw name.
     */
    public static boolean isUpdateTo30Failed() {
        return getPrefs().getBooleanValue("IfUpTo30Failed", true);
    }

    public static int getAgoraHandUpTipNum() {
        return getPrefs().getIntValue("agora_HandUp_tip_num", 0);
    }

    public static int getAgoraRecordTipNum() {
        return getPrefs().getIntValue("agora_record_tip_num", 0);
    }

    public static boolean isGetColleaguesOriginTips() {
        return getPrefs().getBooleanValue("get_colleagues_origin_tips", false);
    }

    public static boolean isFirstUseProjection() {
        return getPrefs().getBooleanValue("get_is_first_use_projection", true);
    }

    public static boolean isFinishFirstUseProjection() {
        return getPrefs().getBooleanValue("get_is_fisish_first_use_projection", true);
    }

    public static boolean isFirstUseGroupFileMultiSelect() {
        return getPrefs().getBooleanValue("first_use_group_file_multi_select", true);
    }

    /**
     * Only a stored 1 selects NIGHT; any other stored value selects DEFAULT.
     */
    public static ActivityListenerManager.ThemeMode getAppTheme() {
        return getPrefs().getInt("AppTheme") == 1 ? ActivityListenerManager.ThemeMode.NIGHT : ActivityListenerManager.ThemeMode.DEFAULT;
    }

    public static boolean isLeakcanaryEnable() {
        return getPrefs().getBooleanValue("leakcanary_enable", false);
    }

    public static boolean isSimpleWebViewEnable() {
        return getPrefs().getBooleanValue("SimpleWebView_enable", false);
    }

    public static boolean isRemoteWebViewEnable() {
        return getPrefs().getBooleanValue("RemoteWebView_enable", false);
    }

    public static boolean isHiPalSportEnable() {
        return getPrefs().getBooleanValue("HiPalSport_enable", false);
    }

    /**
     * Defaults to true, so this reads true unless setEncryptDbEnable(false) has been called.
     */
    public static boolean isEncryptDbEnable() {
        return getPrefs().getBooleanValue("enable_encrypt_db", true);
    }

    public static boolean isShowSettingNewMessagePermissionDlg() {
        return getPrefs().getBooleanValue("is_show_setting_newmessage_permission_dlg", true);
    }

    public static boolean isShortTimeUpdateEidApp() {
        return getPrefs().getBoolean("ShortTimeUpdateEidApp");
    }

    public static boolean isRecommendShowContact() {
        return getPrefs().getBooleanValue("RecommendShowContact", false);
    }

    @Nullable
    public static String getAppLocal() {
        // Falls back to "zh-CN" when setAppLocal has never written "app_local".
        return getPrefs().getStringValue("app_local", "zh-CN");
    }

    public static boolean isMeFragmentMyCollect() {
        return getPrefs().getBooleanValue("mefragment_my_collecte", true);
    }

    /**
     * These red-point getters all default to true, so each reads true until its setter writes
     * false.
     */
    public static boolean isRedPointMyBusinessCard() {
        return getPrefs().getBooleanValue("red_point_my_business_card", true);
    }

    public static boolean isRedPointVas() {
        return getPrefs().getBooleanValue("red_point_vas", true);
    }

    public static boolean isRedPointAdminArea() {
        return getPrefs().getBooleanValue("red_point_admin_area", true);
    }

    public static boolean isRedPointMyRedEnvelope() {
        return getPrefs().getBooleanValue("red_point_my_red_envelope", true);
    }

    public static boolean isRedPointMyCustomerService() {
        return getPrefs().getBooleanValue("red_point_my_customer_service", true);
    }

    public static String getLightingLogUserSelectTag() {
        return getPrefs().getStringValue("lighting_log_user_select_tag", "");
    }

    public static String getLiveRoomId() {
        // Builds the key from the id of the user who is current at read time, so it returns
        // another user's room only if that user is current.
        return getPrefs().getString(CurrentUser.get().id + "LiveRoomId");
    }

    public static String getVoiceChannelId() {
        return getPrefs().getString(CurrentUser.get().id + "VoiceChannelId");
    }

    public static boolean isHybridColorEggsEnable() {
        return getPrefs().getBooleanValue("hybrid_color_eggs_enable", false);
    }

    /**
     * Defaults to 0, the only server type for which isProductionUrl can return true; shouldUseMars
     * returns false for type 4.
     */
    public static int getServerType() {
        return getPrefs().getIntValue("ServerType", 0);
    }

    public static String getPrivateServerIp() {
        return getPrefs().getStringValue("PrivateServerInfos_melvenixIP", "");
    }

    public static boolean isPrivateServerHttps() {
        return getPrefs().getBooleanValue("PrivateServerInfos_melvenixIsHttps", false);
    }

    public static String getPrivateServerOpenEndPoint() {
        return getPrefs().getStringValue("PrivateServerInfos_OpenEndPoint", "");
    }

    public static String getPrivateServerWs() {
        return getPrefs().getStringValue("PrivateServerInfos_ws", "");
    }

    public static boolean isClearUpdateUserInfos() {
        return getPrefs().getBooleanValue("HasClearUpdateUserInfos", false);
    }

    public static void markClearUpdateUserInfos() {
        getPrefs().putBooleanValue("HasClearUpdateUserInfos", true);
    }

    public static boolean isShowAgreeBtn() {
        return getPrefs().getBooleanValue("IfNeedShowAgreeBtn", true);
    }

    public static boolean isShowExtContactTips() {
        return getPrefs().getBooleanValue("NeedShowExtContactTips", true);
    }

    public static boolean isShowFileSecretTips() {
        return getPrefs().getBooleanValue("NeedShowFileSecretTips", true);
    }

    public static boolean isShowFileSecretDocTips() {
        return getPrefs().getBooleanValue("NeedShowFileSecretDocTips", true);
    }


    public static String getCodeKeyUpdateTime() {
        return getPrefs().getString("code_keyupdate_time");
    }

    public static String getCodeKeyUpdateKey() {
        return getPrefs().getString("code_keyupdate_key");
    }

    public static int getWebSocketMode() {
        return getPrefs().getIntValue("WebSocketMode", 0);
    }

    public static boolean isLoginSkipAuthDevice() {
        return getPrefs().getBooleanValue("login_skip_auth_device", false);
    }

    public static String getUserNetworkChangeTime() {
        return getPrefs().getStringValue("user_network_change_time", "");
    }

    public static boolean isEditColleagueChangeTip() {
        return getPrefs().getBooleanValue("EditColleagueChangeTipKey", true);
    }

    public static boolean isShowChangeTeamName() {
        return getPrefs().getBooleanValue("showChangeTeamName", true);
    }

    public static boolean isShowSetBirthdayTip() {
        return getPrefs().getBooleanValue("ShowSetBirthdayTip", true);
    }

    public static boolean isShowProjectionTip() {
        return getPrefs().getBooleanValue("ShowProjectionTip", true);
    }

    public static String getSystemCalendarPkgName() {
        return getPrefs().getStringValue("SystemCalendarPkgName", "");
    }

    public static String getSystemCalendarCreateClassName() {
        return getPrefs().getStringValue("SystemCalendarCreateClassName", "");
    }

    public static String getWeChatShareFromWhere() {
        return getPrefs().getStringValue("weChatShareFromWhere", "");
    }

    public static boolean isFirstGoToTeamAssociatedActivity() {
        return getPrefs().getBooleanValue("first_go_to_team_associated_activity", true);
    }

    public static String getLoginAccountType() {
        return getPrefs().getStringValue("login_account_type", "");
    }

    public static int getAgoraHostTipNum() {
        return getPrefs().getIntValue("agora_host_tip_num", 0);
    }

    /**
     * Shares "show_chat_location_dlg" with hideChatLocationDlg. The hide call writes false, which
     * is also what an unset key reads.
     */
    public static boolean isShowChatLocationDlg() {
        return getPrefs().getBooleanValue("show_chat_location_dlg", false);

    }


    public static void hideChatSignoutDlg() {
        getPrefs().putBooleanValue("show_chat_signout_dlg", false);
    }

    public static void hideChatLocationDlg() {
        getPrefs().putBooleanValue("show_chat_location_dlg", false);
    }

    public static long getXlogLastReportTime() {
        return getPrefs().getLongValue("XlogLastReportTimeFromWeb", 0l);

    }

    public static boolean isX5WebViewInit() {
        return getPrefs().getBooleanValue("x5_web_view_init", false);
    }

    /**
     * Does not read this store at all: it returns 1 when UserPrefs.getCurrentInputUserName() is
     * non-empty and 0 when that name is null or empty.
     */
    public static int getLocalCheckinStatus() {
        boolean isInForeground = !TextUtils.isEmpty(UserPrefs.getCurrentInputUserName());
        if (isInForeground) {
            return 1;
        } else {
            return 0;
        }
    }

    public static int getParseAgendaErrorType() {
        return getPrefs().getIntValue("parse_agenda_error_type", 0);
    }

    /**
     * Defaults to the JSON text "{}" rather than "", so getHybridSettingPair goes on to parse the
     * default instead of skipping it.
     */
    public static String getHybridColorEggsSetting() {
        return getPrefs().getStringValue("hybrid_color_eggs_setting", "{}");
    }

    /**
     * Writes false under the key prefixed with the user id; isFirstCheckVersion reads true for
     * each user until this has run for that user.
     */
    public static void markFirstCheckVersionDone() {
        getPrefs().putBooleanValue(CurrentUser.get().id + "first_check_version", false);
    }

    public static boolean isFirstCheckVersion() {
        return getPrefs().getBooleanValue(CurrentUser.get().id + "first_check_version", true);
    }

    public static boolean isCreateOrBindDeptGroup() {
        return getPrefs().getBooleanValue("CreateOrBindDeptGroup", true);
    }

    public static boolean isHaveRequestContactPermission() {
        return getPrefs().getBooleanValue("HaveRequestContactPermission", false);
    }

    /**
     * One-way mark: only true is ever written, and isHuaweiPermissionBanner reads false before the
     * first call.
     */
    public static void markHuaweiPermissionBanner() {
        getPrefs().putBooleanValue("mefragment_huawei_permission_banner", true);
    }

    public static boolean isHuaweiPermissionBanner() {
        return getPrefs().getBooleanValue("mefragment_huawei_permission_banner", false);
    }

    /**
     * Falls back to 2 when setUseLocationType has never been called.
     */
    public static int getUseLocationType() {
        return getPrefs().getIntValue("uselocationtype", 2);
    }

    public static String getXlogFileLastUploadFile() {
        return getPrefs().getStringValue("XlogFileLastUploadFile", "");
    }

    public static String getXlogFileSendUpdateTime() {
        return getPrefs().getStringValue("XLogFileSendUpdateTime", "");
    }

    public static String getMainProcessXlogFileLastUploadFile() {
        return getPrefs().getStringValue("MainProcessXlogFileLastUploadFile", "");
    }

    /**
     * 是否开启预拉取，预拉取必须多进程化
     */
    public static boolean isPreFetchEnabled() {
        // Prefetch needs both an on switch and multi-process. The local "preFetch" flag or
        // TeamSettings.isPrePullMsg() turns it on, and isMultiProcessEnabled() must also be true.
        // For example, preFetch true with multi-process off gives false.
        return (getPrefs().getBooleanValue("preFetch", false)
                || TeamSettings.isPrePullMsg()) && isMultiProcessEnabled();
    }

    public static boolean isMultiProcessEnabled() {
        // Either the team setting or the local "MULTI_PROCESS" flag enables multi-process; when
        // TeamSettings.isMultiProcess() is true, the local flag is not read.
        return TeamSettings.isMultiProcess() || getPrefs().getBooleanValue("MULTI_PROCESS", false);
    }


    /**
     * 是否使用mars
     */
    public static boolean shouldUseMars() {
        // Mars is used only when the downgrade flag is off, the server type is not 4 and
        // USE_MARS_SETTING is not 1. Traced: setting 0 (the default) gives true, 1 gives false,
        // and 2 gives true; a downgrade or server type 4 gives false whatever the setting.
        boolean shouldUseMars = false;
        // 服务器类型为 4 时不使用 mars
        if (!AppSettings.isMarsDownGrade() && AppSettings.getServerType() != 4) {
            if (AppSettings.getUseMarsSetting() == 0) {
            }
            if (AppSettings.getUseMarsSetting() != 1) {
                shouldUseMars = true;
            }
        }

        return shouldUseMars;
    }

    public static int getUseMarsSetting() {
        // Defaults to 0, which shouldUseMars treats as on; only 1 turns mars off.
        return getPrefs().getIntValue("USE_MARS_SETTING", 0);
    }

    public static boolean isMarsDownGrade() {
        return getPrefs().getBooleanValue("MARS_DOWN_GRADE", false);
    }

    public static boolean isPreFetchDebug() {
        return getPrefs().getBooleanValue("PRE_FETCH_DEBUG", false);
    }

    public static boolean isAppFirstCreate() {
        return getPrefs().getBooleanValue("AppFirstCreate", true);
    }

    public static boolean isX5Enable() {
        return getPrefs().getBooleanValue("setting_x5_enable", true);
    }

    /**
     * An empty stored string, which is also the default, reads as 0, so a latitude of exactly 0
     * cannot be told apart from one never set.
     */
    public static double getCheckinLatitude() {
        String lat = getPrefs().getStringValue(checkinLatKey, "");
        return TextUtils.isEmpty(lat) ? 0 : Double.parseDouble(lat);
    }

    public static double getCheckinLongitude() {
        String lon = getPrefs().getStringValue(checkinLonKey, "");
        return TextUtils.isEmpty(lon) ? 0 : Double.parseDouble(lon);
    }


    public static boolean isCheckinAmapFirstSignin() {
        return getPrefs().getBooleanValue("checkin_amap_first_signin", false);
    }

    /**
     * Uses the store's getInt with no explicit default, so an absent key reads as whatever that
     * method returns for it.
     */
    public static int getCheckinCount() {
        return getPrefs().getInt("checkin_count");
    }

    /**
     * Reads, adds one and writes back, but skips the write when the new value would exceed 1000,
     * so the stored count stops at 1000: 999 becomes 1000, and at 1000 the computed 1001 is
     * discarded. The read and the write are separate calls, not one atomic update.
     */
    public static void incrementCheckinCount() {
        int value = getCheckinCount() + 1;
        if (value > 1000) {
            return;
        }

        getPrefs().putIntValue("checkin_count", value);
    }

    public static boolean isShowEnvChgTip() {
        return getPrefs().getBooleanValue("show_env_chg_tip", true);
    }

    /**
     * Reads the key that hideChatSignoutDlg writes; both the default and the hide value are false.
     */
    public static boolean isShowChatSignoutDlg() {
        return getPrefs().getBooleanValue("show_chat_signout_dlg", false);
    }
}
