/*
 * Base for login requests whose reply is parsed into a LoginResponse. Decoding that reply also
 * spreads the login result into shared global state: UserPrefs, SessionConfig, NetworkSender,
 * RequestManager, CurrentUser and LoginHelper. Subclasses supply the URL and request body, while
 * parse, parseExtras and parseNetworkResponse are shared. dataObj is filled only by parseExtras,
 * so the fallback in parseNetworkResponse can act only if parseExtras ran on the same reply before
 * it.
 */
package com.galvonex.account.login.request;

import android.text.TextUtils;

import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.galvonex.account.login.helper.LoginHelper;
import com.galvonex.networksdk.transport.NetworkResponse;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录流程使用的基础登录网络请求
 *
 */
public abstract class BaseLoginRequest extends BaseRequest<BaseLoginRequest.LoginResponse> {
    private static final String TAG = "BaseLoginRequest";

    /**
     * Holds the "data" object of the most recent reply that parseExtras could read. It becomes
     * null when that reply has no "data" object. It keeps the previous value when the reply is not
     * valid JSON.
     */
    private JSONObject dataObj;

    /**
     * Fields decoded from one login reply. Most are read with optString, so a missing key gives an
     * empty string rather than null.
     */
    public static class LoginResponse {
        private String token;
        private String orgId;
        private String oId;
        private String openId;
        private String eid;
        private String name;
        private String userName;
        private String photoUrl;
        private String gender;
        public String wbUserId;
        private String phones;
        private String oauth_token;
        private String oauth_token_secret;
        private String wbNetworkId;
        // 登录返回的手机号码
        public String bindedPhone;
        // 登录返回的邮箱
        public String bindedEmail;
        // 登录返回的 contact 列表
        public JSONArray contacts;
        // 兼职信息
        public JSONArray partTimeJobs;
        // 激活token
        public String activeToken;
        // 手机号
        public String phone;
        // 公司名称
        private String companyName;
        // 部门
        public String department;
        // 微信认证openId
        public String wechatOpenId;
        // 微信认证UnionId
        public String unionId;
        // accessToken
        public String access_token;
        // 账号是否绑定微信
        private boolean bindWechat;
        // 标记是否受信任机器
        public boolean trustedDevice = false;
        /**
         * Records whether the server sent a non-null isTrustedDevice, so callers can tell an
         * explicit false apart from a missing value.
         */
        public boolean trustedDeviceSpecified = false;
        // 租户oem
        public String oem;
        // wbId
        public String id;
        // 备注职位
        public String jobTitle;
        // 超管标志，默认0
        public int isAdmin;
        // 工作网络类型
        public String networkSubType;

        private String bizId;
        private int identityType;   // 注册身份类型

        public int getIdentityType() {
            return identityType;
        }

        public String getBizId() {
            return bizId;
        }

