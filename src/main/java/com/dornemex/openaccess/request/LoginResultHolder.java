/*
 * Decodes the team settings returned after login. Only when the body has data and the error code
 * is 0 does it read data.params, store the raw JSON text in TeamSettings under
 * colleague_data_json, copy selected keys into a new ColleagueSettings with per-key defaults, and
 * then pass the same params to TeamSettings.applyServerConfig. Result is a plain holder of account
 * fields that this class's decoding does not fill.
 */
package com.dornemex.openaccess.request;

import com.melvenix.android.prefs.TeamSettings;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class LoginResultHolder extends BaseResponse {

	public ColleagueSettings settings;

	@Override
	protected void decodeBody(JSONObject body) throws Exception {
		if (!body.isNull("data")) {
			// Unlike the opt methods, getJSONObject throws if data is not an object, and
			// decodeBody passes that exception on.
			JSONObject data = body.getJSONObject("data");
			switch (getErrorCode()) {
				case 0:
					// getJSONObject throws when params is absent or not an object, so decoding
					// then fails and settings stays null.
					JSONObject params = data.getJSONObject("params");
					if (params != null) {
						// The whole params object is stored before any field is copied, so the
						// saved text also holds keys this class does not read.
						TeamSettings.putString("colleague_data_json", params.toString());

						String invitationMode = BaseResponse.getString(params, "invitation");
						this.settings = new ColleagueSettings();
						this.settings.defaultHidePhone = params.optString("isDefaultHidePhone", "0");// 默认隐藏手机号
						this.settings.integrationMode = params.optString("isIntergrationMode", "0");// 集成
						this.settings.inviteApprove = params.optString("isInviteApprove", "1");// 邀请审批
						this.settings.contactStyle = params.optString("contactStyle", "A");
						this.settings.autowifiEnable = params.optString("autowifiEnable", "0");// 是否展示签到自动wifi功能
						this.settings.freeCallEnable = params.optString("freeCallEnable", "0");// 是否展示语音会议现在无需预约按钮
						// No default is given, so a missing key yields an empty string rather than
						// "0".
						this.settings.photoSigninEnable = params.optString("photoSigninEnable");
						this.settings.groupTalk = params.optString("groupTalk", "0");
						this.settings.redPackageEnable = params.optString("redPackageEnable", "0");
						this.settings.fileShareEnable = params.optString("fileShareEnable", "0");
						this.settings.longConnEnable = params.optString("longConnEnable","0");
						this.settings.custAuthEnable = params.optString("custAuthEnable", "0");
						this.settings.enterVerified = params.optString("enterVerified","0");
						this.settings.waterMarkEnable = params.optString("waterMarkEnable","0");
						this.settings.vipType = params.optString("vipType", "0");
						// This reads the key upgradleType, which is spelled differently from the
						// field; a missing key gives 0.
						this.settings.upgradeType = params.optInt("upgradleType", 0);
						this.settings.crmUserExtId = params.optString("V8_CRM_UserExtId");
						this.settings.todoStyle = params.optInt("todoStyle", 0);
						this.settings.todoNewStyle = params.optInt("todoNewStyle", 0);
						this.settings.todoNewStyle2 = params.optInt("todoNewStyle2", 0);
						this.settings.pushConfig = params.optInt("pushConfig", 0);
						this.settings.forceTopPubAcc = params.optString("forceTopPubAcc");
						// cloudLab defaults to 1 when absent, unlike the other int settings, which
						// default to 0.
						this.settings.cloudLab = params.optInt("cloudLab", 1);
						// Only the exact string "0" keeps invitation mode 0; any other value from
						// BaseResponse.getString becomes "1".
						if ("0".equals(invitationMode)){
							this.settings.invitationMode = "0";
						}else {
							this.settings.invitationMode = "1";
						}
						TeamSettings.applyServerConfig(params);
					}
					break;
				default:
					break;
			}

		}
	}

	/**
	 * The account data of a login, as LoginHelper.saveLoginResult stores it in ChatManager and
	 * ClientConfig.
	 */
	public static class Result {
		public String userName;
		public String phone;
		public String token;
		public String oId;
		public String openId;
		public String userId;
		public String networkId;
		public String networkName;
		public String personId;
		public String email;
		public String photoUrl;
		public String department;
		public String jobTitle;
		public String wbUserId;
		public String wbNetworkId;
	}

	/**
	 * decodeBody assigns every field here from params, so the field initializers matter only for
	 * instances created without decoding; cloudLab has no initializer, so it is 0 then, although
	 * decoding defaults it to 1.
	 */
	public static class ColleagueSettings {
		public String defaultHidePhone; // 默认隐藏手机号
		public String integrationMode; //  集成参数
		public String invitationMode; //   邀请模式 "0" 或 "1"
		public String inviteApprove;  //    邀请审核
		public String contactStyle; //  联系人样式
		public String autowifiEnable; //  签到的自动wifi功能
		public String freeCallEnable; //   语音会议现在无需预约按钮
		public String photoSigninEnable; //   是否显示拍照签到
		public String groupTalk = "0";  //是否显示一键讨论组
		public String redPackageEnable; // 是否显示红包功能
		public String fileShareEnable;  // 是否显示文件共享功能
		public String longConnEnable;
		public String custAuthEnable;
		public String enterVerified;
		public String waterMarkEnable;
		public String vipType;
		public int upgradeType = 0;
		public String crmUserExtId;
		public int todoStyle = 0;
		public int todoNewStyle = 0;
		public int todoNewStyle2 = 0;
		public int pushConfig = 0;
		public String forceTopPubAcc;
		public int cloudLab;

	}
}
