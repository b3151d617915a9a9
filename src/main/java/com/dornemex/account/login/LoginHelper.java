/*
 * Runs the login request for the app and applies its result on the device. Three entry paths
 * (stored or given account and password, a token pair, a third-party token) each build a
 * BaseLoginRequest and pass it to loginWithRequest, which starts it through NetRequestHelper with
 * an optional progress dialog. On success the answer is saved through AccountSessionManager, the
 * account is switched, and either the trusted-device phone screen is opened or caches are cleared
 * and data refreshes are started. LoginCallback hooks decide whether a dialog is shown, whether
 * error toasts appear and whether the caller hears of success.
 */
package com.dornemex.account.login;

import android.app.Activity;

import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.CacheUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.OsInfo;
import com.dornemex.store.LoginEncoder;
import com.dornemex.store.prefs.ChatManager;
import com.dornemex.store.prefs.ClientConfig;
import com.dornemex.openaccess.request.LoginResultHolder;
import com.dornemex.eas.eclite.support.dialog.ToastDisplay;
import com.dornemex.eas.eclite.support.net.NetCallback;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.support.net.NetTask;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.callback.ProgressListener;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.account.login.activity.TrustedDevicePhoneActivity;
import com.galvonex.account.login.request.AuthByDoTokenRequest;
import com.galvonex.account.login.request.AuthByThirdTokenRequest;
import com.galvonex.account.login.request.BaseLoginRequest;
import com.galvonex.account.login.request.UserLoginRequest;
import com.galvonex.contact.session.AccountSessionManager;
import com.galvonex.contact.helper.ContactSyncStarter;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.utils.DeviceInfo2;

public class LoginHelper {
	/**
	 * Both settings singletons are fetched once, when the class loads, and shared by every static
	 * method.
	 */
	private static ChatManager userSettings = ChatManager.getInstance();
	private static ClientConfig appConfig = ClientConfig.getInstance();

	/**
	 * @return 已保存的 eid，为空或为 "null" 时返回空字符串
	 */
	private static String getEidOrEmpty(){
		return StringUtils2.isBlank(userSettings.getEid()) || "null".equals(userSettings
            .getEid()) ? ""
			: userSettings.getEid();
	}

	/**
	 * Uses the stored eid, account and password with an empty account type.
	 */
	public static NetTask login(Activity activity, LoginCallback callback) {
		return loginWithStoredAccount(activity, "", callback);
	}

	private static NetTask loginWithRequest(Activity activity, LoginCallback callback,
											BaseLoginRequest loginRequest) {
		NetTask task = null;
		if (loginRequest != null) {
			// A progress dialog is created only when the callback reports no loading in progress;
			// otherwise no listener is passed and no dialog is shown.
			final ProgressListener listener = callback.isLoading() ? null : new ProgressListener.DialogProgressListener(
					activity);
			task = NetRequestHelper.startLoad(new NetCallback<NetworkResponse2>() {
				@Override
				public boolean handle(ApiRequest request, NetworkResponse2 response, NetTask task) {
					// Stays false unless login fully completes; the trusted-device branch and
					// every failure path return false.
					boolean result = false;
					if (request instanceof BaseLoginRequest) {
						// On failure the callback always receives the response; only the toast
						// depends on shouldSuppressErrorToast.
						if (!response.isSuccess()) {
							if (callback.shouldSuppressErrorToast()) {
								callback.onResultReceived(response);
							} else {
								callback.onResultReceived(response);
								ToastDisplay.showToast(activity, response.getError().getErrorMessage());
							}
						} else {
							BaseLoginRequest.LoginResponse loginResponse = (BaseLoginRequest.LoginResponse) response.getResult();
							// The session is saved and the account switched before the device
							// check, so these writes happen even when the trusted-device screen is
							// opened next.
							AccountSessionManager.getInstance().saveLoginInfo(loginResponse);
							UserPrefs.setKdDeviceReliable(loginResponse.trustedDevice);
							((EContactApplication) activity.getApplication()).switchAccount(loginResponse);
							AccountSessionManager.getInstance().saveOpenToken(loginResponse);
							AccountSessionManager.getInstance().saveCompanyInfo(loginResponse);
							// 登陆成功后设备版本验证
							if ((!AppSettings.isLoginSkipAuthDevice()) && loginResponse.trustedDeviceSpecified && !loginResponse.trustedDevice) {
								TrustedDevicePhoneActivity.startWithLogin(activity, loginResponse.bindedPhone, true);
							} else {
                                CacheUtils.removeCache("index");
                                // Zeroing the stored time, like clearing the index and application
                                // caches, keeps data cached for an earlier account from being
                                // reused.
                                TeamSettings.saveCommonAdsUpdateTime4Hours(0L);
                                CacheUtils.removeFileCache("application");
                                AccountSessionManager.getInstance().cacheOpenPhoto();
                                AppSettings.putBoolean("fetch_group_filter", true);
                                TeamSettings.init(loginResponse.getEid());
								// The update time is reset before refreshMCloudParams is called.
								UserPrefs.setMCloudParamLastUpdateTime("");
                                IntentHelper.refreshMCloudParams();
                                IntentHelper.refreshServiceBl();
								AccountSessionManager.getInstance().syncNetworkSettings();
								// 统一通讯录
								ContactSyncStarter.getInstance().start();
								if (listener != null) {
									listener.hideProgress();
								}
								// Callers that return false from shouldContinueOnSuccess get no
								// callback on success, only the side effects above.
								if (callback.shouldContinueOnSuccess()) {
									callback.onResultReceived(response);
								}
								result = true;
							}
						}
					} else {
						// A response to anything other than a BaseLoginRequest is handled like a
						// failure: callback first, then the toast unless suppressed.
						callback.onResultReceived(response);
						if (!callback.shouldSuppressErrorToast()) {
							ToastDisplay.showToast(activity, response.getError().getErrorMessage());
						}
					}
					return result;
				}
			}, listener).enqueue(loginRequest, null).start();
		}
		// Null only when no request was given; the builders in this class always return a request.
		return task;
	}

