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

    public boolean putPrefixedString(String str, String prefix, String value) {
        return getEditor().putString(prefix + str, value).commit();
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

    public long getPrefixedLong(String str, String prefix) {
        return context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE)
                .getLong(prefix + str, 0);
    }

    public String getPrefixedString(String str, String prefix) {
        return context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE)
                .getString(prefix + str, "");
    }

    public boolean putPrefixedLong(String str, String prefix, long j) {
        return getEditor().putLong(prefix + str, j).commit();
    }

    public void clear() {
        getEditor().clear().commit();
    }

    public void setSsoMode(boolean z) {
        getEditor().putBoolean(getSsoModeKey(), z).commit();
    }

    public String getPassword() {
        return getPrefs().getString(getPasswordKey(), "");
    }

    public String getUserName() {
        return getPrefs().getString(getUserNameKey(), "");
    }

    public boolean putPrefixedBoolean(String str, String prefix, boolean z) {
        return getEditor().putBoolean(prefix + str, z).commit();
    }

    public void setSecurityLevel(int i) {
        getEditor().putInt(getSecurityKey(), i).commit();
    }

    public boolean putPrefixedInt(String str, String prefix, int i) {
        return getEditor().putInt(prefix + str, i).commit();
    }

    public boolean getPrefixedBoolean(String str, String prefix, boolean z) {
        return context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE)
                .getBoolean(prefix + str, z);
    }

    public void setContactStyle(String str) {
        getEditor().putString(getContactStyleKey(), str).commit();
    }

    public void setGroupTalk(String str) {
        getEditor().putString(getGroupTalkKey(), str).commit();
    }

    public void setFreeCallEnable(String str) {
        getEditor().putString(getFreeCallEnableKey(), str).commit();
    }

    public void setInvitation(String str) {
        getEditor().putString(getInvitationKey(), str).commit();
    }

    public void setWifiAutoEnable(String str) {
        getEditor().putString(getWifiAutoEnableKey(), str).commit();
    }

    public void setPhotoSignEnable(String str) {
        getEditor().putString(getPhotoSignEnableKey(), str).commit();
    }

    public void setIsInviteApprove(String str) {
        getEditor().putString(getIsInviteApproveKey(), str).commit();
    }

    public void setDefaultHidePhone(String str) {
        getEditor().putString(getDefaultHidePhoneKey(), str).commit();
    }

    public void setIntegrationMode(String str) {
        getEditor().putString(getIntegrationModeKey(), str).commit();
    }

    public void clearUserData(String str) {
        SharedPreferences.Editor edit =
                context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).edit();
        for (String key : CONFIG_KEYS) {
            edit.remove(key + str);
        }
        edit.commit();
    }

    public void setCustomerName(String str) {
        getEditor().putString(getCustomerNameKey(), str).commit();
    }

    public void setCust3gNo(String str) {
        getEditor().putString(getCust3gNoKey(), str).commit();
    }

    public void setInstanceName(String str) {
        getEditor().putString(getInstanceNameKey(), str).commit();
    }

    public void setRedPackageEnable(String str) {
        getEditor().putString(getRedPackageEnableKey(), str).commit();
    }

    public void setAppLastUpdateTime(String str) {
        getEditor().putString(getAppLastUpdateTimeKey(), str).commit();
    }

    public void setMsgUnreadLastUpdateTime(String str) {
        getEditor().putString(getMsgUnreadLastUpdateTimeKey(), str).commit();
    }

    public void setResolvedUserName(String str) {
        getEditor().putString(getResolvedUserNameKey(), str).commit();
    }

    public void setFileShareEnable(String str) {
        getEditor().putString(getFileShareEnableKey(), str).commit();
    }

    public void removeKey(String str) {
        getEditor().remove(str).commit();
    }

    public void setCustAuthEnable(String str) {
        getEditor().putString(getCustAuthEnableKey(), str).commit();
    }

    public void setEnterVerified(String str) {
        getEditor().putString(getEnterVerifiedKey(), str).commit();
    }

    public void setWaterMarkEnable(String str) {
        getEditor().putString(getWaterMarkEnableKey(), str).commit();
    }

    /** A VIP company: the stored vip type is set and not "0". */
    public boolean isVip() {
        String vipType = getPrefs().getString(getVipTypeKey(), "");
        return vipType.length() > 0 && !"0".equals(vipType);
    }

    public void setVipType(String str) {
        getEditor().putString(getVipTypeKey(), str).commit();
    }

    public void setPassword(String str) {
        getEditor().putString(getPasswordKey(), str).commit();
    }

    public void setUserName(String str) {
        getEditor().putString(getUserNameKey(), str).commit();
    }

    // Account data of the login (LoginHelper.saveLoginResult), one key per customer number like userName.

    public void setToken(String str) {
        getEditor().putString("token" + getCust3gNoSuffix(), str).commit();
    }

    public void setOId(String str) {
        getEditor().putString("oId" + getCust3gNoSuffix(), str).commit();
    }

    public void setOpenId(String str) {
        getEditor().putString("openId" + getCust3gNoSuffix(), str).commit();
    }

    public void setUserId(String str) {
        getEditor().putString("userId" + getCust3gNoSuffix(), str).commit();
    }

    public void setPhone(String str) {
        getEditor().putString("phone" + getCust3gNoSuffix(), str).commit();
    }

    public void setNetworkId(String str) {
        getEditor().putString("networkId" + getCust3gNoSuffix(), str).commit();
    }

    public void setNetworkName(String str) {
        getEditor().putString("networkName" + getCust3gNoSuffix(), str).commit();
    }

    public void setPersonId(String str) {
        getEditor().putString("personId" + getCust3gNoSuffix(), str).commit();
    }

    public void setEmail(String str) {
        getEditor().putString("email" + getCust3gNoSuffix(), str).commit();
    }

    public void setPhotoUrl(String str) {
        getEditor().putString("photoUrl" + getCust3gNoSuffix(), str).commit();
    }

    public void setDepartment(String str) {
        getEditor().putString("department" + getCust3gNoSuffix(), str).commit();
    }

    public void setJobTitle(String str) {
        getEditor().putString("jobTitle" + getCust3gNoSuffix(), str).commit();
    }

    public void setWbUserId(String str) {
        getEditor().putString("wbUserId" + getCust3gNoSuffix(), str).commit();
    }

    public void setWbNetworkId(String str) {
        getEditor().putString("wbNetworkId" + getCust3gNoSuffix(), str).commit();
    }
}
