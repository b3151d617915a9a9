package com.dornemex.store.prefs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dornemex.eas.eclite.ui.EContactApplication;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.store.StoragePaths;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public class ChatManager {

    private String appClientId;

    private String cust3gNo;

    public String contactStyle;

    public String extraKey;

    public String freeCallEnable;

    private int identityType = -1;

    public static ChatManager instance = null;

    public String integrationMode;

    public String openAppId;

    public String openAppKey;

    public String openAuthCode;

    private Context context = EContactApplication.getInstance().getApplicationContext();

    private String instanceDir;

    private String instanceName;

    private String oId;

    private String open_bizId;

    private String open_companyName;

    private String open_gender;

    private String open_name;

    private String open_photoUrl;

    private String openEndpoint;

    private String openEndpointUrl;

    public String openFlag;

    private String openId;

    public String openRegion;

    public String openSecret;

    private String openWorkId;

    private String orgId;

    private String resolvedUserName;

    private int securityLevel;

    private boolean ssoMode;

    private String userName;

    private String userId;

    private String phone;

    private String token;

    private String networkId;

    private String networkName;

    private String personId;

    public String wifiAutoEnable;

    private Map<String, Object> extras = new HashMap();

    private ChatManager() {}

    public static ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    public String getResolvedUserName() {
        String retVal;
        if (!StringUtils2.isEmpty(resolvedUserName)) {
            retVal = resolvedUserName;
        } else {
            resolvedUserName = ClientConfig.getInstance().getResolvedUserName();
            retVal = resolvedUserName;
        }
        return retVal;
    }

    public String getInstanceName() {
        String retVal;
        if (!StringUtils2.isEmpty(instanceName)) {
            retVal = instanceName;
        } else {
            instanceName = ClientConfig.getInstance().getInstanceName();
            retVal = instanceName;
        }
        return retVal;
    }

    public String getContactStyle() {
        String retVal;
        if (!StringUtils2.isEmpty(contactStyle)) {
            retVal = contactStyle;
        } else {
            contactStyle = ClientConfig.getInstance().getContactStyle();
            retVal = contactStyle;
        }
        return retVal;
    }

    public String getFreeCallEnable() {
        String retVal;
        if (!StringUtils2.isEmpty(freeCallEnable)) {
            retVal = freeCallEnable;
        } else {
            freeCallEnable = ClientConfig.getInstance().getFreeCallEnable();
            retVal = freeCallEnable;
        }
        return retVal;
    }

    public String getEmpDirPath() {
        return "" + StoragePaths.empDirPath;
    }

    public boolean loadFromManifest() {
        boolean success;
        try {
            ApplicationInfo appInfo = context
                    .getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            setAppClientId(String.valueOf(appInfo.metaData.get("AppClientID")));
            setOpenEndpoint(appInfo.metaData.getString("open_endpoint"));
            setOpenEndpointUrl(appInfo.metaData.getString("open_endpoint"));
            success = true;
        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
            success = false;
        }
        return success;
    }

    public String getOpenEndpointUrl() {
        return openEndpointUrl;
    }

    public boolean isSsoMode() {
        boolean retVal;
        if (ssoMode) {
            retVal = ssoMode;
        } else {
            ssoMode = ClientConfig.getInstance().isSsoMode();
            retVal = ssoMode;
        }
        return retVal;
    }

    public int getSecurityLevel() {
        int retVal;
        if (securityLevel != 0) {
            retVal = securityLevel;
        } else {
            securityLevel = ClientConfig.getInstance().getSecurityLevel();
            retVal = securityLevel;
        }
        return retVal;
    }

    public String getInstanceDir() {
        return instanceDir;
    }

    public String getCust3gNo() {
        String retVal;
        if (!StringUtils2.isEmpty(cust3gNo)) {
            retVal = cust3gNo;
        } else {
            cust3gNo = ClientConfig.getInstance().getCust3gNo();
            retVal = cust3gNo;
        }
        return retVal;
    }

    public String getOpenWorkId() {
        return openWorkId;
    }

    public String getWifiAutoEnable() {
        String retVal;
        if (!StringUtils2.isEmpty(wifiAutoEnable)) {
            retVal = wifiAutoEnable;
        } else {
            wifiAutoEnable = ClientConfig.getInstance().getWifiAutoEnable();
            retVal = wifiAutoEnable;
        }
        return retVal;
    }

    public String getIntegrationMode() {
        String retVal;
        if (!StringUtils2.isEmpty(integrationMode)) {
            retVal = integrationMode;
        } else {
            integrationMode = ClientConfig.getInstance().getIntegrationMode();
            retVal = integrationMode;
        }
        return retVal;
    }

    public String getOId() {
        return oId;
    }

    public String getOpenBizId() {
        return open_bizId;
    }

    public String getOpenName() {
        return open_name;
    }

    public String getOpenPhotoUrl() {
        return open_photoUrl;
    }

    public String getOpenGender() {
        return open_gender;
    }

    public String getOpenCompanyName() {
        return open_companyName;
    }

    public int getIdentityType() {
        return identityType;
    }

    public ChatManager withContext(Context context) {
        this.context = context;
        return this;
    }

    public void setSsoMode(boolean z) {
        ssoMode = z;
    }

    public String getOpenId() {
        return openId;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getUserName() {
        return userName;
    }

    public void setIdentityType(int i) {
        identityType = i;
    }

    public boolean load() {
        boolean isLoadSuccess;
        if (!loadFromManifest()) {
            isLoadSuccess = false;
        } else {
            instanceDir = getEmpDirPath() + File.separator + appClientId;
            File instanceDirFile = new File(instanceDir);
            if (!instanceDirFile.exists()) {
                instanceDirFile.mkdirs();
            }
            isLoadSuccess = true;
        }
        return isLoadSuccess;
    }

    public void setContactStyle(String str) {
        contactStyle = str;
    }

    public void setOpenAuthCode(String str) {
        openAuthCode = str;
    }

    public void setFreeCallEnable(String str) {
        freeCallEnable = str;
    }

    public void setOpenEndpoint(String str) {
        openEndpoint = str;
    }

    public void setOpenEndpointUrl(String str) {
        openEndpointUrl = str;
    }

    public void setAppClientId(String str) {
        appClientId = str;
    }

    public void setCust3gNo(String str) {
        this.cust3gNo = str;
    }

    public void setCust3gNoValue(String str) {
        this.cust3gNo = str;
    }

    public void setOpenWorkId(String str) {
        openWorkId = str;
    }

    public void setExtraKey(String str) {
        extraKey = str;
    }

    public void setWifiAutoEnable(String str) {
        wifiAutoEnable = str;
    }

    public void setOpenSecret(String str) {
        openSecret = str;
    }

    public void setOpenAppKey(String str) {
        openAppKey = str;
    }

    public void setOpenAppId(String str) {
        openAppId = str;
    }

    public void setIntegrationMode(String str) {
        integrationMode = str;
    }

    public void setOpenBizId(String str) {
        open_bizId = str;
    }

    public void setOpenName(String str) {
        open_name = str;
    }

    public void setOpenPhotoUrl(String str) {
        open_photoUrl = str;
    }

    public void setOpenGender(String str) {
        open_gender = str;
    }

    public void setOpenCompanyName(String str) {
        open_companyName = str;
    }

    public void setOpenRegion(String str) {
        openRegion = str;
    }

    public void setOpenId(String str) {
        openId = str;
    }

    public void setOrgId(String str) {
        orgId = str;
    }

    public void setUserName(String str) {
        userName = str;
    }

    public void setoId(String str) {
        oId = str;
    }

    public String getOpenEndpoint() {
        return openEndpoint;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String str) {
        userId = str;
    }

    /**
     * The enterprise (network) the session was opened in.
     */
    public String getEid() {
        return networkId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String str) {
        phone = str;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String str) {
        token = str;
    }

    public String getNetworkId() {
        return networkId;
    }

    public void setNetworkId(String str) {
        networkId = str;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String str) {
        networkName = str;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String str) {
        personId = str;
    }

    // Session data of the login kept beside the open_* fields (AccountSessionManager saves and
    // reads them).
    private String openEid;
    private String wbUserId;
    public String department;
    private String userType;
    private String adminFlag;
    private String openAccount;
    private String openUserId;

    public String getOpenEid() {
        return openEid;
    }

    public void setOpenEid(String str) {
        openEid = str;
    }

    /** Same value getEid returns. */
    public void setEid(String str) {
        networkId = str;
    }

    public void setWbUserId(String str) {
        wbUserId = str;
    }

    public String getUserType() {
        return userType;
    }

    public String getAdminFlag() {
        return adminFlag;
    }

    public String getOpenAccount() {
        return openAccount;
    }

    public String getOpenUserId() {
        return openUserId;
    }
}