	public static NetTask loginWithAccount(Activity activity, final String loginAccountType, LoginCallback callback, String eid, String loginAccount,
										   String password) {
		// Account and password are taken as given; only the eid falls back to the stored value
		// when blank.
		BaseLoginRequest loginRequest = buildAccountRequest(eid, loginAccount, password, loginAccountType);
		return loginWithRequest(activity, callback, loginRequest);
	}

	public static NetTask loginWithStoredAccount(Activity activity, final String loginAccountType, LoginCallback callback) {
		return loginWithAccount(activity, loginAccountType, callback,
				userSettings.getEid(), UserPrefs.getLoginAccount(), UserPrefs.getPassword());
	}

	public static NetTask loginWithToken(Activity activity, LoginCallback callback, String token, String authToken, String networkId, String appId) {
		BaseLoginRequest loginRequest = buildTokenRequest(token, authToken, networkId, appId);
		return loginWithRequest(activity, callback, loginRequest);
	}

	public static NetTask loginWithThirdParty(Activity activity, LoginCallback callback, String token, String tokenSecret, String type
			, String account, String capcha, String networkId) {
		BaseLoginRequest loginRequest = buildThirdPartyRequest(token, tokenSecret, type, account, capcha, networkId);
		return loginWithRequest(activity, callback, loginRequest);
	}


	/**
	 * Copies the login result into both ChatManager and ClientConfig; email, photo, department,
	 * job title and the wb ids go only to ClientConfig. A null result changes nothing.
	 */
	public static void saveLoginResult(LoginResultHolder.Result data) {
		if (data != null) {
			userSettings.setUserName(data.userName);
			userSettings.setPhone(data.phone);
			userSettings.setToken(data.token);
			userSettings.setoId(data.oId);
			userSettings.setOpenId(data.openId);
			userSettings.setUserId(data.userId);
			userSettings.setNetworkId(data.networkId);
			userSettings.setNetworkName(data.networkName);
			userSettings.setPersonId(data.personId);
			appConfig.setToken(data.token);
			appConfig.setOId(data.oId);
			appConfig.setOpenId(data.openId);
			appConfig.setUserId(data.userId);
			appConfig.setUserName(data.userName);
			appConfig.setPhone(data.phone);
			appConfig.setNetworkId(data.networkId);
			appConfig.setNetworkName(data.networkName);
			appConfig.setPersonId(data.personId);
			appConfig.setEmail(data.email);
			appConfig.setPhotoUrl(data.photoUrl);
			appConfig.setDepartment(data.department);
			appConfig.setJobTitle(data.jobTitle);
			appConfig.setWbUserId(data.wbUserId);
			appConfig.setWbNetworkId(data.wbNetworkId);
		}
	}