        /**
         * Besides filling this object, decoding writes the token pair and network id to UserPrefs,
         * SessionConfig, NetworkSender and RequestManager. It also stores the bind info, contacts,
         * part-time jobs, the personal-space flag, the login account, the oem value and the
         * CurrentUser and LoginHelper fields. Calling it again overwrites all of these with the
         * newer reply.
         */
        protected  void decodeBody(JSONObject regResult) throws Exception {
            token = regResult.optString("token");
            orgId = regResult.optString("orgId");
            oId = regResult.optString("oId");
            openId = regResult.optString("openId");
            eid = regResult.optString("eid");
            bizId = regResult.optString("bizId");
            name = regResult.optString("name");
            userName = regResult.optString("userName");
            identityType = regResult.optInt("identityType");
            photoUrl = regResult.optString("photoUrl");
            gender = regResult.optString("gender");
            phones = regResult.optString("phones");
            wbUserId = regResult.optString("wbUserId");
            wbNetworkId = regResult.optString("wbNetworkId");
            unionId = regResult.optString("unionId");
            wechatOpenId = regResult.optString("wechatOpenId");
            // access_token is read from the "accessToken" key, not from "access_token".
            access_token = regResult.optString("accessToken");
            // When StringUtils2.isEmpty reports wbNetworkId empty, eid is used instead, so eid
            // becomes the network saved below.
            if (StringUtils2.isEmpty(wbNetworkId)) {
                wbNetworkId = eid;
            }

            oauth_token = regResult.optString("oauth_token");
            oauth_token_secret = regResult.optString("oauth_token_secret");
            Logger.d("login", "NetworkId:" + wbNetworkId);
            // The same token pair is handed to the prefs, the pending session values,
            // NetworkSender and RequestManager, so both request paths hold the credentials from
            // this reply.
            UserPrefs.saveTokenAndNetwork(oauth_token,
                    oauth_token_secret, wbNetworkId);
            UserPrefs.setWbUserId(wbUserId);
            SessionConfig.setPendingToken(oauth_token);
            SessionConfig.setPendingTokenSecret(oauth_token_secret);
            SessionConfig.setPendingNetwork(wbNetworkId);
            NetworkSender.setTokenWithSecret(oauth_token, oauth_token_secret);
            RequestManager.getInstance().setTokenWithSecret(oauth_token, oauth_token_secret);

            bindedPhone = regResult.optString("bindedPhone");
            if (TextUtils.isEmpty(bindedPhone)) {
                // When "bindedPhone" is empty or missing, the "bindPhone" key is read instead.
                bindedPhone = regResult.optString("bindPhone");
            }
            bindedEmail = regResult.optString("bindedEmail");

            companyName = regResult.optString("companyName");

            department = regResult.optString("department");

            // The has() checks keep contact and part-time JSON from an earlier login when the key
            // is missing. optJSONArray returns null when the value is not an array, and saving is
            // then skipped.
            if (regResult.has("contact")) {
                contacts = regResult.optJSONArray("contact");
                if (contacts != null) {
                    UserPrefs.setContactLoginJson(contacts.toString());
                }
            }

            if (regResult.has("parttimejob")) {
                partTimeJobs = regResult.optJSONArray("parttimejob");
                if (partTimeJobs != null) {
                    UserPrefs.setParttimeJobLoginJson(partTimeJobs.toString());
                }
            }
            bindWechat = regResult.optBoolean("isBindWechat");
            // Both first-login flags get the same value, and only when the key exists; otherwise
            // their stored values stay as they are.
            if (regResult.has("isMobileFirstLogin")) {
                UserPrefs.setMobileFirstLogin(regResult.optBoolean("isMobileFirstLogin"));
                UserPrefs.setMobileFirstLoginTwo(regResult.optBoolean("isMobileFirstLogin"));
            }
            //工作网络类型
            networkSubType = regResult.optString("networkSubType");
            // Personal space is set true only when networkSubType is exactly "SPACE". Any other
            // value, or an empty one, sets it false.
            if (!StringUtils2.isEmpty(networkSubType)) {
                if ("SPACE".equals(networkSubType)) {
                    UserPrefs.setPersonalSpace(true);
                } else {
                    UserPrefs.setPersonalSpace(false);
                }
            } else {
                UserPrefs.setPersonalSpace(false);
            }
            UserPrefs.saveBindInfo(bindedPhone, bindedEmail);
            UserPrefs.setPhones(phones);
            UserPrefs.setAccountBindedWechat(bindWechat);

            // The login account is filled in only when none is stored. bindedPhone is preferred,
            // then bindedEmail. If both are empty, the empty stored value is written back.
            String username = UserPrefs.getLoginAccount();
            if (TextUtils.isEmpty(username)) {
                String pp = username;
                if (!TextUtils.isEmpty(bindedPhone)) {
                    pp = bindedPhone;
                } else if (!TextUtils.isEmpty(bindedEmail)) {
                    pp = bindedEmail;
                }
                UserPrefs.setLoginAccount(pp);
            }

            // CurrentUser.id and openId both take openId. userId takes wbUserId when it is
            // non-empty and openId otherwise. eid goes into both open_eid and gNo.
            CurrentUser curUser = CurrentUser.get();
            curUser.openId = openId;
            curUser.id = openId;
            if (!TextUtils.isEmpty(wbUserId)) {
                curUser.userId = wbUserId;
            } else {
                curUser.userId = openId;
            }
            curUser.oId = oId;
            curUser.open_eid = eid;
            curUser.gNo = eid;// 把eid放进去
            curUser.open_bizId = bizId;
            curUser.open_name = name;
            curUser.open_photoUrl = photoUrl;
            curUser.open_gender = gender;
            curUser.subType = networkSubType;

            // The LoginHelper statics are copied straight from reply keys: doToken goes to
            // wechatUnionId, doTokenSecret to wechatAccessToken, and wechatToken to wechatOpenId.
            LoginHelper.userId = regResult.optString("userId");
            LoginHelper.name = regResult.optString("name");
            LoginHelper.photoUrl = regResult.optString("photoUrl");
            LoginHelper.wechatUnionId = regResult.optString("doToken");
            LoginHelper.wechatAccessToken = regResult.optString("doTokenSecret");
            LoginHelper.wechatOpenId = regResult.optString("wechatToken");

            activeToken = regResult.optString("activeToken");
            phone = regResult.optString("phone");
            //是否是受信任的机器
            if (regResult.has("isTrustedDevice") && !regResult.isNull("isTrustedDevice")) {
                trustedDevice = regResult.optBoolean("isTrustedDevice");
                trustedDeviceSpecified = true;
            } else {
                trustedDeviceSpecified = false;
            }

            oem = regResult.optString("oem");
            UserPrefs.setOem(oem);
            id = regResult.optString("id");
            //备注职位
            jobTitle = regResult.optString("jobTitle");
            // isAdmin falls back to 0 when the key is missing or cannot be read as a number.
            isAdmin = regResult.optInt("isAdmin", 0);
        }

