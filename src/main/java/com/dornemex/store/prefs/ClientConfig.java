package com.dornemex.store.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.util.DfineAction;

public class ClientConfig {

    private static final String[] CONFIG_KEYS = {
            "security", "cust3gNo", "customerName", "serverUrl", "userName", "password",
            "appID", "curInstanceName", "curResolvedUserName", "autoLogin", "ssoMode",
            "invitation", "contactStyle", "fileShareEnable", "wifiautoenable", "freeCallEnable",
            "photosignenable", "isInviteApprove", "isIntergrationMode", "isDefaultHidePhone",
            "todoMsgLastUpdateTime"
    };

    public static ClientConfig instance = null;

    private Context context = EContactApplication.getInstance().getApplicationContext();

    private ClientConfig() {}

    private SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
    }

    private String getUserNameKey() {
        return "userName" + getCust3gNoSuffix();
    }

    private String getPasswordKey() {
        return "password" + getCust3gNoSuffix();
    }

    private String getInstanceNameKey() {
        return "curInstanceName" + getCust3gNoSuffix();
    }

    private String getResolvedUserNameKey() {
        return "curResolvedUserName" + getCust3gNoSuffix();
    }

    private String getContactStyleKey() {
        return "contactStyle" + getCust3gNoSuffix();
    }

    private String getFreeCallEnableKey() {
        return "freeCallEnable" + getCust3gNoSuffix();
    }

    private String getGroupTalkKey() {
        return "groupTalk" + getCust3gNoSuffix();
    }

    private String getAppLastUpdateTimeKey() {
        return "appLastUpdateTime" + getCust3gNoSuffix();
    }

    private String getMsgUnreadLastUpdateTimeKey() {
        return "msgUnreadLastUpdateTime" + getCust3gNoSuffix();
    }

    private String getFileShareEnableKey() {
        return "fileShareEnable" + getCust3gNoSuffix();
    }

    private String getRedPackageEnableKey() {
        return "redPackageEnable" + getCust3gNoSuffix();
    }

    private String getCustAuthEnableKey() {
        return "custAuthEnable" + getCust3gNoSuffix();
    }

    private String getEnterVerifiedKey() {
        return "enterVerified" + getCust3gNoSuffix();
    }

    private String getWaterMarkEnableKey() {
        return "waterMarkEnable" + getCust3gNoSuffix();
    }

    private String getVipTypeKey() {
        return "vipType" + getCust3gNo();
    }

    public static ClientConfig getInstance() {
        if (instance == null) {
            instance = new ClientConfig();
        }
        return instance;
    }

    private String getPrefsName() {
        return "EMP_SHELL_SP_KEY_" + DfineAction.secondaryText;
    }

    private String getCust3gNoSuffix() {
        return AppPrefs.getInstance().getLatestCust3gNo();
    }

    private String getAutoLoginKey() {
        return "autoLogin" + getCust3gNoSuffix();
    }

    private String getSsoModeKey() {
        return "ssoMode" + getCust3gNoSuffix();
    }

    private String getInvitationKey() {
        return "invitation" + getCust3gNoSuffix();
    }

    private String getWifiAutoEnableKey() {
        return "wifiautoenable" + getCust3gNoSuffix();
    }

    private String getPhotoSignEnableKey() {
        return "photosignenable" + getCust3gNoSuffix();
    }

    private String getIsInviteApproveKey() {
        return "isInviteApprove" + getCust3gNoSuffix();
    }

    private String getIntegrationModeKey() {
        return "isIntergrationMode" + getCust3gNoSuffix();
    }

    private String getDefaultHidePhoneKey() {
        return "isDefaultHidePhone" + getCust3gNoSuffix();
    }

    private String getSecurityKey() {
        return "security" + getCust3gNoSuffix();
    }

    private String getCustomerNameKey() {
        return "customerName" + getCust3gNoSuffix();
    }

    public boolean putPrefixedString(String key, String prefix, String value) {
        return getEditor().putString(prefix + key, value).commit();
    }

    public String getResolvedUserName() {
        return getPrefs().getString(getResolvedUserNameKey(), "");
    }

    public String getInstanceName() {
        return getPrefs().getString(getInstanceNameKey(), "");
    }

    public String getContactStyle() {
        return getPrefs().getString(getContactStyleKey(), "A");
    }

    public String getFreeCallEnable() {
        return getPrefs().getString(getFreeCallEnableKey(), "0");
    }

    public int getSecurityLevel() {
        return getPrefs().getInt(getSecurityKey(), 0);
    }

    public String getWifiAutoEnable() {
        return getPrefs().getString(getWifiAutoEnableKey(), "0");
    }

    public String getIntegrationMode() {
        return getPrefs().getString(getIntegrationModeKey(), "0");
    }

    public boolean isEnterVerified() {
        return getPrefs().getString(getEnterVerifiedKey(), "0").equals("1");
    }

    public boolean isWaterMarkEnabled() {
        return getPrefs().getString(getWaterMarkEnableKey(), "0").equals("1");
    }

    public boolean isSsoMode() {
        return getPrefs().getBoolean(getSsoModeKey(), false);
    }

    public boolean isAutoLogin() {
        return getPrefs().getBoolean(getAutoLoginKey(), true);
    }

    public String getCust3gNo() {
        return getPrefs().getString(getCust3gNoKey(), "");
    }

    public String getInvitation() {
        return getPrefs().getString(getInvitationKey(), "0");
    }

    public String getIsInviteApprove() {
        return getPrefs().getString(getIsInviteApproveKey(), "1");
    }

    public String getGroupTalk() {
        return getPrefs().getString(getGroupTalkKey(), "1");
    }

    public String getAppLastUpdateTime() {
        return getPrefs().getString(getAppLastUpdateTimeKey(), "");
    }

    public long getAppLastCustAllListUpdateTime() {
        return getPrefs().getLong(getAppLastCustAllListUpdateTimeKey(), 0);
    }

    public String getAppLastCustAllListUpdateTimeKey() {
        return "appLastCustAllListUpdateTime" + getCust3gNoSuffix();
    }

    public String getMsgUnreadLastUpdateTime() {
        return getPrefs().getString(getMsgUnreadLastUpdateTimeKey(), "");
    }

    public String getFileShareEnable() {
        return getPrefs().getString(getFileShareEnableKey(), "0");
    }

    public String getCust3gNoKey() {
        return "cust3gNo" + getCust3gNoSuffix();
    }

    public void setAppLastCustAllListUpdateTime(long value) {
        getEditor().putLong(getAppLastCustAllListUpdateTimeKey(), value).commit();
    }

    public long getPrefixedLong(String key, String prefix) {
        return context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE)
                .getLong(prefix + key, 0);
    }

    public String getPrefixedString(String key, String prefix) {
        return context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE)
                .getString(prefix + key, "");
    }

    public boolean putPrefixedLong(String key, String prefix, long value) {
        return getEditor().putLong(prefix + key, value).commit();
    }

    public void clear() {
        getEditor().clear().commit();
    }

    public void setSsoMode(boolean ssoMode) {
        getEditor().putBoolean(getSsoModeKey(), ssoMode).commit();
    }

    public String getPassword() {
        return getPrefs().getString(getPasswordKey(), "");
    }

    public String getUserName() {
        return getPrefs().getString(getUserNameKey(), "");
    }

    public boolean putPrefixedBoolean(String key, String prefix, boolean value) {
        return getEditor().putBoolean(prefix + key, value).commit();
    }

    public void setSecurityLevel(int level) {
        getEditor().putInt(getSecurityKey(), level).commit();
    }

    public boolean putPrefixedInt(String key, String prefix, int value) {
        return getEditor().putInt(prefix + key, value).commit();
    }

    public boolean getPrefixedBoolean(String key, String prefix, boolean defaultValue) {
        return context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE)
                .getBoolean(prefix + key, defaultValue);
    }

    public void setContactStyle(String contactStyle) {
        getEditor().putString(getContactStyleKey(), contactStyle).commit();
    }

    public void setGroupTalk(String groupTalk) {
        getEditor().putString(getGroupTalkKey(), groupTalk).commit();
    }

    public void setFreeCallEnable(String freeCallEnable) {
        getEditor().putString(getFreeCallEnableKey(), freeCallEnable).commit();
    }

    public void setInvitation(String invitation) {
        getEditor().putString(getInvitationKey(), invitation).commit();
    }

    public void setWifiAutoEnable(String wifiAutoEnable) {
        getEditor().putString(getWifiAutoEnableKey(), wifiAutoEnable).commit();
    }

    public void setPhotoSignEnable(String photoSignEnable) {
        getEditor().putString(getPhotoSignEnableKey(), photoSignEnable).commit();
    }

    public void setIsInviteApprove(String isInviteApprove) {
        getEditor().putString(getIsInviteApproveKey(), isInviteApprove).commit();
    }

    public void setDefaultHidePhone(String defaultHidePhone) {
        getEditor().putString(getDefaultHidePhoneKey(), defaultHidePhone).commit();
    }

    public void setIntegrationMode(String integrationMode) {
        getEditor().putString(getIntegrationModeKey(), integrationMode).commit();
    }

    public void clearUserData(String cust3gNo) {
        SharedPreferences.Editor edit =
                context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).edit();
        for (String key : CONFIG_KEYS) {
            edit.remove(key + cust3gNo);
        }
        edit.commit();
    }

    public void setCustomerName(String customerName) {
        getEditor().putString(getCustomerNameKey(), customerName).commit();
    }

    public void setCust3gNo(String cust3gNo) {
        getEditor().putString(getCust3gNoKey(), cust3gNo).commit();
    }

    public void setInstanceName(String instanceName) {
        getEditor().putString(getInstanceNameKey(), instanceName).commit();
    }

    public void setRedPackageEnable(String redPackageEnable) {
        getEditor().putString(getRedPackageEnableKey(), redPackageEnable).commit();
    }

    public void setAppLastUpdateTime(String appLastUpdateTime) {
        getEditor().putString(getAppLastUpdateTimeKey(), appLastUpdateTime).commit();
    }

    public void setMsgUnreadLastUpdateTime(String msgUnreadLastUpdateTime) {
        getEditor().putString(getMsgUnreadLastUpdateTimeKey(), msgUnreadLastUpdateTime).commit();
    }

    public void setResolvedUserName(String resolvedUserName) {
        getEditor().putString(getResolvedUserNameKey(), resolvedUserName).commit();
    }

    public void setFileShareEnable(String fileShareEnable) {
        getEditor().putString(getFileShareEnableKey(), fileShareEnable).commit();
    }

    public void removeKey(String key) {
        getEditor().remove(key).commit();
    }

    public void setCustAuthEnable(String custAuthEnable) {
        getEditor().putString(getCustAuthEnableKey(), custAuthEnable).commit();
    }

    public void setEnterVerified(String enterVerified) {
        getEditor().putString(getEnterVerifiedKey(), enterVerified).commit();
    }

    public void setWaterMarkEnable(String waterMarkEnable) {
        getEditor().putString(getWaterMarkEnableKey(), waterMarkEnable).commit();
    }

    /** A VIP company: the stored vip type is set and not "0". */
    public boolean isVip() {
        String vipType = getPrefs().getString(getVipTypeKey(), "");
        return vipType.length() > 0 && !"0".equals(vipType);
    }

    public void setVipType(String vipType) {
        getEditor().putString(getVipTypeKey(), vipType).commit();
    }

    public void setPassword(String password) {
        getEditor().putString(getPasswordKey(), password).commit();
    }

    public void setUserName(String userName) {
        getEditor().putString(getUserNameKey(), userName).commit();
    }

    // Account data of the login (LoginHelper.saveLoginResult), one key per customer number like userName.

    public void setToken(String token) {
        getEditor().putString("token" + getCust3gNoSuffix(), token).commit();
    }

    public void setOId(String oId) {
        getEditor().putString("oId" + getCust3gNoSuffix(), oId).commit();
    }

    public void setOpenId(String openId) {
        getEditor().putString("openId" + getCust3gNoSuffix(), openId).commit();
    }

    public void setUserId(String userId) {
        getEditor().putString("userId" + getCust3gNoSuffix(), userId).commit();
    }

    public void setPhone(String phone) {
        getEditor().putString("phone" + getCust3gNoSuffix(), phone).commit();
    }

    public void setNetworkId(String networkId) {
        getEditor().putString("networkId" + getCust3gNoSuffix(), networkId).commit();
    }

    public void setNetworkName(String networkName) {
        getEditor().putString("networkName" + getCust3gNoSuffix(), networkName).commit();
    }

    public void setPersonId(String personId) {
        getEditor().putString("personId" + getCust3gNoSuffix(), personId).commit();
    }

    public void setEmail(String email) {
        getEditor().putString("email" + getCust3gNoSuffix(), email).commit();
    }

    public void setPhotoUrl(String photoUrl) {
        getEditor().putString("photoUrl" + getCust3gNoSuffix(), photoUrl).commit();
    }

    public void setDepartment(String department) {
        getEditor().putString("department" + getCust3gNoSuffix(), department).commit();
    }

    public void setJobTitle(String jobTitle) {
        getEditor().putString("jobTitle" + getCust3gNoSuffix(), jobTitle).commit();
    }

    public void setWbUserId(String wbUserId) {
        getEditor().putString("wbUserId" + getCust3gNoSuffix(), wbUserId).commit();
    }

    public void setWbNetworkId(String wbNetworkId) {
        getEditor().putString("wbNetworkId" + getCust3gNoSuffix(), wbNetworkId).commit();
    }
}
