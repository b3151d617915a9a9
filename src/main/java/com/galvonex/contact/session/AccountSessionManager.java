/*
 * Keeps the logged-in account's session in step across process-wide stores. saveLoginInfo writes
 * the login response into ChatManager and then calls syncOpenInfo, which copies those values onto
 * CurrentUser and commits the session. saveOpenToken and saveCompanyInfo fill AppPrefs and
 * CompanyCache. saveCompanyInfo mostly copies from ChatManager and CurrentUser, so it stores
 * whatever they hold when it is called. cacheOpenPhoto and syncNetworkSettings fetch the company
 * logo and screenshot settings in the background and store them in preferences.
 */
package com.galvonex.contact.session;

import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.CompanyNetwork;
import com.melvenix.android.ui.appcenter.ScreenShotModel;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.store.prefs.ChatManager;
import com.dornemex.store.prefs.CompanyCache;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.galvonex.account.login.request.BaseLoginRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.NetworkInfoRequest;
import com.galvonex.utils.Logger;

public class AccountSessionManager {
    private static AccountSessionManager instance = null;
    /**
     * The three store singletons are captured once, when the class loads, and every instance
     * shares them.
     */
    private static ChatManager userCache = ChatManager.getInstance();
    private static CompanyCache companyCache = CompanyCache.getInstance();
    private static AppPrefs openTokenStore = AppPrefs.getInstance();

    private AccountSessionManager() {
    }

    /**
     * Creates the manager on first call and returns the same object afterwards; it has no instance
     * fields, so all state lives in the static stores.
     */
    public static AccountSessionManager getInstance() {
        if (instance == null) {
            synchronized (AccountSessionManager.class) {
                instance = new AccountSessionManager();
            }
        }
        return instance;
    }

    /**
     * Reads everything back from userCache, so it only reflects the login once saveLoginInfo has
     * written the cache. gNo gets the same value as open_eid.
     */
    private void syncOpenInfo() {
        CurrentUser user = CurrentUser.get();
        user.orgId = userCache.getOrgId();
        user.openId = userCache.getOpenId();
        user.oId = userCache.getOId();
        user.open_eid = userCache.getOpenEid();
        user.gNo = userCache.getOpenEid();
        user.open_bizId = userCache.getOpenBizId();
        user.open_name = userCache.getOpenName();
        user.open_photoUrl = userCache.getOpenPhotoUrl();
        user.open_gender = userCache.getOpenGender();
        user.open_companyName = userCache.getOpenCompanyName();
        user.userName = userCache.getUserName();
        user.identityType = userCache.getIdentityType();
        SessionConfig.commitPendingSession();
        CurrentUser.putOpenInfo(user);
    }

    /**
     * Does nothing unless there is a current user with a non-empty open_eid; that eid is what the
     * network-info request asks about.
     */
    public void cacheOpenPhoto() {
        if (CurrentUser.get() != null && !StringUtils.isEmpty(CurrentUser.get().open_eid)) {
            NetworkInfoRequest request = new NetworkInfoRequest(new NetworkResponse2.RequestCallback() {
                @Override
                protected void onSuccess(Object o) {
                    onNetworkLoaded((CompanyNetwork) o);
                }

                @Override
                protected void onError(NetworkException ex) {

                }

                protected void onNetworkLoaded(CompanyNetwork network) {
                    // A successful response with no network object also leaves the stored logo
                    // unchanged.
                    if (network != null) {
                        TeamSettings.saveCurrentCompanyLogo(network.networkPhotoUrl);
                    }
                }
            });

            request.eid = CurrentUser.get().open_eid;
            RequestManager.getInstance().executeAsync(request);
        }
    }

    /**
     * Fetches the screenshot settings asynchronously and writes them to UserPrefs when they
     * arrive; on failure the message is logged and the preferences keep their old values.
     */
    public void syncNetworkSettings() {
        ScreenShotModel.getInstance().fetchAutoUploadSetting(new ScreenShotModel.ScreenShotCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void fail(String errMsg) {
                super.fail(errMsg);
                Logger.e(errMsg);
            }

            @Override
            public void onSettingLoaded(boolean auto_upload_image, boolean screenshot_detection) {
                super.onSettingLoaded(auto_upload_image, screenshot_detection);
                // auto_upload_image drives the auto-upload setting and screenshot_detection drives
                // the tip setting.
                UserPrefs.setEnableAutoUploadScreenshotTip(screenshot_detection);
                UserPrefs.setEnableAutoUploadScreenshot(auto_upload_image);
            }
        });
    }

    /**
     * The response eid goes to three places: the open eid and eid in userCache, and the open eid
     * in AppPrefs. syncOpenInfo runs last, because it copies the cache onto CurrentUser and would
     * miss any value set after it.
     */
    public void saveLoginInfo(BaseLoginRequest.LoginResponse response) {
        userCache.setOpenEid(response.getEid());
        userCache.setEid(response.getEid());
        openTokenStore.setOpenEid(response.getEid());
        userCache.setoId(response.getOid());
        userCache.setOpenBizId(response.getBizId());
        userCache.setOpenGender(response.getGender());
        userCache.setOpenName(response.getName());
        userCache.setOpenPhotoUrl(response.getPhotoUrl());
        userCache.setOpenId(response.getOpenId());
        userCache.setOrgId(response.getOrgId());
        userCache.setOpenCompanyName(response.getCompanyName());
        userCache.setWbUserId(response.wbUserId);
        userCache.setUserName(response.getUserName());
        userCache.setIdentityType(response.getIdentityType());
        userCache.department = response.department;
        syncOpenInfo();
    }

    /**
     * Stores the token with its eid in AppPrefs. It does not depend on saveLoginInfo, although
     * both write the same open eid.
     */
    public void saveOpenToken(BaseLoginRequest.LoginResponse response) {
        openTokenStore.setOpenToken(response.getToken());
        openTokenStore.setOpenEid(response.getEid());
    }

    /**
     * Only the eid comes from the response. The user type, admin flag, open account and open user
     * id come from userCache, and the company name from CurrentUser, so those values must already
     * be in place.
     */
    public void saveCompanyInfo(BaseLoginRequest.LoginResponse response) {
        companyCache.setEid(response.getEid());
        companyCache.setUserType(userCache.getUserType());
        companyCache.setCompanyName(CurrentUser.get().getCurrentCompanyName());
        companyCache.setAdminFlag(userCache.getAdminFlag());
        companyCache.setOpenAccount(userCache.getOpenAccount());
        companyCache.setOpenUserId(userCache.getOpenUserId());
    }

}
