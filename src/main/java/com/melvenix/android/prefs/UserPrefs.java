/*
 * Keeps the signed-in user's session data and settings in one lazily created PrefsStore named
 * "melvenix_user", reached by static accessors through getPrefs. Many keys are built by prefixing
 * a fixed name with CurrentUser's id, userId or getUserId(), with getWbUserId(), or with
 * SessionConfig.getNetwork(); the prefix is read at call time, so the same setting is kept apart
 * per account or network and follows whoever is current. Passwords are stored as DES/CBC
 * ciphertext in Base64, and getPassword and getLoginAccount move old values out of ClientConfig
 * the first time they find nothing stored here. clear() resets many session keys by writing empty,
 * zero or fixed default values.
 */
package com.melvenix.android.prefs;

import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.emoji.TimelineType;
import com.melvenix.android.domain.User;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.PrefsStore;
import com.dornemex.store.prefs.ClientConfig;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.ui.util.Base64Utils;
import com.galvonex.account.login.db.LoginStorage;
import com.galvonex.config.EnvConfig;
import com.galvonex.imsdk.push.PushStatus;
import com.galvonex.ui.activity.DebugActivity_yimin;

import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Only static members; no instance state is ever used, and all stored data goes through the one
 * shared store.
 */
public class UserPrefs {

    /**
     * Name of the publicTimeline constant, returned by getCurrentTimeline whenever
     * "current_timeline" holds nothing.
     */
    private static final String defaultTimeline = TimelineType.publicTimeline.name();

    /**
     * Set on the first getPrefs call and reused after that; getPrefs is the only place that reads
     * it, so callers never see it null.
     */
    private static PrefsStore cachedPrefs;

    public static void saveToken(String token, String secret) {
        // Both keys go through one editor and a single commit, unlike the one-key putString calls
        // used by most setters.
        getPrefs().getEditor().putString("token", token).putString("tokenSecret", secret).commit();
    }

    public static void saveTokenAndNetwork(String token, String secret, String network) {
        // The network value is written under both "networkId" and "network", so getNetworkId and
        // getNetwork return it after this call.
        getPrefs().getEditor().putString("token", token).putString("tokenSecret", secret).putString("networkId", network)
                .putString("network", network).commit();
    }

    public static void saveUser(User user) {
        // Writes ten User fields in one commit; getUser reads them back under these same key
        // strings, so a key changed here must change there too. clear() passes a fresh User, so
        // after a reset these keys hold whatever a new User carries.
        getPrefs().getEditor().putString("screen_name", user.getScreenName()).putString("user_name", user.getUserName())
                .putString("companyName", user.getCompanyName()).putString("domainName", user.getUserDomain())
                .putBoolean("publicUser", user.getPublicUser()).putString("user_uid", user.getId())
                .putString("profile_image_url", user.profileImageUrl)
                .putString("email", user.email).putString("department", user.department).putString("networkType", user.getDefaultNetworkType()).commit();
    }

    public static void saveUserWithAvatar(User user) {
        // A null user is ignored: neither the prefs nor LoginStorage are touched.
        if (user != null) {
            saveUser(user);
            // Runs only after saveUser, sending the same id and profile image URL on to
            // LoginStorage.
            new LoginStorage().updateProfile(user.id, user.profileImageUrl);
        }
    }

    /**
     * Builds a new User on each call from the keys saveUser writes; nothing is cached, so a later
     * saveUser is seen on the next call.
     */
    public static User getUser() {
        User user = new User();
        user.screenName = getPrefs().getString("screen_name");
        user.userName = getPrefs().getString("user_name");
        user.companyName = getPrefs().getString("companyName");
        user.userDomain = getPrefs().getString("domainName");
        user.email = getPrefs().getString("email");
        user.department = getPrefs().getString("department");
        // publicUser is restored through its setter, while most other fields are assigned
        // directly.
        user.setPublicUser(getPrefs().getBoolean("publicUser"));
        user.id = getPrefs().getString("user_uid");
        user.profileImageUrl = getPrefs().getString("profile_image_url");
        user.setDefaultNetworkType(getPrefs().getString("networkType"));
        return user;
    }

    /**
     * Computed once when the class loads, using the platform default charset, and used as both the
     * DES key and the CBC IV. DES/CBC needs an 8-byte IV, so cipher.init throws unless this array
     * is exactly 8 bytes; both cipher methods catch that and return "".
     */
    private static final byte[] desKey = EnvConfig.getCryptKey().getBytes();

    // DES/CBC 加密，密钥同时用作 IV，结果为 Base64
    public static String encryptPassword(String password) {
        // Stays "" if any step throws, which is also what a null password produces, since
        // password.getBytes raises a NullPointerException that the catch handles.
        String encryptPassword = "";
        try {

            // A new Cipher is made on every call, so calls share no cipher state.
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(desKey, "DES");
            IvParameterSpec ivSpec = new IvParameterSpec(desKey);

            // With a fixed key and a fixed IV, the same password always gives the same ciphertext;
            // isPasswordMatch depends on this to compare without decrypting.
            cipher.init( Cipher.ENCRYPT_MODE, keySpec, ivSpec);

            byte[] passwordBytes = password.getBytes("UTF-8");

            // PKCS5 padding rounds up to whole 8-byte blocks: a 5-byte password gives 8 bytes of
            // ciphertext, and an 8-byte password gives 16, because a full padding block is added.
            byte[] passwordEnBytes = cipher.doFinal(passwordBytes);
            // The ciphertext is turned into text so it can be kept as a string under "user_mmid".
            encryptPassword = Base64Utils.encode( passwordEnBytes);

        } catch (Exception e) {
            // Failures are only printed, and the caller cannot tell them apart from a real empty
            // result.
            e.printStackTrace();
        }

        return encryptPassword;
    }