        public String getCompanyName() {
            return companyName;
        }

        public String getEid() {
            return eid;
        }

        public String getGender() {
            return gender;
        }

        public String getName() {
            return name;
        }

        public String getOid() {
            return oId;
        }

        public String getOpenId() {
            return openId;
        }

        public String getOrgId() {
            return orgId;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public String getToken() {
            return token;
        }

        public String getUserName() {
            return userName;
        }
    }

    public BaseLoginRequest(String url, NetworkResponse2.RequestCallback<LoginResponse> callback) {
        super(url, callback);
    }

    /**
     * Any failure is wrapped in JsonParseException2. This includes a body that is not a JSON
     * object and an exception raised by a storage call inside decodeBody. Side effects that
     * decodeBody already applied before the failure are not undone.
     */
    @Override
    protected LoginResponse parse(String s) throws JsonParseException2 {
        try {
            JSONObject responseJson = new JSONObject(s);
            LoginResponse response = new LoginResponse();
            response.decodeBody(responseJson);
            return response;
        } catch (Exception exx) {
            throw new JsonParseException2(exx);
        }
    }

    /**
     * Failures are only logged, and dataObj is left unchanged in that case.
     */
    @Override
    protected void parseExtras(String s) throws JsonParseException2 {
        try {
            JSONObject jsonObject = new JSONObject(s);
            dataObj = jsonObject.optJSONObject("data");
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
        }
    }

    /**
     * When the parent reports failure and a data object was captured, that object is decoded and
     * attached with setResult. A decode error there is only logged, and the parent's response is
     * returned as it is. Decoding here also runs every side effect of decodeBody.
     */
    @Override
    public NetworkResponse2<LoginResponse> parseNetworkResponse(NetworkResponse response) {
        NetworkResponse2<LoginResponse> networkResponse2 = super.parseNetworkResponse(response);
        // 请求未成功
        if (!networkResponse2.isSuccess() && null != dataObj) {
            // 进行补救措施去解析返回数据
            try {
                networkResponse2.setResult(parse(dataObj.toString()));
            } catch (JsonParseException2 e) {
                Logger.w(TAG, e.getErrorMessage());
            }
        }
        return networkResponse2;
    }
}