	/**
	 * Stores the company settings of the login answer in the client config. Does nothing when
	 * settings is null.
	 */
	public static void saveLoginResult(LoginResultHolder.ColleagueSettings settings) {
		if (settings != null) {
			appConfig.setDefaultHidePhone(settings.defaultHidePhone);
			appConfig.setIntegrationMode(settings.integrationMode);
			appConfig.setInvitation(settings.invitationMode);
			appConfig.setIsInviteApprove(settings.inviteApprove);
			appConfig.setContactStyle(settings.contactStyle);
			appConfig.setWifiAutoEnable(settings.autowifiEnable);
			appConfig.setFreeCallEnable(settings.freeCallEnable);
			appConfig.setPhotoSignEnable(settings.photoSigninEnable);
			appConfig.setGroupTalk(settings.groupTalk);
			appConfig.setRedPackageEnable(settings.redPackageEnable);
			appConfig.setFileShareEnable(settings.fileShareEnable);
			appConfig.setCustAuthEnable(settings.custAuthEnable);
			appConfig.setEnterVerified(settings.enterVerified);
			appConfig.setWaterMarkEnable(settings.waterMarkEnable);
			appConfig.setVipType(settings.vipType);
		}
	}

	/**
	 * The account is sent as the third-party code and the capcha as the bind-phone check value,
	 * along with client, device, registration source and version details.
	 */
	private static BaseLoginRequest buildThirdPartyRequest(String token, String tokenSecret, String type
			, String account, String capcha, String networkId) {
		AuthByThirdTokenRequest request = new AuthByThirdTokenRequest(null);
		request.setToken(token);
		request.setTokenSecret(tokenSecret);
		request.setThirdType(type);
		request.setThirdCode(account);
		request.setCheckBindPhone(capcha);
		request.setAppClientId(ServerConfig.clientId);
		request.setDeviceId(DeviceInfo2.getInstance().getDeviceId());
		request.setDeviceType(CursorUtils.AppInfo.getDeviceType());
		request.setRegSource(CursorUtils.getRegSource());
		request.setVersion(CursorUtils.AppInfo.getVersionName());
		request.setNetworkId(networkId);
		return request;
	}

	private static BaseLoginRequest buildAccountRequest(String eid, String account, String password, String loginAccountType) {
		UserLoginRequest request = new UserLoginRequest(null);
		// When the eid passed in is blank or "null", the stored eid (or an empty string) is used
		// instead.
		request.setEid(StringUtils2.isNullOrBlank(eid) ? getEidOrEmpty() : eid);
		request.setAppClientId(ServerConfig.clientId);
		request.setDeviceId(DeviceInfo2.getInstance().getDeviceId());
		request.setDeviceType(CursorUtils.AppInfo.getDeviceType());
		// The test prefix is removed first, so the encoded password and the sent user name use the
		// same account string.
		account = AppSettings.stripTestPrefix(account);
		password = LoginEncoder.encodePassword(account, password);
		request.setUserName(account);
		request.setPassword(password);
		request.setAccountType(loginAccountType);
		return request;
	}

	/**
	 * The auth token is sent as the token secret; unlike the account request, this one also
	 * carries app and OS versions and the app id.
	 */
	private static BaseLoginRequest buildTokenRequest(String token, String authToken, String networkId, String appId) {
		AuthByDoTokenRequest request = new AuthByDoTokenRequest(null);
		request.setToken(token);
		request.setTokenSecret(authToken);
		request.setNetworkId(networkId);
		request.setAppClientId(ServerConfig.clientId);
		request.setDeviceId(DeviceInfo2.getInstance().getDeviceId());
		request.setDeviceType(CursorUtils.AppInfo.getDeviceType());
		request.setVersion(CursorUtils.AppInfo.getVersionName());
		request.setOsVersion(OsInfo.getAndroidVersion());
		request.setAppId(appId);
		return request;
	}

	/**
	 * Default hooks for loginWithRequest; callers subclass it and override what they need. With
	 * the defaults a dialog and error toasts are shown and the caller is told of success. The
	 * boolean from onResultReceived is not read by loginWithRequest.
	 */
	public static class LoginCallback {
		public boolean isLoading() {
			return false;
		}

		public boolean shouldSuppressErrorToast() {
			return false;
		}

		public boolean shouldContinueOnSuccess() {
			return true;
		}

		public boolean onResultReceived(NetworkResponse2 response) {
			return true;
		}
	}
}