    public static String decryptPassword(String encryptPassword) {
        // Decoding happens before the try, so an exception from Base64Utils.decode reaches the
        // caller and is not turned into "".
        byte[] passwordEncryptBytes = Base64Utils.decode(encryptPassword);

        String password = "";
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(desKey, "DES");
            IvParameterSpec ivSpec = new IvParameterSpec(desKey);

            // Key, IV and transformation must match encryptPassword exactly, or doFinal fails and
            // "" is returned.
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

            // doFinal removes the PKCS5 padding; input that was not made by encryptPassword
            // usually fails the padding check here.
            byte[] passwordBytes = cipher.doFinal(passwordEncryptBytes);

            // Decodes as UTF-8, matching the encoding used by encryptPassword.
            password = new String(passwordBytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return password;
    }

    public static void setPassword(String password) {
        // An empty password is stored as "", not encrypted. Encrypting "" would give a full
        // padding block, so "" under "user_mmid" always means nothing stored, and getPassword
        // relies on that.
        if ("".equals(password)) {
            getPrefs().putString("user_mmid", "");
        } else {
            // A null password also ends up as "": the equals check fails, encryptPassword(null)
            // catches the NullPointerException and returns "".
            getPrefs().putString("user_mmid", encryptPassword(password));
        }
    }

    // 本地未保存时从旧存储迁移密码
    public static String getPassword() {
        String password;
        // When nothing is stored, the ClientConfig value is encrypted and saved here first and
        // only then blanked there, so it moves over on the first read. If ClientConfig is empty
        // too, setPassword("") keeps "" and the check runs again on each call.
        if (getPrefs().getStringValue("user_mmid", "").equals("")) {
            password = ClientConfig.getInstance().getPassword();
            setPassword(password);
            ClientConfig.getInstance().setPassword("");
        } else {
            // Any decryption failure returns "" rather than throwing.
            password = decryptPassword(getPrefs().getStringValue("user_mmid", ""));
        }
        return password;
    }

    public static void setNetwork(String network) {
        // Written with an editor and commit, like the other token and network writes.
        getPrefs().getEditor().putString("network", network).commit();
    }

    public static String getNetwork() {
        // Defaults to "" when unset, while getNetworkId uses the store's plain getString.
        return getPrefs().getStringValue("network", "");
    }

    public static String getNetworkId() {
        return getPrefs().getString("networkId");
    }

    public static String getToken() {
        return getPrefs().getString("token");
    }

    public static String getTokenSecret() {
        return getPrefs().getString("tokenSecret");
    }

    public static void setAccount(String account) {
        // "account" is a separate key from "user_account" and "login_account"; clear() writes ""
        // to all three.
        getPrefs().putString("account", account);
    }

    @Deprecated
    public static String getUserAccount() {
        return getPrefs().getString("user_account");
    }

    @Deprecated
    public static void setUserAccount(String userAccount) {
        getPrefs().putString("user_account", userAccount);
    }

    public static void setDepartment(String department) {
        getPrefs().putString("department", department);
    }

    public static void setJobTitle(String jobTitle) {
        getPrefs().putString("job_title", jobTitle);
    }

    public static String getCurrentCompanyLogo() {
        return getPrefs().getString("currentCompanyLogo");
    }

    public static void setRelation(boolean b) {
        getPrefs().putBooleanValue("isRelation", b);
    }

    public static void setChgRelation(boolean b) {
        getPrefs().putBooleanValue("isChgRelation", b);
    }

    public static void setRelationNetworkId(String relationNetId) {
        getPrefs().putString("relationNetworkId", relationNetId);
    }

    public static void setRelationNetworkName(String relationNetworkName) {
        getPrefs().putString("relationNetworkName", relationNetworkName);
    }

    public static void setMobileFirstLogin(boolean b) {
        getPrefs().putBooleanValue("isMobileFirstLogin", b);
    }

    public static void setMobileFirstLoginTwo(boolean b) {
        getPrefs().putBooleanValue("isMobileFirstLoginTwo", b);
    }

    public static void setRecommendPartnerClose(boolean b) {
        getPrefs().putBooleanValue("IsRecommendPartnerClose", b);
    }

    public static void setPersonalSpace(boolean b) {
        getPrefs().putBooleanValue("isPersonalSpace", b);
    }

    public static void setOem(String oem) {
        getPrefs().putString("oem", oem);
    }

    /**
     * Creates the "melvenix_user" store on first call and returns the same instance after that.
     */
    private static PrefsStore getPrefs() {
        if (cachedPrefs == null) {
            cachedPrefs = new PrefsStore("melvenix_user");
        }
        return cachedPrefs;
    }

    /**
     * Writes reset values instead of removing keys, so methods that test contains() still see keys
     * that were set. Keys prefixed by getWbUserId() and most keys prefixed by a CurrentUser id are
     * not touched. A few flags are reset to true, not false.
     */
    public static void clear() {
        saveUser(new User());
        // The token keys are written here and then written again together with the network keys a
        // few lines down.
        saveToken("", "");
        setAccount("");
        setUserAccount("");
        setNetwork("");
        saveTokenAndNetwork("", "", "");
        setFriendCount(0);
        setFavouriteCount(0);
        setFollowCount(0);
        setStatusCount(0);
        setDepartment("");
        setTopicCount(0);
        setScreenshotToastShowLastTime(0L);
        setIfHasSetPwd(false);
        setLoginMelveNixSuccess(false);
        setNeedShowTopSetAvatar(true);
        setIfShowBindEmail(false);
        // Builds its key from CurrentUser.get().id, so only the current user's value is cleared,
        // and CurrentUser must still be set when clear runs.
        setPublicAccountLastUpdateTime(null);
        setCurrentMelvenixToken(null);
        setCurrentMelvenixTokenSecret(null);
        setContactLoginJson(null);
        setParttimeJobLoginJson(null);
        setNeedSetAvatarAndName(true);
        // Passing null here, as with the token and JSON setters above, stores whatever
        // PrefsStore.putString does with a null value.
        setChatTodoMsgStateUpdateTime(null);
        setAccountBindedWechat(false);
        // Leaves "user_mmid" as "", so the next getPassword reads ClientConfig again.
        setPassword("");
        // Leaves "login_account" as "", so the next getLoginAccount reads ClientConfig again.
        setLoginAccount("");
        setExtGroupLastUpdateTime("");
        setExtMsgLastReadUpdateTime("");
        setLocalExtGroupUserChangeTs(0L);
        setExtFriendApplyNumber(0);
        setRecommendPartnerClose(false);
        // Uses the raw key; it is the key getUnreadCount builds for the uri "referral_award".
        saveInt("referral_award_unread_count", 0);
        setOem("");
    }

    public static void setCurrentGroupId(String groupId) {
        getPrefs().putString("current_groupId", groupId);
    }

    public static void addNewCreateCompany(String newCompanyNetworkId) {
        // Reads the stored set, adds the id and writes the whole set back; adding an id that is
        // already there leaves the set the same.
        Set<String> ids = getPrefs().getStringSet("newCreateCompany", new HashSet<String>());
        ids.add(newCompanyNetworkId);
        getPrefs().putStringSet("newCreateCompany", ids);
    }

    /**
     * Reads the current value with getCountByType, adds one and writes it under the key for that
     * type. Only 0, 1 and 2 are handled; any other value reads 0 and writes nothing. For example,
     * type 1 with 4 stored writes 5 to "Count_Only_WebSocket".
     */
    public static void incrementCount(int multiWebSocket) {
        int count = getCountByType(multiWebSocket);
        if (multiWebSocket == 0) {
            count++;
            getPrefs().putIntValue("Count_Only_Round", count);
        } else if (multiWebSocket == 1) {
            count++;
            getPrefs().putIntValue("Count_Only_WebSocket", count);
        } else if (multiWebSocket == 2) {
            // For type 2, this isConnected() call picks the key to write, apart from the
            // isConnected() call that getCountByType made to pick the key it read.
            if (PushStatus.isConnected()) {
                count++;
                getPrefs().putIntValue("Count_2_WebSocket", count);
            } else {
                count++;
                getPrefs().putIntValue("Count_2_Round", count);
            }
        }
    }

    /**
     * Returns 0 for any type other than 0, 1 or 2, without reading the store.
     */
    public static int getCountByType(int multiWebSocket) {
        int count = 0;
        if (multiWebSocket == 0) {
            count = getPrefs().getInt("Count_Only_Round");
        } else if (multiWebSocket == 1) {
            count = getPrefs().getInt("Count_Only_WebSocket");
        } else if (multiWebSocket == 2) {
            if (PushStatus.isConnected()) {
                count = getPrefs().getInt("Count_2_WebSocket");
            } else {
                count = getPrefs().getInt("Count_2_Round");
            }
        }
        return count;
    }

    public static int getUnreadCount(String uri) {
        // The key is the uri plus "_unread_count"; for example, "referral_award" gives
        // "referral_award_unread_count".
        return getPrefs().getInt(uri + "_unread_count");
    }

    /** Unread count of the personal space, shown on the message tab in personal space. */
    public static int getPersonalSpaceUnreadCount() {
        return getPrefs().getInt("PersonalSpaceUnreadCount");
    }

    public static void setContactExtFriendUpdateTime(String latestUpdateTime) {
        // Keys for the current user are prefixed with getUserId(), .id or .userId, depending on
        // the method. Each getter and setter pair uses the same accessor, and any new pair must do
        // the same, or it reads a different key than it writes.
        getPrefs().putString(CurrentUser.get().getUserId() + "ContactExtFriendUpdateTime_New", latestUpdateTime);
    }

    public static void setMyOrgListCache(String orgList) {
        getPrefs().putString(CurrentUser.get().id + "saveMyOrgListCache", orgList);
    }

    public static void setCheckinUserCommonTeam(String teamname) {
        getPrefs().putString(CurrentUser.get().getUserId() + "CHECKIN_USER_COMMON_TEAM", teamname);
    }

    public static void setActivityMenuTitle(String title) {
        getPrefs().putString(CurrentUser.get().id + "ActivityMenuTitle", title);
    }

    public static void setActivityMenuPop(String pop) {
        getPrefs().putString(CurrentUser.get().id + "ActivityMenuPop", pop);
    }

    public static void setActivityMenuId(String activityMenuId) {
        getPrefs().putString(CurrentUser.get().id + "ActivityMenuId", activityMenuId);
    }

    public static void setParttimeJobLoginJson(String loginJson) {
        getPrefs().getEditor().putString("ParttimeJob_login_json", loginJson).commit();
    }

    public static void setCurrentTimeline(String timeline) {
        getPrefs().putString("current_timeline", timeline);
    }

    public static void setCurrentInputUserName(String currentInputUserName) {
        getPrefs().putString("CurrentInputUserName", currentInputUserName);
    }

    public static void setPublicAccountLastUpdateTime(String latestUpdateTime) {
        getPrefs().putString(CurrentUser.get().id + "PublicAccoutLastUpdateTime", latestUpdateTime);
    }

    public static void setMCloudParamLastUpdateTime(String latestUpdateTime) {
        getPrefs().putString("MCloudParamLastUpdateTime", latestUpdateTime);
    }

    public static void setExtGroupLastUpdateTime(String latestUpdateTime) {
        getPrefs().putString("ExtGroupLastUpdateTime", latestUpdateTime);
    }

    public static void setExitGroupsLastUpdateTime(String latestUpdateTime) {
        getPrefs().putString(CurrentUser.get().id + "ExitGroupsLastUpdateTime", latestUpdateTime);
    }

    public static void setExitExtGroupsLastUpdateTime(String latestUpdateTime) {
        getPrefs().putString("ExitExtGroupsLastUpdateTime", latestUpdateTime);
    }

    public static void setExtMsgLastReadUpdateTime(String latestUpdateTime) {
        getPrefs().putString("ExtMsgLastReadUpdateTime", latestUpdateTime);
    }

    public static void setChatTodoMsgStateUpdateTime(String latestUpdateTime) {
        getPrefs().putString("ChatTodoMsgStateUpdateTime", latestUpdateTime);
    }

    public static void setCurrentMelvenixToken(String token) {
        getPrefs().putString("CurrentMelvenixToken", token);
    }

    public static void setCurrentMelvenixTokenSecret(String tokenSecret) {
        getPrefs().putString("CurrentMelvenixTokenSecret", tokenSecret);
    }

    public static boolean isPasswordMatch(String srcPwd) {
        // Encrypts the candidate and compares it with the stored ciphertext; this works only
        // because encryption is deterministic. With nothing stored, a candidate whose encryption
        // yields "" matches, as encryptPassword(null) does.
        return encryptPassword(srcPwd).equals(getPrefs().getStringValue("user_mmid", ""));
    }

    public static void setLoginAccount(String account) {
        getPrefs().putString("login_account", account);
    }

    public static void setFieldLoginAccount(String account) {
        getPrefs().putString("FieldLoginAccount", account);
    }

    public static String getWifiAutoSignEndFromTime() {
        // The end window defaults to "17:00" to "19:00", and the start window to "08:00" to
        // "10:00" in the getters further down. These are plain strings that this class never
        // parses.
        return getPrefs().getStringValue(CurrentUser.get().id + "WifiAutoSignEndFromTime", "17:00");
    }

    public static String getWifiAutoSignEndToTime() {
        return getPrefs().getStringValue(CurrentUser.get().id + "WifiAutoSignEndToTime", "19:00");
    }

    public static String getWifiAutoSignTimeOnStart() {
        // Returns "" when unset, unlike the window getters, which have clock-time defaults.
        return getPrefs().getStringValue(CurrentUser.get().id + "WifiAutoSignTimeOnStart", "");
    }

    public static String getWifiAutoSignTimeOnEnd() {
        return getPrefs().getStringValue(CurrentUser.get().id + "WifiAutoSignTimeOnEnd", "");
    }

    public static void setWifiAutoSignStartFromTime(String time) {
        getPrefs().putString(CurrentUser.get().id + "WifiAutoSignStartFromTime", time);
    }

    public static void setWifiAutoSignStartToTime(String time) {
        getPrefs().putString(CurrentUser.get().id + "WifiAutoSignStartToTime", time);
    }

    public static void setWifiAutoSignEndFromTime(String time) {
        getPrefs().putString(CurrentUser.get().id + "WifiAutoSignEndFromTime", time);
    }

    public static void setWifiAutoSignEndToTime(String time) {
        getPrefs().putString(CurrentUser.get().id + "WifiAutoSignEndToTime", time);
    }

    public static void setWifiAutoSignTimeOnStart(String time) {
        getPrefs().putString(CurrentUser.get().id + "WifiAutoSignTimeOnStart", time);
    }

    public static void setWifiAutoSignTimeOnEnd(String time) {
        getPrefs().putString(CurrentUser.get().id + "WifiAutoSignTimeOnEnd", time);
    }

    public static int getWifiAutoCountOnEnd() {
        // Reads with the store's getInt, which takes no default, while setWifiAutoCountOnEnd
        // writes with putIntValue.
        return getPrefs().getInt(CurrentUser.get().id + "WifiAutoCountOnEnd");
    }

    public static void setWifiAutoCacheTime(long time) {
        getPrefs().putLongValue(CurrentUser.get().id + "WifiAutoCacheTime", time);
    }

    public static void setWifiAutoCountOnEnd(int count) {
        getPrefs().putIntValue(CurrentUser.get().id + "WifiAutoCountOnEnd", count);
    }

    public static void setInnerWorkLong(long time) {
        getPrefs().putLongValue(CurrentUser.get().id + "InnerWorkLong", time);
    }

    public static void setOuterWorkLong(long time) {
        getPrefs().putLongValue(CurrentUser.get().id + "OuterWorkLong", time);
    }

    public static long getLastUploadContactTime() {
        // Defaults to -1 when unset.
        long time = getPrefs().getLongValue(CurrentUser.get().getUserId() + "_LastUploadContactTime_New", -1);
        // A stored time later than the current clock is reported as -1, the same as unset; for
        // example, stored 2000 with a clock of 1500 returns -1.
        if (time > System.currentTimeMillis()) {
            return -1;
        }
        return time;
    }

    public static void setLastUploadContactTime(long time) {
        getPrefs().putLongValue(CurrentUser.get().getUserId() + "_LastUploadContactTime_New", time);
    }

    public static boolean isAutoAnswer() {
        // Defaults to true when the key has never been written.
        return getPrefs().getBooleanValue("isAutoAnswer", true);
    }

    public static boolean isShowMsgUnreadTip() {
        return getPrefs().getBooleanValue("showMsgUnreadTip", true);
    }

    public static boolean isSingleCompanyMode() {
        return getPrefs().getBooleanValue("single_company_mode", false);
    }

    public static boolean isAccountBindedWechat() {
        return getPrefs().getBooleanValue("account_binded_wechat", false);
    }

    public static String getExtFriendUpdateTime() {
        return getPrefs().getString(CurrentUser.get().id + "ExtFriendUpdateTime");
    }

    public static void setExtFriendUpdateTime(String latestUpdateTime) {
        getPrefs().putString(CurrentUser.get().id + "ExtFriendUpdateTime", latestUpdateTime);
    }

    public static boolean isEnablePhoneReceiver() {
        // Three levels of fallback: the key prefixed with getWbUserId(), then the same key with no
        // prefix, then Cache's default. The setter writes only the prefixed key. When
        // getWbUserId() is "", both keys are the same "enable_phone_receiver".
        return getPrefs().getBooleanValue(UserPrefs.getWbUserId() + "enable_phone_receiver",
                getPrefs().getBooleanValue("enable_phone_receiver", Cache.isEnablePhoneReceiver()));
    }

    public static boolean isEnableShowIconStatus() {
        return getPrefs().getBooleanValue(UserPrefs.getWbUserId() + "enable_showicon_status",
                getPrefs().getBooleanValue("enable_showicon_status", Cache.isEnableShowIconStatus()));
    }

    public static boolean isEnableGestureStatus() {
        return getPrefs().getBooleanValue(UserPrefs.getWbUserId() + "enable_GESTURE_status",
                getPrefs().getBooleanValue("enable_GESTURE_status", Cache.isEnableGestureStatus()));
    }
    public static boolean isEnableShowIconDesktop() {
        return getPrefs().getBooleanValue(UserPrefs.getWbUserId() + "enable_showicon_desktop",
                getPrefs().getBooleanValue("enable_showicon_desktop", Cache.isEnableShowIconDesktop()));
    }

    public static boolean isEnableAutoUploadScreenshot() {
        // Unlike the settings above, there is no unprefixed fallback here; false is returned until
        // it is set for this user.
        return getPrefs().getBooleanValue(UserPrefs.getWbUserId() + "enable_auto_upload_scrrenshot", false);
    }

    public static boolean isEnableShowPushDialog() {
        return getPrefs().getBooleanValue(UserPrefs.getWbUserId() + "enable_show_pushdialog",
                getPrefs().getBooleanValue("enable_show_pushdialog", Cache.isEnableShowPushDialog()));
    }

    public static boolean isEnableAutoUploadScreenshotTip() {
        // Defaults to true; the key text must stay the same as in
        // setEnableAutoUploadScreenshotTip, or stored values stop being found.
        return getPrefs().getBooleanValue(UserPrefs.getWbUserId() + "enable_auto_upload_scrrenshot_tip", true);
    }

    public static boolean isEnableReceiveMsg() {
        return getPrefs().getBooleanValue(UserPrefs.getWbUserId() + "EnableReceiveMsg", true);
    }

    public static boolean isLegacyFlagOff(){
        return false;
    }

    // 未保存过时返回 false
    public static boolean isNotifyVibration() {
        // Both branches read the same key; the default differs only when the key is missing, and
        // once setNotifyVibration has run, the stored value is returned either way.
        if(getPrefs().contains(UserPrefs.getWbUserId() + "NotifyVibration")) {
            return getPrefs().getBooleanValue(UserPrefs.getWbUserId() + "NotifyVibration", true);
        }else {
            return getPrefs().getBooleanValue(UserPrefs.getWbUserId() + "NotifyVibration", false);
        }
    }

    // 未保存过时返回 false
    public static boolean isNotifyVoice() {
        // Same pattern as isNotifyVibration, applied to the key that setNotifyVoice writes.
        if(getPrefs().contains(UserPrefs.getWbUserId() + "NotifyVoice")) {
            return getPrefs().getBooleanValue(UserPrefs.getWbUserId() + "NotifyVoice", true);
        }else {
            return getPrefs().getBooleanValue(UserPrefs.getWbUserId() + "NotifyVoice", false);
        }
    }

    public static boolean isEnableFoldDoNotDisturbGroups() {
        return getPrefs().getBooleanValue(UserPrefs.getWbUserId() + "EnableFoldDoNotDisturbGroups", true);
    }

    public static boolean isEnableInterpretMode() {
        // Shares its exact key text with setEnableInterpretMode; the time getters and setters
        // below also keep the same spelling, which must match.
        return getPrefs().getBooleanValue(UserPrefs.getWbUserId() + "EnableInterpetMode", false);
    }

    public static String getInterpretModeStartTime() {
        // The default start "22:00" is later than the default end "07:00"; whoever compares these
        // times must handle a window that runs past midnight.
        return getPrefs().getStringValue(UserPrefs.getWbUserId() + "InterpetModeStartTime", "22:00");
    }

    public static String getInterpretModeEndTime() {
        return getPrefs().getStringValue(UserPrefs.getWbUserId() + "InterpetModeEndTime", "07:00");
    }

    public static void setInterpretModeStartTime(String time) {
        getPrefs().putString(UserPrefs.getWbUserId() + "InterpetModeStartTime", time);
    }

    public static void setInterpretModeEndTime(String time) {
        getPrefs().putString(UserPrefs.getWbUserId() + "InterpetModeEndTime", time);
    }

    public static String getFocusPushState() {
        // Defaults to "none" for the state and "1" for the meeting setting, per getWbUserId().
        return getPrefs().getStringValue(UserPrefs.getWbUserId() + "_FocusPushState", "none");
    }

    public static String getFocusPushMeeting() {
        return getPrefs().getStringValue(UserPrefs.getWbUserId() + "_FocusPushMeeting", "1");
    }

    public static boolean isEnableTwoLineShow() {
        return getPrefs().getBooleanValue("key_enable_two_line_show", false);
    }

    public static boolean hasEnableTwoLineShow() {
        // Tells "never set" apart from "set to false", since isEnableTwoLineShow returns false in
        // both cases.
        return getPrefs().contains("key_enable_two_line_show");
    }

    public static void setEnableTwoLineShow(boolean enable) {
        getPrefs().putBooleanValue("key_enable_two_line_show", enable);
    }

    public static String getContactLoginJson() {
        return getPrefs().getStringValue("contact_login_json", "");
    }

    public static String getParttimeJobLoginJson() {
        return getPrefs().getStringValue("ParttimeJob_login_json", "");
    }

    public static String getWbUserId() {
        // Returns "" until setWbUserId runs. Until then, every key prefixed with it is just its
        // bare name, the same key the unprefixed fallbacks read.
        return getPrefs().getStringValue("wbUserId", "");
    }

    public static String getBindPhone() {
        return getPrefs().getStringValue("bind_phone", "");
    }
    public static String getPhones() {
        return getPrefs().getStringValue("phones", "");
    }

    public static String getBindEmail() {
        return getPrefs().getString("bind_email");
    }

    public static String getCurrentTimeline() {
        // Falls back to the publicTimeline name when no timeline has been saved.
        return getPrefs().getStringValue("current_timeline", defaultTimeline);
    }

    public static boolean isOpenWifiSign() {
        // Prefixed by the session's network rather than a user id, so this flag is kept per
        // network.
        return getPrefs().getBooleanValue(SessionConfig.getNetwork() + "IsOpenWifiSign", false);
    }

    public static void setOpenWifiSign(boolean open) {
        getPrefs().putBooleanValue(SessionConfig.getNetwork() + "IsOpenWifiSign", open);
    }

    public static String getCurrentInputUserName() {
        String currentInputUserName = getPrefs().getString("CurrentInputUserName");
        // Turns a missing or null stored value into "", so callers get a non-null result.
        return (currentInputUserName == null) ? "" : currentInputUserName;
    }

    public static boolean isReceivePushMessageChoice() {
        return getPrefs().getBooleanValue("IfReceivePushMessageChoice", false);
    }

    public static String getPublicAccountLastUpdateTime() {
        return getPrefs().getString(CurrentUser.get().id + "PublicAccoutLastUpdateTime");
    }

    public static String getMCloudParamLastUpdateTime() {
        return getPrefs().getString("MCloudParamLastUpdateTime");
    }

    public static String getExtGroupLastUpdateTime() {
        return getPrefs().getString("ExtGroupLastUpdateTime");
    }

    public static long getLocalExtGroupUserChangeTs() {
        return getPrefs().getLong("LocalExtGroupUserChangeTs");
    }

    public static String getExitGroupsLastUpdateTime() {
        return getPrefs().getString(CurrentUser.get().id + "ExitGroupsLastUpdateTime");
    }

    public static String getExitExtGroupsLastUpdateTime() {
        return getPrefs().getString("ExitExtGroupsLastUpdateTime");
    }

    public static String getExtMsgLastReadUpdateTime() {
        return getPrefs().getString("ExtMsgLastReadUpdateTime");
    }

    // 本地未保存时从旧存储迁移登录账号
    public static String getLoginAccount() {
        String loginAccount;
        // Same one-time move from ClientConfig as getPassword, but the account is stored in plain
        // text and written before ClientConfig is blanked.
        if (getPrefs().getStringValue("login_account", "").equals("")) {
            loginAccount = ClientConfig.getInstance().getUserName();
            UserPrefs.setLoginAccount(loginAccount);
            ClientConfig.getInstance().setUserName("");
        } else {
            loginAccount = getPrefs().getStringValue("login_account", "");
        }
        return loginAccount;
    }

    public static String getWifiAutoSignStartFromTime() {
        return getPrefs().getStringValue(CurrentUser.get().id + "WifiAutoSignStartFromTime", "08:00");
    }

    public static String getWifiAutoSignStartToTime() {
        return getPrefs().getStringValue(CurrentUser.get().id + "WifiAutoSignStartToTime", "10:00");
    }

    public static long getReportLocationTime() {
        // The key text is "setReportLocationTime"; the setter below uses the same text, with 0
        // when unset.
        return getPrefs().getLongValue("setReportLocationTime", 0L);
    }

    public static void setReportLocationTime(long time) {
        getPrefs().putLongValue("setReportLocationTime", time);
    }

    public static void setScreenshotToastShowLastTime(long time) {
        getPrefs().putLongValue("ScreenshotToastShowLastTime", time);
    }

    public static void setLocalExtGroupUserChangeTs(long time) {
        getPrefs().putLongValue("LocalExtGroupUserChangeTs", time);
    }

    public static String getContactExtFriendUpdateTime() {
        return getPrefs().getStringValue(CurrentUser.get().getUserId() + "ContactExtFriendUpdateTime_New", "");
    }

    public static void setHasCheckCommonDeviceUpdateTime(long time) {
        getPrefs().putLongValue(CurrentUser.get().getUserId() + "HasCheckCommonDeviceUpdateTime", time);
    }

    public static long getHasCheckCommonDeviceUpdateTime() {
        return getPrefs().getLongValue(CurrentUser.get().getUserId() + "HasCheckCommonDeviceUpdateTime", 0);
    }

    public static String getMyOrgListCache() {
        return getPrefs().getStringValue(CurrentUser.get().id + "saveMyOrgListCache", "");
    }

    public static boolean isInitExtGroup() {
        // Defaults to true and uses getUserId() as its prefix, while isInitGroup uses .id; each
        // matches its own setter further down.
        return getPrefs().getBooleanValue(CurrentUser.get().getUserId() + "is_init_ext_group",true);
    }

    /**
     * 判断是否已初始化群组
     */
    public static boolean isInitGroup() {
        return getPrefs().getBooleanValue(CurrentUser.get().id + "is_init_group",true);
    }


    public static void setUpgradeCheckinConfigLastTime(long time) {
        getPrefs().putLongValue(CurrentUser.get().getUserId() + "USER_UPGRADE_CHECKIN_CONFIG_LASTTIME", time);
    }

    public static void setUpgradeCheckinConfigRefreshInterval(long time) {
        getPrefs().putLongValue(CurrentUser.get().getUserId() + "USER_UPGRADE_CHECKIN_CONFIG_REFRESHINTERVAL", time);
    }

    public static void setUpgradeCheckinConfigRefreshDistance(long time) {
        getPrefs().putLongValue(CurrentUser.get().getUserId() + "USER_UPGRADE_CHECKIN_CONFIG_REFRESHDISTANCE", time);
    }

    public static long getUpgradeCheckinConfigLastTime() {
        return getPrefs().getLongValue(CurrentUser.get().getUserId() + "USER_UPGRADE_CHECKIN_CONFIG_LASTTIME", 0);
    }

    public static long getUpgradeCheckinConfigRefreshInterval() {
        return getPrefs().getLongValue(CurrentUser.get().getUserId() + "USER_UPGRADE_CHECKIN_CONFIG_REFRESHINTERVAL", 0);
    }

    public static long getUpgradeCheckinConfigRefreshDistance() {
        return getPrefs().getLongValue(CurrentUser.get().getUserId() + "USER_UPGRADE_CHECKIN_CONFIG_REFRESHDISTANCE", 0);
    }

    public static void setCheckinConfigUpdateTime(long time) {
        getPrefs().putLongValue(CurrentUser.get().userId + "USER_CHECKIN_CONFIG_UPDATETIME", time);
    }

    public static long getCheckinConfigUpdateTime() {
        return getPrefs().getLongValue(CurrentUser.get().userId + "USER_CHECKIN_CONFIG_UPDATETIME", 0);
    }

    public static void setCheckinConfigUpdateFromMsgCmd(boolean updateFromMsgCmd) {
        getPrefs().putBooleanValue(CurrentUser.get().userId + "USER_CHECKIN_CONFIG_UPDATE_FROM_MSGCMD", updateFromMsgCmd);
    }

    public static boolean isCheckinConfigUpdateFromMsgCmd() {
        return getPrefs().getBooleanValue(CurrentUser.get().userId + "USER_CHECKIN_CONFIG_UPDATE_FROM_MSGCMD", false);
    }

    public static void setCheckinSignListNeedReload(boolean needReload) {
        getPrefs().putBooleanValue(CurrentUser.get().userId + "USER_CHECKIN_SIGNLIST_NEED_RELOAD", needReload);
    }

    public static boolean isCheckinSignListNeedReload() {
        // Defaults to true, so a user with nothing stored is told to reload.
        return getPrefs().getBooleanValue(CurrentUser.get().userId + "USER_CHECKIN_SIGNLIST_NEED_RELOAD", true);
    }

    public static void setCheckinSignInnerWorkTime(long worktimetag) {
        getPrefs().putLongValue(CurrentUser.get().userId + "USER_CHECKIN_SIGN_INNER_WORKTIME", worktimetag);
    }

    public static long getCheckinSignInnerWorkTime() {
        return getPrefs().getLongValue(CurrentUser.get().userId + "USER_CHECKIN_SIGN_INNER_WORKTIME", 0);
    }

    public static void setCheckinSignOuterWorkTime(long worktimetag) {
        getPrefs().putLongValue(CurrentUser.get().userId + "USER_CHECKIN_SIGN_OUTER_WORKTIME", worktimetag);
    }

    public static long getCheckinSignOuterWorkTime() {
        return getPrefs().getLongValue(CurrentUser.get().userId + "USER_CHECKIN_SIGN_OUTER_WORKTIME", 0);
    }

    public static void setCheckinListRefreshInterval(long time) {
        getPrefs().putLongValue(CurrentUser.get().getUserId() + "USER_CHECKIN_LISTREFRESHINTERVAL", time);
    }

    public static long getCheckinListRefreshInterval() {
        return getPrefs().getLongValue(CurrentUser.get().getUserId() + "USER_CHECKIN_LISTREFRESHINTERVAL", 0);
    }

    public static void setCheckinLastLoadSignList(long time) {
        getPrefs().putLongValue(CurrentUser.get().getUserId() + "USER_CHECKIN_LAST_LOAD_SIGNLIST", time);
    }

    public static long getCheckinLastLoadSignList() {
        return getPrefs().getLongValue(CurrentUser.get().getUserId() + "USER_CHECKIN_LAST_LOAD_SIGNLIST", 0);
    }

    public static void setCheckinSignInInterval(long time) {
        getPrefs().putLongValue(CurrentUser.get().getUserId() + "USER_CHECKIN_SIGNIN_INTERVAL", time);
    }

    public static long getCheckinSignInInterval() {
        return getPrefs().getLongValue(CurrentUser.get().getUserId() + "USER_CHECKIN_SIGNIN_INTERVAL", 0);
    }

    public static void setLastClickSignButton(long time) {
        getPrefs().putLongValue(CurrentUser.get().getUserId() + "USER_LAST_CLICK_SIGN_BUTTON", time);
    }

    public static long getLastClickSignButton() {
        return getPrefs().getLongValue(CurrentUser.get().getUserId() + "USER_LAST_CLICK_SIGN_BUTTON", 0);
    }

    public static void setUseNewCheckin(int typeId) {
        getPrefs().putIntValue(CurrentUser.get().getUserId() + "IS_USE_NEW_CHECKIN", typeId);
    }

    public static int getUseNewCheckin() {
        // Defaults to 0 when no check-in type has been stored for this user.
        return getPrefs().getIntValue(CurrentUser.get().getUserId() + "IS_USE_NEW_CHECKIN", 0);
    }

    public static String getCheckinUserCommonTeam() {
        return getPrefs().getString(CurrentUser.get().getUserId() + "CHECKIN_USER_COMMON_TEAM");
    }

    public static boolean isCheckinUserShortcutRemindShow() {
        // Read with getBoolean, which takes no default.
        return getPrefs().getBoolean(CurrentUser.get().getUserId() + "CHECKIN_USER_SHORTCUT_REMIND_SHOW");
    }

    public static void setCheckinUserShortcutRemindShow() {
        // Takes no argument and always writes true.
        getPrefs().putBooleanValue(CurrentUser.get().getUserId() + "CHECKIN_USER_SHORTCUT_REMIND_SHOW", true);
    }

    public static String getActivityMenuTitle() {
        return getPrefs().getString(CurrentUser.get().id + "ActivityMenuTitle");
    }

    public static String getActivityMenuPop() {
        return getPrefs().getString(CurrentUser.get().id + "ActivityMenuPop");
    }

    public static boolean isActivityMenuShowMenu() {
        return getPrefs().getBooleanValue(CurrentUser.get().id + "ActivityMenuShowMenu", true);
    }

    public static void setActivityMenuShowMenu(boolean b) {
        getPrefs().putBooleanValue(CurrentUser.get().id + "ActivityMenuShowMenu", b);
    }

    public static String getActivityMenuId() {
        return getPrefs().getString(CurrentUser.get().id + "ActivityMenuId");
    }

    public static int getActivityMenuShowPop(String popId) {
        // The key joins the user id, a fixed name and popId; for example, id "u1" and popId "p9"
        // give "u1ActivityMenuShowPopp9". saveActivityMenuShowPop stores its port argument under
        // the same key.
        return getPrefs().getIntValue(CurrentUser.get().id + "ActivityMenuShowPop" + popId, 0);
    }

    public static void saveActivityMenuShowPop(String popId, int port) {
        getPrefs().putIntValue(CurrentUser.get().id + "ActivityMenuShowPop" + popId, port);
    }

    public static boolean isActivityMenuShowMeRedPoint(String popId) {
        return getPrefs().getBooleanValue(CurrentUser.get().id + "ActivityMenuShowMeRedPoint" + popId, false);
    }

    public static void setActivityMenuShowMeRedPoint(String popId, boolean showRedPoint) {
        getPrefs().putBooleanValue(CurrentUser.get().id + "ActivityMenuShowMeRedPoint" + popId, showRedPoint);
    }

    public static void setActivityMenuLastUpdateTime(long time) {
        // The key text "ActicityMenuLastUpdateTime" is shared with the getter below and must stay
        // the same in both.
        getPrefs().putLongValue(CurrentUser.get().id + "ActicityMenuLastUpdateTime", time);
    }

    public static long getActivityMenuLastUpdateTime() {
        return getPrefs().getLongValue(CurrentUser.get().id + "ActicityMenuLastUpdateTime", 0);
    }

    public static void setStatusLastUpdateTime(long time) {
        getPrefs().putLongValue(CurrentUser.get().id + "StatusLastUpdateTime", time);
    }

    public static long getStatusLastUpdateTime() {
        return getPrefs().getLongValue(CurrentUser.get().id + "StatusLastUpdateTime", 0);
    }

    public static String getFocusPushWork() {
        // The defaults are returned as stored text; nothing here parses them.
        return getPrefs().getStringValue(UserPrefs.getWbUserId() + "_FocusPushWork", "12345,9:00");
    }

    public static String getFocusPushEndTime() {
        return getPrefs().getStringValue(UserPrefs.getWbUserId() + "_FocusPushEndTime", "明天 9点");
    }

    public static boolean isKdDeviceReliable() {
        return getPrefs().getBooleanValue("Kd_device_reliable", false);
    }

    public static void setKdDeviceReliable(boolean b) {
        getPrefs().putBooleanValue("Kd_device_reliable", b);
    }

    public static boolean isDeviceReliableCloseClicked() {
        return getPrefs().getBooleanValue("DeviceReliableCloseClicked", false);
    }

    public static void setDeviceReliableCloseClicked(boolean b) {
        getPrefs().putBooleanValue("DeviceReliableCloseClicked", b);
    }

    public static boolean isAppCategoryIndicatorShown() {
        // Without a department cache, returns true without reading the store; with one, returns
        // the flag stored for the current user.
        if (Cache.hasDeptCache()) {
            return getPrefs().getBoolean(CurrentUser.get().id + "AppCategoryIndicator");
        } else {
            return true;
        }
    }

    public static boolean isUserInfoTopAdminClicked() {
        return getPrefs().getBooleanValue(CurrentUser.get().id + "userInfoTopAdminClicked", true);
    }

    public static void setUserInfoTopAdminClicked(boolean topAdminClicked) {
        getPrefs().putBooleanValue(CurrentUser.get().id + "userInfoTopAdminClicked", topAdminClicked);
    }

    public static boolean isUserInfoTopAdminPartTimeJob() {
        return getPrefs().getBooleanValue(CurrentUser.get().id + "UserInfoTopAdminPartTimeJob", true);
    }

    public static void setUserInfoTopAdminPartTimeJob(boolean b) {
        getPrefs().putBooleanValue(CurrentUser.get().id + "UserInfoTopAdminPartTimeJob", b);
    }

    public static String getRelationNetworkId() {
        return getPrefs().getString("relationNetworkId");
    }

    public static String getRelationNetworkName() {
        return getPrefs().getString("relationNetworkName");
    }

    public static boolean isChgRelation() {
        return getPrefs().getBoolean("isChgRelation");
    }

    public static boolean isRelation() {
        return getPrefs().getBoolean("isRelation");
    }

    public static String getCurrentGroupId() {
        return getPrefs().getStringValue("current_groupId", "");
    }

    public static boolean isMobileFirstLogin() {
        return getPrefs().getBooleanValue("isMobileFirstLogin", false);
    }

    public static boolean isMobileFirstLoginTwo() {
        return getPrefs().getBooleanValue("isMobileFirstLoginTwo", false);
    }

    public static boolean isPersonalSpace() {
        return getPrefs().getBooleanValue("isPersonalSpace", false);
    }

    public static void setCreateCompanyFromPersonalSpaceColleagueAdScheme(boolean b) {
        getPrefs().putBooleanValue("isCreateCompanyFromPersonalSpaceColleagueADScheme", b);
    }

    public static long getYzjDisplayNumberUpdateTime() {
        // Read with getLong, which takes no default, while the setter writes with putLongValue.
        return getPrefs().getLong("yzjDisplayNumberUpdateTime");
    }

    public static void setYzjDisplayNumberUpdateTime(long time) {
        getPrefs().putLongValue("yzjDisplayNumberUpdateTime", time);
    }

    public static int getExtFriendApplyNumber() {
        // One global counter, not kept per user, that clear() resets to 0.
        return getPrefs().getIntValue("ExtFriendApplyNumber", 0);
    }

    public static void setExtFriendApplyNumber(int number) {
        getPrefs().putIntValue("ExtFriendApplyNumber", number);
    }

    public static int getRecommendExtFriendCount() {
        // Kept per CurrentUser.userId, with 0 when unset.
        return getPrefs().getIntValue(CurrentUser.get().userId + "recommendExtFriendCount", 0);
    }

    public static int getExtFriendViewExtFriendCount() {
        return getPrefs().getIntValue(CurrentUser.get().userId + "ExtFriendViewExtFriendCount", 0);
    }

    public static void setExtFriendViewExtFriendCount(int count) {
        getPrefs().putIntValue(CurrentUser.get().userId + "ExtFriendViewExtFriendCount", count);
    }

    public static void setRecommendExtFriendCount(int count) {
        getPrefs().putIntValue(CurrentUser.get().userId + "recommendExtFriendCount", count);
    }

    public static void setRecommendExtFriendUpdateTime(long time) {
        getPrefs().putLongValue(CurrentUser.get().userId + "RecommendExtFriendUpdateTime", time);
    }

    public static long getRecommendExtFriendUpdateTime() {
        return getPrefs().getLongValue(CurrentUser.get().userId + "RecommendExtFriendUpdateTime", 0);
    }

    public static void setRecommendExtFriendWebUpdateTime(long time) {
        getPrefs().putLongValue(CurrentUser.get().userId + "RecommendExtFriendWebUpdateTime", time);
    }

    public static long getRecommendExtFriendWebUpdateTime() {
        return getPrefs().getLongValue(CurrentUser.get().userId + "RecommendExtFriendWebUpdateTime", 0);
    }

    public static void setSpaceOnlyUserRequestRate(long time) {
        getPrefs().putLongValue(CurrentUser.get().id + "SpaceOnlyUserRequestRate", time);
    }

    public static long getSpaceOnlyUserRequestRate() {
        return getPrefs().getLongValue(CurrentUser.get().id + "SpaceOnlyUserRequestRate", 0);
    }

    public static void setSpaceOnlyUserRequestLastUpdateTime(long time) {
        getPrefs().putLongValue(CurrentUser.get().id + "SpaceOnlyUserRequestLastUpdateTime", time);
    }

    public static long getSpaceOnlyUserRequestLastUpdateTime() {
        return getPrefs().getLongValue(CurrentUser.get().id + "SpaceOnlyUserRequestLastUpdateTime", 0);
    }

    public static boolean isSpaceOnlyUser() {
        return getPrefs().getBooleanValue(CurrentUser.get().id + "IsSpaceOnlyUser", false);
    }

    public static void setSpaceOnlyUser(boolean spaceOnlyUser) {
        getPrefs().putBooleanValue(CurrentUser.get().id + "IsSpaceOnlyUser", spaceOnlyUser);
    }

    public static boolean isUserExtProfilePermission() {
        // Defaults to true; the key is global, not per user.
        return getPrefs().getBooleanValue("XT_UserExtProfile_Permission", true);
    }

    public static void setUserExtProfilePermission(boolean permission) {
        getPrefs().putBooleanValue("XT_UserExtProfile_Permission", permission);
    }

    public static boolean isUnusedFlagOff(){
        return false;
    }

    public static void setTopTextShare(boolean b) {
        getPrefs().putBooleanValue("top_text_share", b);
    }

    public static boolean isAddExtPersonNeedSendVerify() {
        // Defaults to true until setAddExtPersonNeedSendVerify writes a value.
        return getPrefs().getBooleanValue("AddExtPersonNeedSendVerify", true);
    }

    public static void setAddExtPersonNeedSendVerify(boolean needSendVerify) {
        getPrefs().putBooleanValue("AddExtPersonNeedSendVerify", needSendVerify);
    }

    public static void setContactExtPersonFreeCallTip(boolean needShowTip) {
        getPrefs().putBooleanValue(CurrentUser.get().getUserId() + "ContactExtPersonFreeCallTip", needShowTip);
    }

    public static void setContactExtPersonRedCircle(boolean showRedCircle) {
        getPrefs().putBooleanValue(CurrentUser.get().getUserId() + "ContactExtPersonRedCircle", showRedCircle);
    }

    /**
     * 设置初始化扩展群组状态
     */
    public static void setInitExtGroup(boolean isInit) {
        // Uses getUserId(), matching isInitExtGroup; using .id here would write a different key.
        getPrefs().putBooleanValue(CurrentUser.get().getUserId() + "is_init_ext_group",isInit);
    }

    /**
     * 设置初始化群组状态
     */
    public static void setInitGroup(boolean isInit) {
        // Uses .id, matching isInitGroup.
        getPrefs().putBooleanValue(CurrentUser.get().id + "is_init_group",isInit);
    }

    public static Boolean getShowPersonStatusBusyTip() {
        // Returns the primitive from getBooleanValue autoboxed to Boolean, so the result is never
        // null.
        return getPrefs().getBooleanValue(CurrentUser.get().id + "ShowPersonStatusBusyTip", true);
    }

    public static void setShowPersonStatusBusyTip(boolean show) {
        getPrefs().putBooleanValue(CurrentUser.get().id + "ShowPersonStatusBusyTip", show);
    }

    public static Boolean getShowCompleteInfo() {
        // Uses .userId for both read and write, with a default of true.
        return getPrefs().getBooleanValue(CurrentUser.get().userId + "ShowCompleteInfo", true);
    }

    public static void setShowCompleteInfo(boolean show) {
        getPrefs().putBooleanValue(CurrentUser.get().userId + "ShowCompleteInfo", show);
    }

    public static boolean isUseNewRecentContactTable() {
        return getPrefs().getBooleanValue(CurrentUser.get().id + "UseNewRecentContactTable", false);
    }

    public static void setUseNewRecentContactTable(boolean use) {
        getPrefs().putBooleanValue(CurrentUser.get().id + "UseNewRecentContactTable", use);
    }

    public static void setFriendCount(int friendCount) {
        // The counters reset by clear() are written with these setters as 0.
        getPrefs().putIntValue("friend_count", friendCount);
    }

    public static void setFollowCount(int followCount) {
        getPrefs().putIntValue("follow_count", followCount);
    }

    public static void setTopicCount(int topicCount) {
        getPrefs().putIntValue("topic_count", topicCount);
    }

    public static void setStatusCount(int statusCount) {
        getPrefs().putIntValue("status_count", statusCount);
    }

    public static void setFocusPushState(String pushType) {
        getPrefs().putString(UserPrefs.getWbUserId() + "_FocusPushState", pushType);
    }

    public static void setFocusPushMeeting(String value) {
        getPrefs().putString(UserPrefs.getWbUserId() + "_FocusPushMeeting", value);
    }

    public static void setFocusPushWork(String value) {
        getPrefs().putString(UserPrefs.getWbUserId() + "_FocusPushWork", value);
    }

    public static void setFocusPushEndTime(String value) {
        getPrefs().putString(UserPrefs.getWbUserId() + "_FocusPushEndTime", value);
    }

    public static void setFavouriteCount(int favouriteCount) {
        getPrefs().putIntValue("favourite_count", favouriteCount);
    }

    public static void setBindPhone(String phone) {
        // Written with an editor and commit; saveBindInfo below writes phone and email together in
        // one commit.
        getPrefs().getEditor().putString("bind_phone", phone).commit();
    }

    public static void setPhones(String phones) {
        getPrefs().getEditor().putString("phones", phones).commit();
    }

    public static void setBindEmail(String bindtype) {
        getPrefs().getEditor().putString("bind_email", bindtype).commit();
    }

    public static void saveBindInfo(String phone, String email) {
        getPrefs().getEditor().putString("bind_phone", phone).putString("bind_email", email)
                .commit();
    }

    public static void setWbUserId(String wbUserId) {
        // Changing this switches which prefixed keys later reads resolve to; values saved under
        // the old prefix stay in the store.
        getPrefs().getEditor().putString("wbUserId", wbUserId).commit();
    }

    public static void setContactLoginJson(String contactLogin) {
        getPrefs().getEditor().putString("contact_login_json", contactLogin).commit();
    }

    public static void setIfShowBindEmail(boolean ifShow) {
        getPrefs().getEditor().putBoolean("IfShowBindEmail", ifShow).commit();
    }

    public static void setIfHasSetPwd(boolean isset) {
        getPrefs().putBooleanValue("user_if_has_set_pwd", isset);
    }

    public static void setNeedShowTopSetAvatar(boolean isneed) {
        getPrefs().putBooleanValue("IfNeedShowTopSetAvatar", isneed);
    }

    public static void setReceivePushMessageChoice(boolean ischoice) {
        getPrefs().putBooleanValue("IfReceivePushMessageChoice", ischoice);
    }

    public static void setNeedSetAvatarAndName(boolean isneed) {
        getPrefs().putBooleanValue("IfNeedSetAvatarAndName", isneed);
    }

    public static void setLoginMelveNixSuccess(boolean islogin) {
        getPrefs().putBooleanValue("isLoginMelveNixSuccess", islogin);
    }

    public static void setShowMsgUnreadTip(boolean isShow) {
        getPrefs().putBooleanValue("showMsgUnreadTip", isShow);
    }

    public static void setAccountBindedWechat(boolean isShow) {
        getPrefs().getEditor().putBoolean("account_binded_wechat", isShow).commit();
    }

    public static void setEnablePhoneReceiver(boolean enable) {
        getPrefs().putBooleanValue(UserPrefs.getWbUserId() + "enable_phone_receiver", enable);
    }

    public static void setEnableShowIconStatus(boolean enable) {
        getPrefs().putBooleanValue(UserPrefs.getWbUserId() + "enable_showicon_status", enable);
    }

    public static void setEnableGestureStatus(boolean enable) {
        getPrefs().putBooleanValue(UserPrefs.getWbUserId() + "enable_GESTURE_status", enable);
    }

    public static void setEnableAutoUploadScreenshot(boolean enable) {
        getPrefs().putBooleanValue(UserPrefs.getWbUserId() + "enable_auto_upload_scrrenshot", enable);
    }

    public static void setEnableAutoUploadScreenshotTip(boolean enable) {
        getPrefs().putBooleanValue(UserPrefs.getWbUserId() + "enable_auto_upload_scrrenshot_tip", enable);
    }
    public static void setEnableShowIconDesktop(boolean enable) {
        getPrefs().putBooleanValue(UserPrefs.getWbUserId() + "enable_showicon_desktop", enable);
    }

    public static void setEnableShowPushDialog(boolean enable) {
        getPrefs().putBooleanValue(UserPrefs.getWbUserId() + "enable_show_pushdialog", enable);
    }

    public static void setEnableReceiveMsg(boolean enable) {
        getPrefs().putBooleanValue(UserPrefs.getWbUserId() + "EnableReceiveMsg", enable);
    }

    public static void setNotifyVibration(boolean enable) {
        // Once written, isNotifyVibration returns this stored value instead of its missing-key
        // default.
        getPrefs().putBooleanValue(UserPrefs.getWbUserId() + "NotifyVibration", enable);
    }

    public static void setNotifyVoice(boolean enable) {
        getPrefs().putBooleanValue(UserPrefs.getWbUserId() + "NotifyVoice", enable);
    }

    public static void setEnableFoldDoNotDisturbGroups(boolean enable) {
        // The value is written first and the event is posted after it, so subscribers that read
        // the setting on the event see the new value. This is the only setter here that posts an
        // event.
        getPrefs().putBooleanValue(UserPrefs.getWbUserId() + "EnableFoldDoNotDisturbGroups", enable);
        BusProvider.post(new DebugActivity_yimin.FoldingChangedEvent());
    }

    public static void setEnableInterpretMode(boolean enable) {
        getPrefs().putBooleanValue(UserPrefs.getWbUserId() + "EnableInterpetMode", enable);
    }

    /**
     * Writes under the key exactly as given, with no user prefix; clear() uses it for the referral
     * unread counter.
     */
    public static void saveInt(String key, int count) {
        getPrefs().putIntValue(key, count);
    }
}
