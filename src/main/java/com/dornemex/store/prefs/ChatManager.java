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

    public void setSsoMode(boolean ssoMode) {
        this.ssoMode = ssoMode;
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

    public void setIdentityType(int identityType) {
        this.identityType = identityType;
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

    public void setContactStyle(String contactStyle) {
        this.contactStyle = contactStyle;
    }

    public void setOpenAuthCode(String openAuthCode) {
        this.openAuthCode = openAuthCode;
    }

    public void setFreeCallEnable(String freeCallEnable) {
        this.freeCallEnable = freeCallEnable;
    }

    public void setOpenEndpoint(String openEndpoint) {
        this.openEndpoint = openEndpoint;
    }

    public void setOpenEndpointUrl(String openEndpointUrl) {
        this.openEndpointUrl = openEndpointUrl;
    }

    public void setAppClientId(String appClientId) {
        this.appClientId = appClientId;
    }

    public void setCust3gNo(String cust3gNo) {
        this.cust3gNo = cust3gNo;
    }

    public void setCust3gNoValue(String cust3gNo) {
        this.cust3gNo = cust3gNo;
    }

    public void setOpenWorkId(String openWorkId) {
        this.openWorkId = openWorkId;
    }

    public void setExtraKey(String extraKey) {
        this.extraKey = extraKey;
    }

    public void setWifiAutoEnable(String wifiAutoEnable) {
        this.wifiAutoEnable = wifiAutoEnable;
    }

    public void setOpenSecret(String openSecret) {
        this.openSecret = openSecret;
    }

    public void setOpenAppKey(String openAppKey) {
        this.openAppKey = openAppKey;
    }

    public void setOpenAppId(String openAppId) {
        this.openAppId = openAppId;
    }

    public void setIntegrationMode(String integrationMode) {
        this.integrationMode = integrationMode;
    }

    public void setOpenBizId(String openBizId) {
        open_bizId = openBizId;
    }

    public void setOpenName(String openName) {
        open_name = openName;
    }

    public void setOpenPhotoUrl(String openPhotoUrl) {
        open_photoUrl = openPhotoUrl;
    }

    public void setOpenGender(String openGender) {
        open_gender = openGender;
    }

    public void setOpenCompanyName(String openCompanyName) {
        open_companyName = openCompanyName;
    }

    public void setOpenRegion(String openRegion) {
        this.openRegion = openRegion;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setoId(String oId) {
        this.oId = oId;
    }

    public String getOpenEndpoint() {
        return openEndpoint;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNetworkId() {
        return networkId;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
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

    public void setOpenEid(String openEid) {
        this.openEid = openEid;
    }

    /** Same value getEid returns. */
    public void setEid(String eid) {
        networkId = eid;
    }

    public void setWbUserId(String wbUserId) {
        this.wbUserId = wbUserId;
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
